/*
 * Tests the user-centre tab of the home screen against the backend replacement. It checks the
 * profile fields and badges for a guest and a logged-in user, the reply and system-alert pages,
 * and changing the avatar and background. Users log in through the real login screen
 * (TestSupport.loginAs), and their news is made by posting straight to the backend with api.
 * Picture flows are played by hand: tap sheet rows, write a JPEG where the camera or crop intent
 * asks, feed results back with receiveResult. The server copy is then compared byte for byte, and
 * the test waits for the image loader to show it. openUserCentre, opens, text, sheetRow and
 * savedUser are package-visible for other tests.
 */
package com.privorix.mzj;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.privorix.mzj.activity.*;
import com.privorix.mzj.utils.AppConfig;
import com.privorix.mzj.utils.JsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;

import static com.privorix.mzj.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The user-centre tab, my replies, system alerts, avatar and background from the tab. */
@RunWith(AppTestRunner.class)
public class UserCentreTest {
    @Test
    public void userCentreShowsProfileAndBadgesAndSendsEachTap() throws Exception {
        ActivityController<HomeActivity_new> home = openUserCentre();
        HomeActivity_new ui = home.get();
        // A guest sees the placeholder nickname and a zero balance.
        assertEquals("请登录", text(ui, R.id.tv_ucenter_nickname));
        assertEquals("0.0", text(ui, R.id.tv_ucenter_money));
        // Each of these needs a login: for a guest every one opens LoginActivity, while settings
        // opens for anyone.
        int[] gated = {R.id.img_ucenter_modify, R.id.re_ucenter_basemsg, R.id.re_ucenter_publish, R.id.re_ucenter_help,
                R.id.re_ucenter_volentee, R.id.img_ucenter_pic, R.id.re_ucenter_callback, R.id.re_ucenter_sysalert};
        for (int id : gated) assertEquals(LoginActivity.class.getName(), opens(ui, id));
        assertEquals(SetActivity.class.getName(), opens(ui, R.id.re_ucenter_set));

        loggedInWithNews();
        // Pausing and resuming makes the tab fetch the new user's data.
        home.pause().resume();
        waitFor("the donation count", () -> text(ui, R.id.tv_ucenter_donate).equals("1"));
        // The balance 12.5 is the 1250 price paid in loggedInWithNews, shown in yuan.
        assertEquals("12.5", text(ui, R.id.tv_ucenter_money));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ucenter_sysalert_sign).getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ucenter_callback_sign).getVisibility());
        Class<?>[] screens = {UserCompMsgActivity.class, UserMsgActivity.class, MyPublishActivity.class,
                MyRescueActivity.class, MyVolunteerActivity.class};
        // Logged in, the first five gated rows open their own screens in the order of gated; the
        // avatar opens a sheet instead.
        for (int i = 0; i < screens.length; i++) assertEquals(screens[i].getName(), opens(ui, gated[i]));
        ui.findViewById(R.id.img_ucenter_pic).performClick();
        assertNotNull(sheetRow("更换头像"));
        assertNotNull(sheetRow("更换背景"));
    }

    /** The red dot on 我的回复 takes the tap and opens the replies page. */
    @Test
    public void replyBadgeOpensMyReplies() throws Exception {
        loggedInWithNews();
        HomeActivity_new ui = openUserCentre().get();
        View badge = ui.findViewById(R.id.ucenter_callback_sign);
        waitFor("the reply badge", () -> badge.getVisibility() == View.VISIBLE);
        badge.performClick();
        // The tap hides the badge before the page loads.
        assertEquals(View.GONE, badge.getVisibility());
        String js = openPage(shadowOf(ui).getNextStartedActivity(), "我的回复", "/pro/user/my_message.html");
        // The injected script carries the reply the other user left.
        assertTrue(js, js.startsWith("javascript:User.my_message.V.create(") && js.contains("多谢帮助"));
    }

    @Test
    public void systemAlertsClearTheirBadge() throws Exception {
        loggedInWithNews();
        HomeActivity_new ui = openUserCentre().get();
        View badge = ui.findViewById(R.id.ucenter_sysalert_sign);
        waitFor("the alert badge", () -> badge.getVisibility() == View.VISIBLE);
        ui.findViewById(R.id.re_ucenter_sysalert).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        // Opening the alerts also zeroes the alert count in the saved user data.
        assertEquals("0", JsUtils.getValueByName("sys_num", savedUser()));
        String js = openPage(shadowOf(ui).getNextStartedActivity(), "系统提醒", "/pro/user/sys_alert.html");
        assertTrue(js, js.startsWith("javascript:User.sys_alert.V.create(") && js.contains("捐款成功，金额（元）：12.5"));
    }

    /** The avatar from the tab: the camera, a crop the user cancels, then one uploaded and shown from the server. */
    @Test
    public void avatarFromCameraIsUploadedAndShown() throws Exception {
        // Camera permission and mounted external storage are what the app needs to offer the
        // camera and name its output file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs(newMobile());
        HomeActivity_new ui = openUserCentre().get();
        // The first round cancels the crop and the second completes it, both from the same sheet.
        for (boolean cancel : new boolean[]{true, false}) {
            Intent camera = starts(ui, R.id.img_ucenter_pic, "更换头像", "相机");
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            File shot = picture(camera, 640, 480);
            // The camera result carries no data; the app must read the file it named in
            // EXTRA_OUTPUT.
            shadowOf(ui).receiveResult(camera, Activity.RESULT_OK, null);
            Intent crop = shadowOf(ui).getNextStartedActivityForResult().intent;
            assertEquals(Uri.fromFile(shot), crop.getData());
            // toastLong stays silent for 3 s after its last toast, so the failure toast could
            // otherwise be missed.
            TestSupport.longToastsShowAgain();
            if (cancel) {
                shadowOf(ui).receiveResult(crop, Activity.RESULT_CANCELED, null);
                assertTrue(toastShown("获取图片失败！"));
            } else {
                File cropped = picture(crop, 300, 300);
                shadowOf(ui).receiveResult(crop, Activity.RESULT_OK, null);
                String path = uploaded("uheadimg", cropped);
                assertEquals(path, JsUtils.getValueByName("uheadimg", savedUser()));
                // The avatar is loaded from the app server's host, the background below from the
                // API host.
                shows(ui.findViewById(R.id.img_ucenter_pic), "http://app-server.example" + path);
            }
        }
    }

    /** The background: the gallery gives nothing at first, then a picture cropped to a third of the screen and uploaded. */
    @Test
    public void backgroundFromGalleryIsUploadedAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs(newMobile());
        HomeActivity_new ui = openUserCentre().get();
        TestSupport.longToastsShowAgain();
        // A cancelled gallery pick must give the read-failure toast and start no crop.
        shadowOf(ui).receiveResult(starts(ui, R.id.img_ucenter_pic, "更换背景", "相册"), Activity.RESULT_CANCELED, null);
        assertTrue(toastShown("读取照片失败！"));

        Intent crop = picked(ui, starts(ui, R.id.img_ucenter_pic, "更换背景", "相册"), 800, 600);
        // The crop is the full screen width by the height divided by 3.1, truncated: a height of
        // 1550 gives 500.
        int w = ui.getResources().getDisplayMetrics().widthPixels, h = (int) (ui.getResources().getDisplayMetrics().heightPixels / 3.1);
        assertEquals(w, crop.getIntExtra("outputX", 0));
        assertEquals(h, crop.getIntExtra("outputY", 0));
        File cropped = picture(crop, w, h);
        shadowOf(ui).receiveResult(crop, Activity.RESULT_OK, null);
        String path = uploaded("ubgimg", cropped);
        assertEquals(path, JsUtils.getValueByName("ubgimg", savedUser()));
        shows(ui.findViewById(R.id.re_ucenter_bg), "http://api.example" + path);
    }

    /** The avatar from 编辑资料: the header row, the gallery, the square crop, the upload shown in the editor. */
    @Test
    public void avatarFromProfileEditorIsUploadedAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs(newMobile());
        UserCompMsgActivity editor = Robolectric.buildActivity(UserCompMsgActivity.class).setup().get();
        Intent crop = picked(editor, starts(editor, R.id.ll_header_usercomplete, "相册"), 500, 500);
        // The profile editor asks for a 300-pixel crop whatever size was picked, here 500 by 500.
        assertEquals(300, crop.getIntExtra("outputX", 0));
        File cropped = picture(crop, 300, 300);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent());
        shows(editor.findViewById(R.id.img_commsg_pic), "http://api.example" + uploaded("uheadimg", cropped));
    }

    /** Taps the view, then rows of the sheets it opens; gives what the app started for a result. */
    private static Intent starts(Activity ui, int view, String... rows) {
        ui.findViewById(view).performClick();
        for (String row : rows) sheetRow(row).performClick();
        // Each call consumes the latest intent started for a result.
        return shadowOf(ui).getNextStartedActivityForResult().intent;
    }

    /** Plays the gallery answering the pick with a picture; gives the crop the app then asked for. */
    private static Intent picked(Activity ui, Intent pick, int w, int h) throws IOException {
        // The pick must be ACTION_PICK; the answer is a file URI, and the crop must start on that
        // same URI.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        write(photo, w, h);
        shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(photo), crop.getData());
        return crop;
    }

    /** The main screen with its 个人中心 tab open. */
    static ActivityController<HomeActivity_new> openUserCentre() {
        ActivityController<HomeActivity_new> home = Robolectric.buildActivity(HomeActivity_new.class).setup();
        // Tapping the tab bar's user entry swaps in the tab, whose views appear only after the
        // main looper runs.
        home.get().findViewById(R.id.ll_user_actionbar).performClick();
        waitFor("the user centre", () -> home.get().findViewById(R.id.tv_ucenter_nickname) != null);
        return home;
    }

    /** Logs in a new user who donated 12.50 yuan (which brings an alert) and got a reply from another user. */
    private static void loggedInWithNews() throws Exception {
        // A second user is logged in by API only, to get a token for leaving the reply.
        String other = newMobile();
        api("/app/Userapp/getCode.json", "umobile=" + other);
        String otherToken = api("/app/Userapp/login.json", "umobile=" + other + "&code=" + backend.Backend.lastCode(other))
                .getJSONObject("result").getString("token");
        loginAs(newMobile());
        String token = CustomApp.getToken(), uid = JsUtils.getValueByName("uid", CustomApp.getUserMsg());
        // The price is 1250 (12.50 yuan); pay_ask returns the bill id that pay_ok confirms.
        String bid = api("/app/Payapp/pay_ask.json", "token=" + token + "&acid=3&price=1250&helpname=me")
                .getJSONObject("result").getString("bid");
        assertEquals(0, api("/app/Payapp/pay_ok.json", "token=" + token + "&bid=" + bid).getInt("statu"));
        // A statu of 0 is the success answer, both for the payment and for the reply.
        assertEquals(0, api("/app/homeapp/leave_words.json", "token=" + otherToken + "&mbtouid=" + uid + "&mbcontent=多谢帮助").getInt("statu"));
    }

    private static JSONObject api(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    /** Opens the started page, plays its template finishing, gives the script the data was injected with. */
    private static String openPage(Intent intent, String title, String template) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(title, text(page, R.id.tv_web_title));
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.web_show_web);
        ShadowWebView sys = TestSupport.page(web);
        // The template arrives asynchronously via loadDataWithBaseURL; the data only follows once
        // the page reports it has finished.
        waitFor("the template", () -> sys.getLastLoadDataWithBaseURL() != null);
        assertEquals("http://api.example" + template, sys.getLastLoadDataWithBaseURL().baseUrl);
        TestSupport.pageFinished(web);
        // String.valueOf turns a missing load into "null", so the wait keeps going instead of
        // failing on null.
        waitFor("the data", () -> String.valueOf(sys.getLastLoadedUrl()).startsWith("javascript:"));
        return sys.getLastLoadedUrl();
    }

    static String opens(Activity ui, int id) {
        ui.findViewById(id).performClick();
        return shadowOf(ui).getNextStartedActivity().getComponent().getClassName();
    }

    static String text(Activity ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    static View sheetRow(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Only a sheet that is still showing is searched, so rows of a dismissed dialog are never
        // returned.
        assertTrue(sheet.isShowing());
        return find(sheet.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static JSONObject savedUser() {
        // The user data is stored as a JSON string under usermsg.
        return JsUtils.getJsobjectByJsString((String) AppConfig.getSp().getObject("usermsg", "", "s"));
    }

    /** Writes what the camera or crop app writes: a JPEG at the intent's EXTRA_OUTPUT. */
    private static File picture(Intent intent, int w, int h) throws IOException {
        // The file path comes from the output URI the intent carries, as a camera or crop app
        // would use it.
        File f = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(f, w, h);
        return f;
    }

    private static void write(File f, int w, int h) throws IOException {
        // The parent directory may not exist yet on the mounted storage.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with one colour, giving a valid JPEG of the requested size.
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Waits for the upload; the user data then names the path where the server holds the picture sent. */
    private static String uploaded(String field, File sent) throws Exception {
        // The field starts with /upload/ once the server's answer has replaced it, which marks the
        // upload as done.
        waitFor("the upload", () -> JsUtils.getValueByName(field, CustomApp.getUserMsg()).startsWith("/upload/"));
        String path = JsUtils.getValueByName(field, CustomApp.getUserMsg());
        try (InputStream in = new URL("http://app-server.example" + path).openStream()) {
            // The server copy must equal the file written byte for byte, so the app uploads the
            // crop unchanged.
            assertArrayEquals(Files.readAllBytes(sent.toPath()), in.readAllBytes());
        }
        return path;
    }

    /** The view shows the bitmap the image loader fetched from that URL. */
    private static void shows(ImageView view, String url) {
        // The drawable's bitmap must be the very one cached under this URL, so a placeholder or
        // another picture does not pass.
        waitFor("the picture from " + url, () -> view.getDrawable() instanceof BitmapDrawable
                && MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }
}
