/*
 * Drives the account screens under Robolectric: registration by phone and by e-mail, login and
 * logout, forgotten and changed passwords, and changing the bound phone or e-mail. Each success
 * test walks a screen with the base class's start, type and click helpers and reads verification
 * codes from ACCloud.lastVerifyCode. It then proves the result by logging in directly through
 * loginWorks. Each checks test breaks one input rule at a time, so its asserts follow the order in
 * which the screen validates. Field errors are read with error and toasts with toast.
 */
package com.melnovex.smartlock;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACCloud;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.fastlib.db.SaveUtil;
import com.melnovex.smartlock.common.utils.DCPServiceUtils;
import com.melnovex.smartlock.home.activity.ChangeBindPhoneActivity;
import com.melnovex.smartlock.home.activity.MainActivity;
import com.melnovex.smartlock.user.activity.ChangeEmailActivity;
import com.melnovex.smartlock.user.activity.ForgotPassActivity;
import com.melnovex.smartlock.user.activity.LoginActivity;
import com.melnovex.smartlock.user.activity.RegisterActivity;
import com.melnovex.smartlock.user.activity.ResetPassActivity;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * the account screens, and the input checks of each.
 */
public class AccountTest extends AppTestBase {
    /**
     * Both passwords are 9 characters, above the minimum of 8 that changePasswordChecks shows (the
     * 7-character "short12" is refused). They also differ, so a password change can be observed.
     */
    private static final String PHONE = "13800000001", PW = "password1", NEW_PW = "newpass99";

    @Before
    public void noCountdowns() {
        // Scaling every ValueAnimator duration to zero makes animator-timed waits on these screens
        // end at once.
        ValueAnimator.setDurationScale(0);
    }

    // register by phone from login's link, then by e-mail after switching the method; show/hide password
    @Test
    public void registerByPhoneOrEmail() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.register);
        RegisterActivity reg = startNext(RegisterActivity.class);
        EditText pw = reg.findViewById(R.id.password);
        // The first toggle shows the password as visible text, and the second hides it again.
        click(reg, R.id.changePasswordVisible);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pw.getInputType());
        click(reg, R.id.changePasswordVisible);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pw.getInputType());
        fillRegister(reg, PHONE, PW);
        assertEquals("注册成功", toast());
        assertTrue(reg.isFinishing());
        // The first screen finished after registering, so a fresh one is started for the e-mail
        // run.
        reg = start(RegisterActivity.class, null);
        click(reg, R.id.switchMethod);
        // After switching, the button offers the other method, and the account field asks for an
        // e-mail.
        assertEquals("使用手机注册", text(reg.getWindow().getDecorView(), R.id.switchMethod));
        assertEquals("请输入邮箱", ((EditText) reg.findViewById(R.id.userLogin)).getHint().toString());
        fillRegister(reg, "me@mail.cn", PW);
        assertTrue(reg.isFinishing());
        // Both logins are checked only after both registrations, so each account still works after
        // the other is created.
        assertTrue(loginWorks(PHONE, PW));
        assertTrue(loginWorks("me@mail.cn", PW));
    }

    // login opens the main screen and sets the push alias to the user id
    @Test
    public void loginOpensMainAndSetsPushAlias() {
        register(PHONE, PW);
        loginOnScreen();
        // The alias is the signed-in user's id as a decimal string.
        assertTrue(aliases().contains(Long.toString(AC.accountMgr().getUserId())));
    }

    // logout from the person page removes the alias, signs out and goes back to login
    @Test
    public void logoutRemovesAliasAndReturnsToLogin() {
        register(PHONE, PW);
        MainActivity main = loginOnScreen();
        // Opens the person page through the drawer menu so that its logout button can be clicked.
        click(main, R.id.menu_person);
        click(main, R.id.person_logout);
        assertTrue(aliases().isEmpty());
        assertFalse(AC.accountMgr().isLogin());
        assertTrue(main.isFinishing());
        startNext(LoginActivity.class);
    }

    // forgotten password from login: verify code, new password, which then signs in
    @Test
    public void forgottenPasswordSetsNewOne() {
        register(PHONE, PW);
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forgot);
        ForgotPassActivity forgot = startNext(ForgotPassActivity.class);
        type(forgot, R.id.userLogin, PHONE);
        click(forgot, R.id.getVerify);
        // The test reads the code issued for the phone from ACCloud instead of from a message.
        type(forgot, R.id.verify, ACCloud.lastVerifyCode(PHONE));
        type(forgot, R.id.password, NEW_PW);
        click(forgot, R.id.commit);
        assertEquals("密码修改成功", toast());
        assertTrue(forgot.isFinishing());
        // Signing in with the new password shows the change reached the account.
        assertTrue(loginWorks(PHONE, NEW_PW));
    }

    // change password as the person menu starts it; the new password is not kept in plain text
    @Test
    public void changePassword() {
        signIn(PHONE, PW);
        ResetPassActivity reset = start(ResetPassActivity.class, null);
        fillResetPass(reset, PW, NEW_PW);
        assertEquals("修改成功", toast());
        assertTrue(reset.isFinishing());
        // Concatenating with an empty string turns a missing value into "null". The check
        // therefore passes when nothing is stored under "password" or when what is stored does not
        // contain the new password.
        assertFalse(("" + SaveUtil.getFromSp(reset, "password")).contains(NEW_PW));
        assertTrue(loginWorks(PHONE, NEW_PW));
    }

    // change the bound phone with password and a code sent to the new number
    @Test
    public void changeBoundPhone() {
        signIn(PHONE, PW);
        ChangeBindPhoneActivity change = start(ChangeBindPhoneActivity.class, null);
        type(change, R.id.password, PW);
        type(change, R.id.phone, "13900000002");
        click(change, R.id.btn_start_verify);
        assertEquals("验证码发送成功", toast());
        type(change, R.id.verify, ACCloud.lastVerifyCode("13900000002"));
        click(change, R.id.commit);
        assertEquals("绑定成功", toast());
        assertTrue(change.isFinishing());
        // The new number is now the login account, and the password is unchanged.
        assertTrue(loginWorks("13900000002", PW));
    }

    // change the e-mail with password and a code sent to the new address
    @Test
    public void changeEmail() {
        signIn(PHONE, PW);
        ChangeEmailActivity change = start(ChangeEmailActivity.class, null);
        type(change, R.id.password, PW);
        type(change, R.id.email, "me@mail.cn");
        click(change, R.id.getVerify);
        assertEquals("获取验证码成功", toast());
        type(change, R.id.verify, ACCloud.lastVerifyCode("me@mail.cn"));
        click(change, R.id.commit);
        assertEquals("邮箱绑定成功", toast());
        assertTrue(change.isFinishing());
        assertTrue(loginWorks("me@mail.cn", PW));
    }

    // rules of register: empty, not a phone, not an e-mail, taken account, no code, no password, wrong code
    @Test
    public void registerChecks() {
        register(PHONE, PW);
        RegisterActivity reg = start(RegisterActivity.class, null);
        click(reg, R.id.verifyCheck);
        assertEquals("用户名不能为空", error(reg, R.id.userLogin));
        // Seven digits are not a phone number.
        type(reg, R.id.userLogin, "1380000");
        click(reg, R.id.verifyCheck);
        assertEquals("必须是手机号", error(reg, R.id.userLogin));
        type(reg, R.id.userLogin, PHONE);
        click(reg, R.id.verifyCheck);
        assertEquals("该账号已被注册", toast());
        // After the taken account is refused, the button is enabled again, so a code can still be
        // requested.
        assertTrue(reg.findViewById(R.id.verifyCheck).isEnabled());
        type(reg, R.id.userLogin, "13800000002");
        // A free number without a code fails on the code first, and then on the password once a
        // code is typed.
        click(reg, R.id.register);
        assertEquals("验证码不能为空", error(reg, R.id.verify));
        type(reg, R.id.verify, "x");
        click(reg, R.id.register);
        assertEquals("密码不能为空", error(reg, R.id.password));
        type(reg, R.id.password, PW);
        click(reg, R.id.register);
        // "x" passes the empty checks but is not the issued code, so the cloud refuses it and the
        // screen stays open.
        assertEquals("验证码错误", toast());
        assertFalse(reg.isFinishing());
        // In e-mail mode the same digits fail the e-mail format check on register.
        click(reg, R.id.switchMethod);
        type(reg, R.id.userLogin, "13800000002");
        click(reg, R.id.register);
        assertEquals("必须是邮箱", error(reg, R.id.userLogin));
    }

    // rules of login: empty account, empty password, wrong password stays on login with the cloud's message
    @Test
    public void loginChecks() {
        register(PHONE, PW);
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.login);
        assertEquals("登录账号不能为空", error(login, R.id.userLogin));
        type(login, R.id.userLogin, PHONE);
        click(login, R.id.login);
        assertEquals("密码不能为空", error(login, R.id.password));
        type(login, R.id.password, NEW_PW);
        click(login, R.id.login);
        // Advancing the main looper by one second lets the failed login come back and the screen
        // react before the checks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("密码错误", toast());
        // Whatever dialog was shown last is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        // No screen was started, so login did not move on.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // rules of forgotten password: empty or unknown account (the code can be asked again), empty fields, wrong code keeps the old password
    @Test
    public void forgottenPasswordChecks() {
        register(PHONE, PW);
        ForgotPassActivity forgot = start(ForgotPassActivity.class, null);
        click(forgot, R.id.getVerify);
        assertEquals("账号不能为空", error(forgot, R.id.userLogin));
        type(forgot, R.id.userLogin, "13800000002");
        click(forgot, R.id.getVerify);
        assertEquals("账号不存在", toast());
        assertTrue(forgot.findViewById(R.id.getVerify).isEnabled());
        // No code was issued for the unknown account.
        assertNull(ACCloud.lastVerifyCode("13800000002"));
        // With the account emptied, commit checks it with its own message, then checks the
        // password, then the code. This is the reverse of registration, which checks the code
        // before the password.
        type(forgot, R.id.userLogin, "");
        click(forgot, R.id.commit);
        assertEquals("手机号不能为空", error(forgot, R.id.userLogin));
        type(forgot, R.id.userLogin, PHONE);
        click(forgot, R.id.commit);
        assertEquals("密码不能为空", error(forgot, R.id.password));
        type(forgot, R.id.password, NEW_PW);
        click(forgot, R.id.commit);
        assertEquals("验证码不能为空", error(forgot, R.id.verify));
        type(forgot, R.id.verify, "x");
        click(forgot, R.id.commit);
        assertEquals("验证码错误", toast());
        assertFalse(forgot.isFinishing());
        // The refused reset left the old password working.
        assertTrue(loginWorks(PHONE, PW));
    }

    // rules of changed password: not empty, at least 8, not equal; a wrong old password is refused
    @Test
    public void changePasswordChecks() {
        signIn(PHONE, PW);
        ResetPassActivity reset = start(ResetPassActivity.class, null);
        fillResetPass(reset, "", NEW_PW);
        assertEquals("旧密码不能为空", error(reset, R.id.oldPass));
        fillResetPass(reset, PW, "");
        assertEquals("新密码不能为空", error(reset, R.id.newPass));
        // "short12" has 7 characters, below the 8 the message asks for.
        fillResetPass(reset, PW, "short12");
        assertEquals("新密码请设置至少8位数字字母组合", toast());
        fillResetPass(reset, PW, PW);
        assertEquals("新旧密码不能相同", toast());
        // A wrong old password gets past the local checks, but the screen stays open and the old
        // password still signs in.
        fillResetPass(reset, "wrongpass", NEW_PW);
        assertFalse(reset.isFinishing());
        assertTrue(loginWorks(PHONE, PW));
    }

    // rules of the bound phone: password, phone and its format, a taken number, a wrong password, code, wrong code
    @Test
    public void changeBoundPhoneChecks() {
        signIn(PHONE, PW);
        // A second account owns 13900000003, which makes it the taken number below.
        register("13900000003", PW);
        ChangeBindPhoneActivity change = start(ChangeBindPhoneActivity.class, null);
        click(change, R.id.btn_start_verify);
        assertEquals("请输入密码", error(change, R.id.password));
        // A wrong password only gets past the empty check here; it is refused later, after the
        // number checks.
        type(change, R.id.password, "wrongpass");
        click(change, R.id.btn_start_verify);
        assertEquals("请输入手机号", error(change, R.id.phone));
        type(change, R.id.phone, "1390000");
        click(change, R.id.btn_start_verify);
        assertEquals("请输入正确的手机号", error(change, R.id.phone));
        type(change, R.id.phone, "13900000003");
        click(change, R.id.btn_start_verify);
        assertEquals("该号码已被注册", toast());
        type(change, R.id.phone, "13900000002");
        click(change, R.id.btn_start_verify);
        // With a free number, the only remaining failure is the password, and no code is sent.
        assertEquals("密码错误", toast());
        assertNull(ACCloud.lastVerifyCode("13900000002"));
        click(change, R.id.commit);
        assertEquals("请输入验证码", error(change, R.id.verify));
        // With the right password only the bad code remains, and commit stays enabled for another
        // try.
        type(change, R.id.password, PW);
        type(change, R.id.verify, "x");
        click(change, R.id.commit);
        assertEquals("验证码错误", toast());
        assertTrue(change.findViewById(R.id.commit).isEnabled());
        assertFalse(change.isFinishing());
    }

    // rules of the e-mail: password length, address form, code, wrong code
    @Test
    public void changeEmailChecks() {
        signIn(PHONE, PW);
        ChangeEmailActivity change = start(ChangeEmailActivity.class, null);
        // A 5-character password is refused even with a valid address.
        type(change, R.id.password, "12345");
        type(change, R.id.email, "me@mail.cn");
        click(change, R.id.getVerify);
        assertEquals("密码过短", toast());
        type(change, R.id.password, PW);
        // "mail.cn" has no "@" part and fails the address check on both buttons.
        type(change, R.id.email, "mail.cn");
        click(change, R.id.getVerify);
        assertEquals("请输入正确的邮箱", toast());
        click(change, R.id.commit);
        assertEquals("请输入正确的邮箱", toast());
        type(change, R.id.email, "me@mail.cn");
        click(change, R.id.commit);
        // This screen reports an empty code with a toast, unlike the field errors on the other
        // screens.
        assertEquals("验证码不能为空", toast());
        type(change, R.id.verify, "x");
        click(change, R.id.commit);
        assertEquals("验证码错误", toast());
        assertFalse(change.isFinishing());
    }

    /**
     * Uses PHONE and PW, so the caller must have registered that account first.
     */
    private MainActivity loginOnScreen() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.userLogin, PHONE);
        type(login, R.id.password, PW);
        click(login, R.id.login);
        // Lets the login response arrive before checking that the screen closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(login.isFinishing());
        return startNext(MainActivity.class);
    }

    private static void fillRegister(RegisterActivity reg, String account, String password) {
        type(reg, R.id.userLogin, account);
        click(reg, R.id.verifyCheck);
        // The code is looked up by the typed account, so both must be the same text.
        assertEquals("验证码发送成功", toast());
        type(reg, R.id.verify, ACCloud.lastVerifyCode(account));
        type(reg, R.id.password, password);
        click(reg, R.id.register);
    }

    private static void fillResetPass(ResetPassActivity reset, String oldPass, String newPass) {
        type(reset, R.id.oldPass, oldPass);
        type(reset, R.id.newPass, newPass);
        click(reset, R.id.commit);
    }

    private Set<String> aliases() {
        // Reads PushAgent's private mAliases set through reflection.
        return ReflectionHelpers.getField(PushAgent.getInstance(app), "mAliases");
    }

    private static boolean loginWorks(String account, String password) {
        // A one-slot array lets the anonymous callback write the result.
        final boolean[] ok = new boolean[1];
        // Calls the service without going through the screens; b64 matches the Base64-encoded
        // arguments that DCPServiceUtils expects. A successful call also leaves that account
        // signed in.
        DCPServiceUtils.EncryptedLogin(b64(account), b64(password), new PayloadCallback<ACUserInfo>() {
            public void success(ACUserInfo info) { ok[0] = true; }
            public void error(ACException e) {}
        });
        // Runs pending work so the callback has fired before ok is read; a failed or unanswered
        // login returns false.
        idle();
        return ok[0];
    }

    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing after each read stops a later call from returning a stale toast; when no toast
        // has been shown since the last reset, this returns null.
        ShadowToast.reset();
        return text;
    }

    private static String error(Activity a, int id) {
        // String.valueOf gives "null" when the field has no error, which fails any assert on a
        // message.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }
}
