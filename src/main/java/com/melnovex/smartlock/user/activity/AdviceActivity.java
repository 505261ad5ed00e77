/*
 * Feedback screen. The title bar's send action is enabled only while the text box holds at least
 * one character. Sending first fetches the cloud user profile to build a contact string of phone
 * and email. It then fires a plain POST to the app's own server and submits an ACFeedback to the
 * cloud. Only the cloud submission's result decides what happens next: success shows a toast and
 * closes the screen, and either failure dismisses the loading indicator and keeps the text for
 * another try. startValid passes control on to LockUtil after the base check.
 */
package com.melnovex.smartlock.user.activity;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.accloud.cloudservice.AC;
import com.accloud.service.ACException;
import com.accloud.service.ACFeedback;
import com.accloud.service.ACObject;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.FastActivity;
import com.fastlib.net.Request;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.CommonInterface;
import com.melnovex.smartlock.common.utils.PayloadCallbackAdapter;
import com.melnovex.smartlock.common.utils.TextWatcherAdapter;
import com.melnovex.smartlock.common.utils.VoidCallbackAdapter;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.user.User;

import java.util.Locale;

/**********
 * 这个类的作用： 意见反馈
 **********/
@ContentView(R.layout.act_advice)
public class AdviceActivity extends FastActivity{
    Context context;
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.content)
    EditText mContent;

    @Override
    protected void alreadyPrepared() {
        context=this;
        mTitleBar.getRightText().setTextColor(getResources().getColor(R.color.colorPrimary));
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // Starts disabled because the box is empty at first. The watcher below turns the action on
        // and off again with each edit.
        mTitleBar.getRightText().setEnabled(false);
        mTitleBar.getRightIcon().setEnabled(false);
        mContent.addTextChangedListener(new TextWatcherAdapter(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts, so text made only of spaces still enables sending.
                mTitleBar.getRightText().setEnabled(s.length()>0);
                mTitleBar.getRightIcon().setEnabled(s.length()>0);
            }
        });
    }
    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }

    private void commit(){
        loading();
        // The text is read before the asynchronous profile call, so what gets sent is what was on
        // screen when the user tapped.
        final String content=mContent.getText().toString();
        AC.accountMgr().getUserProfile(new PayloadCallbackAdapter<ACObject>(){
            @Override
            public void success(ACObject object) {
                super.success(object);
                User user=new User(object);
                final String contact= String.format(Locale.getDefault(),"%s %s",user.getPhone(),user.getEmail());
                // From here two uploads go out. The Request below is started without a callback,
                // so its outcome never affects closing the screen or the loading indicator.
                ACFeedback feedback=new ACFeedback();
                feedback.addFeedback("feedback",content);
                feedback.addFeedback("account",contact);
                // Records the platform as "Android:" plus the SDK level, for example "Android:28".
                feedback.addFeedback("phonetype","Android:"+Build.VERSION.SDK_INT);
                //向服务器上传数据
                new Request(CommonInterface.POST_ADVICE).put("advice",content)
                        .put("projectName", "com.melnovex.smartlock")
                        .put("contact",contact).start();
                //上传ACCloud的用户反馈
                AC.feedbackMgr().submitFeedback(feedback,new VoidCallbackAdapter(){
                    @Override
                    public void success() {
                        N.showLong(AdviceActivity.this,"提交用户反馈成功");
                        finish();
                    }
                    @Override
                    public void error(ACException e) {
                        super.error(e);
                        dismissLoading();
                    }
                });
            }
            @Override
            public void error(ACException e) {
                super.error(e);
                // When the profile fetch fails, nothing is uploaded at all. The indicator is
                // dismissed and the screen stays open.
                dismissLoading();
            }
        });
    }
}
