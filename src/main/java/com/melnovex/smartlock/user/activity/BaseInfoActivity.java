/*
 * Profile editing screen. The current nickname and avatar are loaded from the cloud profile when
 * the screen opens. Picking a new avatar from the camera or the album only stores its path and
 * shows a local preview. Commit runs as a chain: the nickname is changed first, and only after
 * that succeeds does changeAvatar run. If no photo was picked, changeAvatar just notifies and
 * closes. Otherwise a background task makes a thumbnail, reads its bytes and uploads them. Success
 * in both branches broadcasts EventUserDataChanged and finishes.
 */
package com.melnovex.smartlock.user.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.accloud.cloudservice.AC;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.bumptech.glide.Glide;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.EventObserver;
import com.fastlib.app.FastActivity;
import com.fastlib.app.FastDialog;
import com.fastlib.app.PhotoResultListener;
import com.fastlib.app.task.Action;
import com.fastlib.app.task.NoReturnAction;
import com.fastlib.app.task.Task;
import com.fastlib.app.task.ThreadType;
import com.fastlib.db.SaveUtil;
import com.fastlib.utils.ImageUtil;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.common.utils.PayloadCallbackAdapter;
import com.melnovex.smartlock.common.utils.VoidCallbackAdapter;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.user.User;
import com.melnovex.smartlock.user.bean_model.EventUserDataChanged;

import java.io.File;

/**********
 * 这个类的作用：个人信息页面
 **********/
@ContentView(R.layout.act_person_detail)
public class BaseInfoActivity extends FastActivity{
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.avatar)
    ImageView mAvatar;
    @Bind(R.id.name)
    EditText mName;
    /**
     * Stays null until a photo is picked. changeAvatar checks whether it is empty to decide
     * whether any upload is needed.
     */
    String mAvatarPath;

    PhotoResultListener mPhotoResultListener=new PhotoResultListener() {
        @Override
        public void onPhotoResult(String path) {
            mAvatarPath=path;
            // This is only a preview. Nothing is uploaded until commit reaches changeAvatar.
            Glide.with(BaseInfoActivity.this).load(new File(path)).into(mAvatar);
        }
    };

    @Override
    protected void alreadyPrepared() {
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initUser();
    }

    private void initUser(){
        AC.accountMgr().getUserProfile(new PayloadCallbackAdapter<ACObject>(){
            @Override
            public void success(ACObject object) {
                User user=new User(object);
                // append adds to whatever the field already holds. initUser is called only from
                // alreadyPrepared, so the field is expected to be empty at that point.
                mName.append(user.getNickname());
                Glide.with(BaseInfoActivity.this).load(user.getAvatar()).into(mAvatar);
            }
        });
    }

    @Bind(R.id.changeAvatar)
    private void changeAvatarLayout(){
        FastDialog.showListDialog(new String[]{"照相机","相册"}).show(getSupportFragmentManager(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first list entry and opens the camera. Any other index opens the
                // album.
                if(which==0){
                    // The camera is given the app's cache image file path to write the shot into.
                    // The chosen path comes back through mPhotoResultListener.
                    openCamera(mPhotoResultListener, AppApplication.mInstance.getCacheImageFile().getAbsolutePath());
                }else{
                    openAlbum(mPhotoResultListener);
                }
            }
        });
    }

    @Bind(R.id.commit)
    private void commit(){
        // Trimmed first, so a name of only spaces becomes empty and is rejected.
        final String nickName=mName.getText().toString().trim();
        if(TextUtils.isEmpty(nickName)){
            N.showShort(this,"请输入用户名");
            return;
        }
        loading("正在修改个人信息");
        // The avatar step is chained inside success, so it runs only after the nickname change is
        // accepted. On failure no avatar is uploaded and the error message is shown.
        AC.accountMgr().changeNickName(nickName, new VoidCallbackAdapter(){
            @Override
            public void success() {
                super.success();
                changeAvatar();
            }

            @Override
            public void error(ACException e) {
                super.error(e);
                dismissLoading();
                N.showShort(BaseInfoActivity.this,e.getMessage());
            }
        });
    }

    //修改头像文件以及数据
    private void changeAvatar(){
        // With no new photo, the nickname change alone is complete, so listeners are notified and
        // the screen closes.
        if(TextUtils.isEmpty(mAvatarPath)){
            EventObserver.getInstance().sendEvent(this,new EventUserDataChanged());
            finish();
            return;
        }
        // Each step's result feeds the next: photo path, then thumbnail path, then file bytes,
        // then upload. The ThreadType.MAIN argument belongs to the final action that makes the
        // cloud call.
        startTask(Task.begin(mAvatarPath).next(new Action<String,String>(){
            @Override
            protected String execute(String path) throws Throwable {
                // The thumbnail is written into the same directory as the picked photo. Its path
                // is what the next step loads.
                File file=ImageUtil.getThumbImageFile(400,90,path,new File(path).getParent());
                return file.getAbsolutePath();
            }
        }).next(new Action<String,byte[]>(){
            @Override
            protected byte[] execute(String s) throws Throwable {
                // Reads the whole thumbnail file into memory, since setAvatar takes a byte array.
                return SaveUtil.loadFile(s);
            }
        }).next(new NoReturnAction<byte[]>(){
            @Override
            public void executeAdapt(byte[] bytes) {
                AC.accountMgr().setAvatar(bytes, new PayloadCallbackAdapter<String>(){
                    @Override
                    public void success(String s) {
                        EventObserver.getInstance().sendEvent(BaseInfoActivity.this,new EventUserDataChanged());
                        finish();
                    }

                    @Override
                    public void error(ACException e) {
                        super.error(e);
                        // The nickname has already been changed on the server at this point. Only
                        // the indicator is dismissed and the screen stays open.
                        dismissLoading();
                    }
                });
            }
        }, ThreadType.MAIN));
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(this).jump();
    }
}
