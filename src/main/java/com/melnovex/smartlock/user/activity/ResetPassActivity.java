/*
 * Changes the account password. The old and new passwords are checked locally, Base64-encoded and
 * sent as a named cloud request through ACRequest. On success a salted PBKDF2 hash of the new
 * password is stored in shared preferences and the screen closes; on error the server's message is
 * shown as a toast. startValid also hands off to LockUtil's jump.
 */
package com.melnovex.smartlock.user.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.FastActivity;
import com.fastlib.db.SaveUtil;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.home.view.LockUtil;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

@ContentView(R.layout.act_change_pass)
public class ResetPassActivity extends FastActivity {
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.oldPass)
    EditText mOldPass;
    @Bind(R.id.newPass)
    EditText mNewPass;


    @Override
    protected void alreadyPrepared() {
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Bind(R.id.commit)
    private void commit(){
        // Checks run in order and stop at the first failure: both fields non-empty, new password
        // at least 8 characters after trimming, and old and new passwords different. Only length
        // is counted, so "abcdefgh" (eight letters) passes.
        final String oldPass=mOldPass.getText().toString().trim();
        final String newPass=mNewPass.getText().toString().trim();
        if(TextUtils.isEmpty(oldPass)){
            mOldPass.setError("旧密码不能为空");
            return;
        }

        if(TextUtils.isEmpty(newPass)){
            mNewPass.setError("新密码不能为空");
            return;
        }

        if(newPass.length()<8){
            N.showShort(this,"新密码请设置至少8位数字字母组合");
            return;
        }
        if(TextUtils.equals(oldPass,newPass)){
            N.showShort(this,"新旧密码不能相同");
            return;
        }
        String encryptedOldPass = Base64.encodeToString(oldPass.getBytes(), Base64.NO_WRAP);
        String encryptedNewPass = Base64.encodeToString(newPass.getBytes(), Base64.NO_WRAP);
        // The two Base64 values are sent under the keys encrypted_oldpassword and
        // encrypted_newpassword.
        ACRequest
                .create("EncryptedChangeMyPassword")
                .put("encrypted_oldpassword", encryptedOldPass)
                .put("encrypted_newpassword", encryptedNewPass)
                .start(new PayloadCallback<Object>() {
                    @Override
                    public void success(Object o) {
                        N.showShort(ResetPassActivity.this,"修改成功");
                        // Only a salted one-way hash of the password is kept, never the password itself.
                        try {
                            // A fresh 16-byte random salt means the same password gives a
                            // different stored value each time. PBKDF2 with HMAC-SHA1, 10000
                            // iterations and a 256-bit key yields a 32-byte hash. The value is
                            // saved as Base64(salt), a colon, then Base64(hash): 24 + 1 + 44 = 69
                            // characters.
                            byte[] salt = new byte[16];
                            new SecureRandom().nextBytes(salt);
                            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                                    .generateSecret(new PBEKeySpec(newPass.toCharArray(), salt, 10000, 256)).getEncoded();
                            SaveUtil.saveToSp(ResetPassActivity.this,"password",Base64.encodeToString(salt, Base64.NO_WRAP)+":"+Base64.encodeToString(hash, Base64.NO_WRAP));
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void error(ACException e) {
                        N.showShort(ResetPassActivity.this,e.getMessage());
                    }
                });
    }

    @Bind(R.id.changePasswordVisible)
    private void changePasswordVisible(ImageView view) {
        mNewPass.setInputType(mNewPass.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        mNewPass.setSelection(mNewPass.length());
        view.setImageResource(mNewPass.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ? R.drawable.icon_eye_selected : R.drawable.icon_eye_default);
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(this).jump();
    }
}
