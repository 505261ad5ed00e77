/*
 * Signs a user in from an account field and a password field: both are trimmed, checked for
 * emptiness, Base64-encoded and sent to the cloud login call through DCPServiceUtils. On a
 * non-null user reply it asks the account manager to refresh its token. One second later it resets
 * several locally stored lock settings, stores the user's phone, email and password through User,
 * opens MainActivity, registers the user id as a push alias and closes itself. A read-phone-state
 * permission flow uses isPop to check the permission again when the user comes back from the
 * system settings screen.
 */
package com.melnovex.smartlock.user.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.FastActivity;
import com.fastlib.db.SaveUtil;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.utils.DCPServiceUtils;
import com.melnovex.smartlock.common.utils.PayloadCallbackAdapter;
import com.melnovex.smartlock.home.activity.MainActivity;
import com.melnovex.smartlock.user.User;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_login)
public class LoginActivity extends FastActivity {
    /**
     * Ties the permission result callback back to the request made in checkPermissions.
     */
    private static final int REQUEST_CODE_PERMISSION_PHONE_STATE = 3;
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.userLogin)
    EditText mUserLogin;
    @Bind(R.id.password)
    EditText mPassword;
    /**
     * Set when the denial dialog sends the user to the app's system settings page. onResume clears
     * it and runs checkPermissions again, so a permission granted there is picked up.
     */
    boolean isPop = false;

    @Override
    protected void alreadyPrepared() {
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Bind(R.id.login)
    private void login() {
        final String userLogin = mUserLogin.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userLogin)) {
            mUserLogin.setError("登录账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPassword.setError("密码不能为空");
            return;
        }

        // The loading indicator is dismissed on the error path and on a null user. On success it
        // stays up until finish() closes the activity.
        loading("登录中");

        // Account and password are sent as Base64 of their default-charset bytes with NO_WRAP, so
        // no line breaks appear in the values; for example "abc" becomes "YWJj".
        DCPServiceUtils.EncryptedLogin(
                Base64.encodeToString(userLogin.getBytes(), Base64.NO_WRAP),
                Base64.encodeToString(password.getBytes(), Base64.NO_WRAP),
                new PayloadCallbackAdapter<ACUserInfo>() {
                    @Override
                    public void success(final ACUserInfo acUserInfo) {
                        // The adapter's own success handling runs first. A null user can still
                        // arrive here and is treated as a failed sign-in.
                        super.success(acUserInfo);
                        if (acUserInfo != null) {
                            // The refresh result is ignored on both paths, so the sign-in goes on
                            // whether or not the refresh succeeds.
                            AC.accountMgr().forceUpdateRefreshToken(new PayloadCallback<ACUserInfo>() {
                                @Override
                                public void success(ACUserInfo acUserInfo) {
                                }

                                @Override
                                public void error(ACException e) {
                                }
                            });

                            // new Handler() binds to the Looper of the thread running this
                            // callback, and the rest of the sign-in runs there after 1000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A fresh sign-in zeroes the stored fingerprint and password
                                    // failure counts, turns the password and fingerprint switches
                                    // off and empties the stored password-switch value, so no
                                    // values from an earlier session remain.
                                    SaveUtil.saveToSp(LoginActivity.this, "error_finger", 0);
                                    SaveUtil.saveToSp(LoginActivity.this, "error_pass", 0);
                                    SaveUtil.saveToSp(LoginActivity.this, "switch_pass", "false");
                                    SaveUtil.saveToSp(LoginActivity.this, "switch_pass_no", "");
                                    SaveUtil.saveToSp(LoginActivity.this, "switch_finger", "false");


                                    // Phone and email come from the server reply, but the password
                                    // is the plain trimmed text typed here, not the Base64 form
                                    // that was sent.
                                    User user=new User(null);
                                    user.setUserBaseInfo(acUserInfo.getPhone(),acUserInfo.getEmail(),password);
                                    startActivity(MainActivity.class);

                                    // The numeric user id is turned into a decimal string and set
                                    // as the push alias under a fixed alias type. The callback
                                    // only prints the outcome, so a failed alias does not stop the
                                    // sign-in.
                                    PushAgent mPushAgent = PushAgent.getInstance(getApplication());
                                    mPushAgent.setAlias(Long.toString(acUserInfo.getUserId()), "ablecloud", new UTrack.ICallBack() {
                                        @Override
                                        public void onMessage(boolean b, String s) {
                                            System.out.println("um align register:" + b + "," + s);
                                        }
                                    });
                                    // finish() follows startActivity, so pressing back in
                                    // MainActivity does not return to this login screen.
                                    finish();
                                }
                            }, 1000);
                        } else {
                            dismissLoading();
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        super.error(e);
                        // The loading indicator is removed after the base adapter's error
                        // handling, so the user can try again.
                        dismissLoading();
                    }
                }
        );
    }

    @Bind(R.id.forgot)
    private void forgotPass() {
        startActivity(ForgotPassActivity.class);
    }

    @Bind(R.id.register)
    private void register() {
        startActivity(RegisterActivity.class);
    }

    /**
     * Each permission that is already granted goes straight to onPermissionGranted. The rest are
     * collected and asked for in a single request. The array holds only READ_PHONE_STATE, so at
     * most one permission is requested.
     */
    private void checkPermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        List<String> permissionList = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()) {
            String[] deniedPermissions = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_PHONE_STATE:
                switch (permissions[0]) {
                    case Manifest.permission.READ_PHONE_STATE:
                        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                            new AlertDialog.Builder(this).setTitle(R.string.notifyTitle).setMessage(R.string.phoneNotifyMsg)
                                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // The settings action and package URI are set only
                                            // from API 9 (GINGERBREAD) upward; below that the
                                            // intent has no action.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                            }
                                            startActivity(intent);
                                            isPop = true;
                                        }
                                    }).setCancelable(false).show();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPop) {
            isPop = false;
            checkPermissions();
        }
    }

    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                break;
        }
    }
}
