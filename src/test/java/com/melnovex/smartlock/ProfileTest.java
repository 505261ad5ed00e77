/*
 * Drives the personal centre and the screens it opens: editing nickname and avatar, a failing
 * avatar store, the menu entries, feedback and the about-us page. Most tests sign in a phone
 * number, start MainActivity and switch to the personal fragment through person. Results are
 * checked on screen and then read back from the account API, the upload server or the cloud's
 * feedback list. Each test signs in its own phone number.
 */
package com.melnovex.smartlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACCloud;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.fastlib.widget.TitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melnovex.smartlock.common.WebActivity;
import com.melnovex.smartlock.common.utils.VoidCallbackAdapter;
import com.melnovex.smartlock.home.activity.ChangeBindPhoneActivity;
import com.melnovex.smartlock.home.activity.MainActivity;
import com.melnovex.smartlock.home.fragment.PersonFragment;
import com.melnovex.smartlock.user.User;
import com.melnovex.smartlock.user.activity.AdviceActivity;
import com.melnovex.smartlock.user.activity.BaseInfoActivity;
import com.melnovex.smartlock.user.activity.ChangeEmailActivity;
import com.melnovex.smartlock.user.activity.ResetPassActivity;
import com.melnovex.smartlock.user.activity.SetSafetyActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Map;

import standin.UploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {
    /**
     * Signs in before MainActivity starts, so the main screen opens already signed in.
     */
    private MainActivity main(String phone) {
        signIn(phone, "password1");
        return start(MainActivity.class, null);
    }

    /**
     * Switches to the personal tab and returns the view of the attached PersonFragment; fails the
     * test if no such fragment is attached after the click.
     */
    private static View person(MainActivity main) {
        click(main, R.id.menu_person);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof PersonFragment)
                return f.getView();
        throw new AssertionError("no personal centre");
    }

    /**
     * Opens the avatar chooser, a dialog fragment tagged fastDialog, and clicks row item. The
     * assertions show that 0 leads to the camera and 1 to the gallery. Returns the intent the
     * screen started for a result.
     */
    private static Intent chooseAvatar(BaseInfoActivity info, int item) {
        click(info, R.id.changeAvatar);
        DialogFragment list = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("fastDialog");
        ((AlertDialog) list.getDialog()).getListView().performItemClick(null, item, item);
        idle();
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    private static Intent takePhoto(BaseInfoActivity info) throws Exception {
        Intent camera = chooseAvatar(info, 0);
        // Plays the camera app's part: it writes a 1000×500 JPEG to the file named by the capture
        // intent's EXTRA_OUTPUT, then delivers RESULT_OK so the screen reads that file.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        return camera;
    }

    // from the personal centre, a new nickname and a camera photo's thumbnail reach the cloud and show there
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfile() throws Exception {
        final View person = person(main("13800000005"));
        person.findViewById(R.id.to_change_base_info).performClick();
        final BaseInfoActivity info = startNext(BaseInfoActivity.class);
        // Before any nickname is set, the name field shows the phone number.
        assertEquals("13800000005", text(info.findViewById(android.R.id.content), R.id.name));
        // A name made only of a space counts as empty, so commit is refused with a toast.
        type(info, R.id.name, " ");
        click(info, R.id.commit);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // The gallery choice only has to start ACTION_PICK; no result is delivered for it, so the
        // camera photo below is the avatar that gets kept.
        assertEquals(Intent.ACTION_PICK, chooseAvatar(info, 1).getAction());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto(info).getAction());
        type(info, R.id.name, "Alice");
        click(info, R.id.commit);
        // Commit finishes the screen, and the personal centre shows the new name only after the
        // cloud replies, so both are polled together.
        waitFor(() -> info.isFinishing() && text(person, R.id.name).equals("Alice"));
        final ACObject[] profile = new ACObject[1];
        // Reads the stored profile straight from the account API; idle lets its callback run
        // before profile[0] is used.
        AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
            public void success(ACObject o) { profile[0] = o; }
            public void error(ACException e) {}
        });
        idle();
        // The 1000×500 photo must be kept as a thumbnail 400 pixels wide, so the avatar field
        // holds a path to the scaled image.
        assertEquals(400, BitmapFactory.decodeFile(profile[0].getString(User.FIELD_AVATAR)).getWidth());
    }

    // rule: when the cloud can't keep the avatar, the loading dialog closes and the screen stays
    @Test
    public void failedAvatarUploadEndsLoading() throws Exception {
        person(main("13800000015")).findViewById(R.id.to_change_base_info).performClick();
        BaseInfoActivity info = startNext(BaseInfoActivity.class);
        takePhoto(info);
        // Replaces the cache directory with a plain file of the same name, so writes under it
        // fail. The assertion checks that both the rename and the file creation succeeded.
        File store = app.getCacheDir();
        assertTrue(store.renameTo(new File(store.getPath() + ".old")) && store.createNewFile());
        // Clears earlier toasts, so the wait below only ends on the toast shown after the failed
        // upload.
        ShadowToast.reset();
        click(info, R.id.commit);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The loading dialog must be dismissed, and the screen must stay open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.isFinishing());
    }

    // page 1 shows GetMyInfo's name, phone and e-mail; each menu entry scrolls fully into view and opens its screen
    @Test
    public void personalCentre() {
        signIn("13800000008", "password1");
        // A no-op callback; these profile changes only need to land before MainActivity loads the
        // profile.
        VoidCallbackAdapter none = new VoidCallbackAdapter() {};
        AC.accountMgr().changeNickName("Bob", none);
        AC.accountMgr().sendVerifyCode("bob@mail.cn", 1, none);
        // Changing the e-mail needs the code just sent to that address, which is read back from
        // the cloud.
        AC.accountMgr().changeEmail("bob@mail.cn", "password1", ACCloud.lastVerifyCode("bob@mail.cn"), none);
        MainActivity main = start(MainActivity.class, null);
        View person = person(main);
        // The personal tab is page 1 of the view pager.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Bob", text(person, R.id.name));
        assertEquals("13800000008", text(person, R.id.phone));
        assertEquals("bob@mail.cn", text(person, R.id.email));
        int[] entries = {R.id.to_change_base_info, R.id.change_bind_phone, R.id.change_email, R.id.change_pass, R.id.set_safe};
        Class<?>[] screens = {BaseInfoActivity.class, ChangeBindPhoneActivity.class, ChangeEmailActivity.class,
                ResetPassActivity.class, SetSafetyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            View entry = person.findViewById(entries[i]);
            // Scrolls the entry into view the way the system would for a user. The check below
            // needs its whole height visible, so an entry clipped at the screen edge fails.
            entry.requestRectangleOnScreen(new Rect(0, 0, entry.getWidth(), entry.getHeight()), true);
            Rect shown = new Rect();
            assertTrue(entry.getGlobalVisibleRect(shown) && shown.height() == entry.getHeight());
            entry.performClick();
            // Each entry must start its own screen, in the same order as entries.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // feedback sent from the drawer is kept by the cloud and uploaded with its fields
    @Test
    public void sendFeedback() throws Exception {
        // The upload server records form posts by path; it is stopped in finally, so it doesn't
        // outlive a failing assertion.
        final UploadServer server = UploadServer.start();
        try {
            MainActivity main = main("13800000010");
            // Saves phone, e-mail and password as the user's base info. The contact sent below is
            // phone and e-mail joined by a space.
            new User(null).setUserBaseInfo("13800000010", "f@mail.cn", "password1");
            click(main, R.id.menu_advice);
            final AdviceActivity advice = startNext(AdviceActivity.class);
            TitleBar bar = advice.findViewById(R.id.titleBar);
            // The send button stays disabled until feedback text is typed.
            assertFalse(bar.getRightText().isEnabled());
            type(advice, R.id.content, "Door sticks");
            assertTrue(bar.getRightText().isEnabled());
            bar.getRightText().performClick();
            // Waits for both sides of sending: the screen finishing, and exactly one post reaching
            // the AdviceUpload path.
            waitFor(() -> advice.isFinishing() && server.received("/fastlib/AdviceUpload").size() == 1);
            Map<String, String> upload = server.received("/fastlib/AdviceUpload").get(0);
            assertEquals("Door sticks", upload.get("advice"));
            assertEquals("com.melnovex.smartlock", upload.get("projectName"));
            assertEquals("13800000010 f@mail.cn", upload.get("contact"));
            // The same feedback is kept by the cloud as well, under the account built from phone
            // and e-mail.
            ACObject kept = ACCloud.feedbacks().get(0);
            assertEquals("Door sticks", kept.getString("feedback"));
            assertEquals("13800000010 f@mail.cn", kept.getString("account"));
            assertEquals("提交用户反馈成功", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    // 关于我们 opens the cloud's about-us address; the page's title shows in the title bar
    @Test
    public void aboutUsPage() throws Exception {
        click(main("13800000011"), R.id.menu_about);
        WebActivity web = startNext(WebActivity.class);
        // Reads the aboutus address from cloud_data.json, packaged next to the AC class; the
        // screen must open this same address.
        String url = new Gson().fromJson(new InputStreamReader(AC.class.getResourceAsStream("cloud_data.json"), "UTF-8"),
                JsonObject.class).get("aboutus").getAsString();
        assertEquals(url, web.getIntent().getStringExtra("URL"));
        WebView page = web.findViewById(R.id.web);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Delivers a page title to the chrome client as a loaded page would. The regex takes the
        // text between the title tags in the address string, and the title bar must show that
        // text.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, url.replaceAll(".*<title>(.*)</title>.*", "$1"));
        assertEquals("关于我们", ((TitleBar) web.findViewById(R.id.titleBar)).getTitle().getText().toString());
    }
}
