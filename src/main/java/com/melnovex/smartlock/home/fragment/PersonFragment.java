package com.melnovex.smartlock.home.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.service.ACObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.Event;
import com.fastlib.app.EventObserver;
import com.fastlib.app.FastFragment;
import com.fastlib.utils.Utils;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.common.bean.EventMainDrawerStatusChange;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.PayloadCallbackAdapter;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.home.activity.ChangeBindPhoneActivity;
import com.melnovex.smartlock.user.User;
import com.melnovex.smartlock.user.activity.BaseInfoActivity;
import com.melnovex.smartlock.user.activity.ChangeEmailActivity;
import com.melnovex.smartlock.user.activity.LoginActivity;
import com.melnovex.smartlock.user.activity.ResetPassActivity;
import com.melnovex.smartlock.user.activity.SetSafetyActivity;
import com.melnovex.smartlock.user.bean_model.EventUserDataChanged;
import com.melnovex.smartlock.user.bean_model.ResponseUserInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * 个人主架构页面
 */
@ContentView(R.layout.act_person)
public class PersonFragment extends FastFragment {

    @Bind(R.id.avatar)
    ImageView mAvatar;
    @Bind(R.id.background)
    ImageView mBackground;
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.name)
    TextView mName;
    @Bind(R.id.phone)
    TextView mPhone;
    @Bind(R.id.email)
    TextView mEmail;
    @Bind(R.id.head)
    View mHead;

    @Override
    protected void alreadyPrepared() {
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventObserver.getInstance().sendEvent(getContext(), new EventMainDrawerStatusChange(true));
            }
        });
        mBackground.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHead.getHeight()));
        mTitleBar.getLeftIcon().setImageDrawable(Utils.tintDrawable(getResources().getDrawable(R.drawable.nav_icon_extract), Color.WHITE));
        initUserInfo();
    }

    @Bind({R.id.change_bind_phone})
    private void changeBindPhone() {
        startActivity(ChangeBindPhoneActivity.class);
    }
    @Bind({R.id.set_safe})
    private void setSafety() {
        startActivity(SetSafetyActivity.class);
    }

    @Bind({R.id.to_change_base_info})
    private void toChangeBaseInfo() {
        startActivity(BaseInfoActivity.class);
    }

    @Bind({R.id.change_email})
    private void changeEmail() {
        startActivity(ChangeEmailActivity.class);
    }

    @Bind({R.id.change_pass})
    private void changePass() {
        startActivity(ResetPassActivity.class);
    }

    @Bind({R.id.person_logout})
    private void logout() {
        //注销友盟消息
        try {
            PushAgent agent = PushAgent.getInstance(getContext().getApplicationContext());
            agent.deleteAlias(Long.toString(AC.accountMgr().getUserId()),
                    "ablecloud", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    System.out.println("um align remove:"+b+","+s);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        AC.accountMgr().logout();
        AppApplication.mInstance.getActivityStack().clear();
        startActivity(LoginActivity.class);
    }

    @Event
    private void eUserDataChanged(EventUserDataChanged e) {
        initUserInfo();
    }

    /**
     * 查询用户信息
     */
    private void initUserInfo() {
        //主动查询用户昵称
        ACRequest.create("GetMyInfo").start(new ServerPayload<ResponseUserInfo>() {
            @Override
            public void serverSuccess(Response<ResponseUserInfo> response) {
                ResponseUserInfo info = response.payload;
                mName.setText(info.nickname);
                mPhone.setText(info.phone);
                mEmail.setText(info.email);
            }
        });

        //获取用户头像
        AC.accountMgr().getUserProfile(new PayloadCallbackAdapter<ACObject>() {
            @Override
            public void success(ACObject payload) {
                User user = new User(payload);
                Glide.with(PersonFragment.this)
                        .load(user.getAvatar())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                mAvatar.setImageBitmap(resource);
                                generateAndSetBackground(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                mAvatar.setImageResource(R.drawable.head_image);
                                generateAndSetBackground(BitmapFactory.decodeResource(getResources(), R.drawable.head_image));
                            }
                        });
            }
        });
    }

    /**
     * 生成背景渲染
     *
     * @param resource 渲染bitmap
     */
    private void generateAndSetBackground(Bitmap resource) {
        resource = resource.copy(Bitmap.Config.ARGB_8888, false);

        RenderScript rs = RenderScript.create(getContext());
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, resource);
        Allocation blurInput = Allocation.createTyped(rs, overlayAlloc.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setInput(overlayAlloc);
        blur.setRadius(25);
        blur.forEach(blurInput);
        blurInput.copyTo(resource);
        rs.destroy();
        mBackground.setImageBitmap(resource);
    }
}
