/*
 * Checks app-wide behaviour through the shared base: a lapsed session sends the user to login,
 * `ServerPayload` turns cloud errors and replies into toasts, the crash service uploads reports,
 * and the WeChat entry screen reacts to share results. The two `toast` helpers feed a reply or an
 * error into a payload, then drain the main looper so posted work runs before the latest toast is
 * read. `assertLoginStarted` consumes the next recorded start, so each call checks a new intent.
 */
package com.melnovex.smartlock;

import android.content.Intent;
import android.os.Bundle;

import com.accloud.cloudservice.AC;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.app.CrashCollectionServer;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.bean.ResponseAboutUs;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.common.utils.ShareUtils;
import com.melnovex.smartlock.home.activity.MainActivity;
import com.melnovex.smartlock.user.activity.LoginActivity;
import com.melnovex.smartlock.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.UploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends AppTestBase {
    /**
     * The reply text becomes the payload bytes of a fresh `ACMsg`, which goes to the success path.
     */
    private static String toast(ServerPayload<?> payload, String reply) {
        ACMsg msg = new ACMsg();
        msg.setPayload(reply.getBytes());
        payload.success(msg);
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Error path: the code and message travel in an `ACException`.
     */
    private static String toast(ServerPayload<?> payload, int code, String message) {
        payload.error(new ACException(code, message));
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertLoginStarted() {
        // `getNextStartedActivity` removes the intent it returns, so a second check needs a second
        // start.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // a signed call after the session ended closes the screens and sends the user to login
    @Test
    public void endedSessionGoesToLogin() {
        signIn("13800000028", "password1");
        MainActivity main = start(MainActivity.class, null);
        // Logging out after the screen is up makes the next signed request, sent by the about
        // menu, hit the lapsed session.
        AC.accountMgr().logout();
        click(main, R.id.menu_about);
        assertTrue(main.isFinishing());
        assertLoginStarted();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    // Cloud error rules: 3015 to login, error_code.json lookup; ServerPayload's SUCCESS, FAIL, other result and unreadable reply
    @Test
    public void errorCodeRules() {
        // A one-element array lets the anonymous payload store what `serverSuccess` received.
        final ResponseAboutUs[] got = new ResponseAboutUs[1];
        ServerPayload<ResponseAboutUs> payload = new ServerPayload<ResponseAboutUs>() {
            @Override
            public void serverSuccess(Response<ResponseAboutUs> response) {
                got[0] = response.payload;
            }
        };
        // Code 3015 starts login; no toast text is checked for it.
        toast(payload, 3015, "x");
        assertLoginStarted();
        assertEquals("密码错误", toast(payload, 3503, "wrong password"));
        // An unknown code falls back to the exception's own message.
        assertEquals("lock busy", toast(payload, 1234, "lock busy"));
        // 1235 must show no toast at all, so the count before and after stays equal.
        int shown = ShadowToast.shownToastCount();
        toast(payload, 1235, "invalid signature");
        assertEquals(shown, ShadowToast.shownToastCount());
        // `SUCCESS` shows no new toast, so the latest one is still "lock busy" from the earlier
        // step, because 1235 added none.
        assertEquals("lock busy", toast(payload, "{\"result\":\"SUCCESS\",\"payload\":{\"aboutus\":\"u\"}}"));
        assertEquals("u", got[0].aboutus);
        // Cleared so the final null check proves that `FAIL`, another result and an unreadable
        // reply never reach `serverSuccess`.
        got[0] = null;
        assertEquals("no right", toast(payload, "{\"result\":\"FAIL\",\"message\":\"no right\"}"));
        // A result other than `SUCCESS` or `FAIL` shows the result string itself.
        assertEquals("BUSY", toast(payload, "{\"result\":\"BUSY\",\"payload\":{}}"));
        assertEquals("服务解析异常", toast(payload, "<html>"));
        assertNull(got[0]);
    }

    // the crash service, started as the app's handler starts it, uploads the throwable's report and stops
    @Test
    public void crashReportUploaded() throws Exception {
        // The default handler's class is nested in `AppApplication`, which shows the application
        // installed it.
        assertEquals(AppApplication.class, Thread.currentThread().getUncaughtExceptionHandler().getClass().getEnclosingClass());
        final UploadServer server = UploadServer.start();
        try {
            // The second throwable has an empty stack trace, to exercise the fallback cause
            // position.
            Throwable crash = new IllegalStateException("boom"), bare = new OutOfMemoryError();
            bare.setStackTrace(new StackTraceElement[0]);
            // One service is created once and then started twice, with start ids 1 and 2;
            // `withIntent` swaps in the second throwable.
            final ServiceController<CrashCollectionServer> service = Robolectric.buildService(CrashCollectionServer.class,
                    new Intent(app, CrashCollectionServer.class).putExtra(CrashCollectionServer.ARG_SER_THROWABLE, crash));
            service.create().startCommand(0, 1);
            service.withIntent(new Intent(app, CrashCollectionServer.class)
                    .putExtra(CrashCollectionServer.ARG_SER_THROWABLE, bare)).startCommand(0, 2);
            // Waits for both uploads and for the service to stop itself, so neither upload can be
            // cut off.
            waitFor(() -> server.received("/fastlib/CrashUpload").size() == 2 && shadowOf(service.get()).isStoppedBySelf());
            List<Map<String, String>> uploads = server.received("/fastlib/CrashUpload");
            // The order of the uploads is not fixed, so the first report is picked by its message.
            Map<String, String> first = uploads.get(0).get("message").equals(crash.toString()) ? uploads.get(0) : uploads.get(1);
            assertEquals(crash.getStackTrace()[0].toString(), first.get("causePosition"));
            assertEquals("1", first.get("crashLevel"));
            assertEquals("35", first.get("systemVersion"));
            assertEquals("com.example.smartlock", first.get("projectName"));
            uploads.remove(first);
            assertEquals(bare.toString(), uploads.get(0).get("message"));
            // With no stack frames, the cause position is this fixed text instead of a frame.
            assertEquals("无法定位位置", uploads.get(0).get("causePosition"));
        } finally {
            server.stop();
        }
    }

    // after a share (WeChat not registered here), an intent not from WeChat leaves the screen open, WeChat's answer closes it
    @Test
    public void wechatShareResult() {
        ShareUtils.shareToWechat(app, "123456");
        // Started without WeChat's extras, the entry screen stays open.
        assertFalse(start(WXEntryActivity.class, null).isFinishing());
        Bundle answer = new Bundle();
        // Builds the bundle WeChat sends back: a serialized share response plus the token key.
        new SendMessageToWX.Resp().toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "share";
        args.bundle = answer;
        assertTrue(MMessageActV2.send(app, args));
        // `send` targets this app's package, so the next started screen is the entry screen
        // carrying the answer, and it finishes.
        assertTrue(startNext(WXEntryActivity.class).isFinishing());
    }
}
