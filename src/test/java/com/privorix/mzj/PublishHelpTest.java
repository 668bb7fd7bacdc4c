/*
 * Runs the help-request flow from MyPublishActivity to ReleaseActivity and its SelectCarmeActivity
 * photo picker, against a device imitated in the test. HostMediaStore is an in-memory SQLite
 * provider registered under the media store authority. hostPicture writes a JPEG to DCIM and
 * inserts its row, and grant answers the screen's last permission request. The main test picks a
 * stored picture, takes one with the camera across a picker recreation, uploads both twice,
 * publishes, and reads the request back from the list. The other tests cover the form's
 * validation, a picker opened without a list, and retrying uploads after the server session ends.
 */
package com.privorix.mzj;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privorix.mzj.activity.MyPublishActivity;
import com.privorix.mzj.activity.ReleaseActivity;
import com.privorix.mzj.activity.SelectCarmeActivity;
import com.privorix.mzj.customView.CustomShowPic;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static com.privorix.mzj.TestSupport.loginAs;
import static com.privorix.mzj.TestSupport.newMobile;
import static com.privorix.mzj.TestSupport.toastShown;
import static com.privorix.mzj.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a help request and choosing, take and upload its photos, from 我的发布 → 去发布. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishHelpTest {
    /**
     * 150 copies of one character, exactly the minimum description length. The counter shows 147
     * left after three characters, so 150 is the threshold.
     */
    private static final String DESCRIPTION = new String(new char[150]).replace('\0', '助');

    /** The host's media provider: image rows as the device holds them, queried and changed through the ContentResolver. */
    public static class HostMediaStore extends ContentProvider {
        /**
         * Opened in onCreate and closed after each test; every query and change goes through it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database, so each test starts with an empty images
            // table.
            db = SQLiteDatabase.create(null);
            // Only these four columns exist, so a projection or selection naming any other column
            // makes SQLite fail the query.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, orientation INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored: every content URI reads and writes the same images table.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the requested URI, as a media provider returns inserted
            // rows. A failed insert gives -1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG, matching the only kind of file the tests write.
            return "image/jpeg";
        }
    }

    private HostMediaStore media;

    @Before
    public void host() {
        // Registering under MediaStore.AUTHORITY routes the app's media queries through the
        // ContentResolver to this provider.
        media = Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        // Reports external storage as mounted, so the DCIM directory and the camera's output path
        // can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closeHost() {
        // Closing the in-memory database discards all its rows before the next test.
        media.db.close();
    }

    @Test
    public void publishesARequestWithAPickedAndATakenPhoto() throws Exception {
        loginAs(newMobile());
        // A 1200 by 900 picture already on the device; it becomes the picker's second cell.
        hostPicture("old.jpg", 1200, 900);

        ActivityController<MyPublishActivity> list = Robolectric.buildActivity(MyPublishActivity.class).setup();
        list.get().findViewById(R.id.tv_mypublish_Sign).performClick();
        ActivityController<ReleaseActivity> form = Robolectric.buildActivity(ReleaseActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        // The list is stopped while the form covers it and is restarted at the end. It then
        // reloads and shows the new request.
        list.pause().stop();
        ReleaseActivity release = form.get();
        // The nanosecond suffix makes the title unique, so the row found later belongs to this
        // run.
        String title = "求助" + System.nanoTime();
        fill(release, "张三", "110101199003071234", title, DESCRIPTION, "12.5", null);
        // This type choice comes back as psort "2" on the published request.
        release.findViewById(R.id.re_typr_disease).performClick();

        // 发布 → "+" → storage permission → the picker: the camera tile, then the media store's picture
        release.findViewById(R.id.iv_carme_release).performClick();
        grant(release);
        ActivityController<SelectCarmeActivity> pick = Robolectric.buildActivity(SelectCarmeActivity.class,
                shadowOf(release).getNextStartedActivity()).setup();
        form.pause().stop();
        SelectCarmeActivity picker = pick.get();
        GridView grid = picker.findViewById(R.id.gv_show_sc);
        // Two cells: the camera tile at position 0 and the single hosted picture at position 1.
        assertEquals(2, grid.getAdapter().getCount());
        tapCell(grid, 1);
        // the camera tile: CAMERA permission, the host's camera writes the photo where it is told
        tapCell(grid, 0);
        grant(picker);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 640 by 1280 JPEG at the file path the picker put in EXTRA_OUTPUT, as the camera
        // app would.
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 640, 1280);
        // After the recreation, grid and picker must be looked up again, because the old
        // references belong to the destroyed instance.
        pick.recreate(); // the system recreates the picker while the camera is in front
        picker = pick.get();
        grid = picker.findViewById(R.id.gv_show_sc);
        // Delivers the camera result with request code 21 and no data intent. The photo is read
        // from the file written above, so the output path must survive the recreation.
        shadowOf(picker).callOnActivityResult(21, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.iv_showcarme_sc).getVisibility());
        picker.findViewById(R.id.tv_save_sc).performClick(); // keeps the photo, stays
        assertEquals(3, grid.getAdapter().getCount());
        picker.findViewById(R.id.tv_save_sc).performClick(); // leaves
        assertTrue(picker.isFinishing());
        // The form comes back to the front and shows the picker's selection.
        form.restart().resume();

        LinearLayout photos = release.findViewById(R.id.ll_carem_release);
        // Two photo views plus the "+" button, which always stays the last child.
        assertEquals(3, photos.getChildCount());
        assertEquals(R.id.iv_carme_release, photos.getChildAt(2).getId());
        TextView upload = release.findViewById(R.id.tv_saveserver_release);
        upload.performClick();
        // The button and the first photo's label change as soon as the upload is tapped, before
        // either upload has finished.
        assertEquals("上传中", upload.getText().toString());
        assertEquals("上传中...", label(photos, 0));
        waitFor("both uploads", () -> upload.getText().toString().equals("上传成功"));
        for (int i = 0; i < 2; i++) assertEquals("上传成功", label(photos, i));
        // the picker once more, the same two photos kept, and a second full upload
        release.findViewById(R.id.iv_carme_release).performClick();
        Robolectric.buildActivity(SelectCarmeActivity.class, shadowOf(release).getNextStartedActivity()).setup()
                .get().findViewById(R.id.tv_save_sc).performClick();
        // Pausing and resuming lets the form read the selection again; it is unchanged, so the
        // second upload sends the same two photos.
        form.pause().resume();
        upload.performClick();
        waitFor("the second pass", () -> upload.getText().toString().equals("上传成功"));

        release.findViewById(R.id.tv_save_release).performClick();
        waitFor("the publish", release::isFinishing);
        assertTrue(toastShown("发布成功，请等待审核"));
        form.pause().stop().destroy();
        // Restarting the list triggers its reload; the new row appears only once that request
        // returns.
        list.restart().resume();
        ListView rows = list.get().findViewById(R.id.lv_cuslistview);
        waitFor("the new request on 我的发布", () -> rows.getAdapter().getCount() > 0
                && title.equals(((JSONObject) rows.getAdapter().getItem(0)).optString("pname")));
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals(title, ((TextView) first.findViewById(R.id.tv_nickname_item_mypublish)).getText().toString());
        assertEquals("审核中", ((TextView) first.findViewById(R.id.tv_typemsg_imp)).getText().toString());

        JSONObject mine = (JSONObject) rows.getAdapter().getItem(0);
        assertEquals("2", mine.getString("psort"));
        // 12.5 yuan was typed and 1250 is stored, a hundred times the entered amount.
        assertEquals(1250, mine.getLong("phopemoney"));
        JSONArray images = mine.getJSONArray("pimimg");
        assertEquals(2, images.length());
        for (int i = 0; i < 2; i++) {
            // Each image URL is fetched from the server. ImageIO returns null for data it cannot
            // decode.
            BufferedImage sent = ImageIO.read(new URL(images.getString(i)));
            assertNotNull(sent);
            // Both sources are larger than 400 pixels on a side (1200 by 900 and 640 by 1280).
            // Passing shows they were scaled down before upload.
            assertTrue(sent.getWidth() <= 400 && sent.getHeight() <= 400);
        }
    }

    @Test
    public void formChecksStopThePublish() {
        loginAs(newMobile());
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        TextView counter = release.findViewById(R.id.tv_textnum_release);
        text(release, R.id.ed_description_release, "");
        assertEquals("150字起", counter.getText().toString());
        text(release, R.id.ed_description_release, "一二三");
        assertEquals("还需输入147字", counter.getText().toString());

        // Each row breaks one field (name, ID card, description or money) and gives the toast
        // expected. The 17-digit card is one digit short of 18.
        String[][] cases = {
                {"", "110101199003071234", DESCRIPTION, "5", "请输入姓名！"},
                {"张三", "1", DESCRIPTION, "5", "请输入正确的身份证号！"},
                {"张三", "11010119900307123", DESCRIPTION, "5", "请输入正确的身份证号！"},
                {"张三", "110101199003071234", "一二三", "5", "需求的描述至少需要150字！"},
                {"张三", "110101199003071234", DESCRIPTION, "", "需求的物资与资金至少须填写一个！"},
        };
        for (String[] c : cases) {
            // Clearing toasts makes each case's check see only its own toast.
            ShadowToast.reset();
            fill(release, c[0], c[1], "标题", c[2], c[3], null);
            release.findViewById(R.id.tv_save_release).performClick();
            assertTrue(c[4], toastShown(c[4]));
            assertFalse(release.isFinishing());
        }
        assertTrue(release.findViewById(R.id.ed_description_release).isFocusableInTouchMode()); // 150 is no limit
        // the money box opens its field; unticked it closes again
        EditText money = release.findViewById(R.id.ed_get_money);
        // The last case filled money with an empty string, which ticked the money box, so its
        // field is editable.
        assertTrue(money.isFocusable());
        assertEquals("请输入需要的金额以元为单位！", money.getHint().toString());
        check(release, R.id.rb_get_money, false);
        assertFalse(money.isFocusable());
        assertEquals("输入前请选择资金按钮", money.getHint().toString());
        // materials alone are enough; the valid ID card passes on to the server
        fill(release, "张三", "11010119900307123X", "标题", DESCRIPTION, null, "米面");
        release.findViewById(R.id.tv_save_release).performClick();
        waitFor("the publish", release::isFinishing);
    }

    /** The picker opened with no selection list to fill closes, and sets nothing else up. */
    @Test
    public void pickerWithoutASelectionListCloses() {
        assertTrue(Robolectric.buildActivity(SelectCarmeActivity.class).setup().get().isFinishing());
    }

    @Test
    public void failedUploadsAreRetried() throws Exception {
        String mobile = newMobile();
        loginAs(mobile);
        ActivityController<ReleaseActivity> form = Robolectric.buildActivity(ReleaseActivity.class).setup();
        ReleaseActivity release = form.get();
        TextView upload = release.findViewById(R.id.tv_saveserver_release);
        upload.performClick();
        // Uploading with no photo selected only shows a toast.
        assertTrue(toastShown("没有选择任何的照片！"));

        hostPicture("p0.jpg", 500, 500);
        hostPicture("p1.jpg", 500, 500);
        release.findViewById(R.id.iv_carme_release).performClick();
        grant(release);
        ActivityController<SelectCarmeActivity> pick = Robolectric.buildActivity(SelectCarmeActivity.class,
                shadowOf(release).getNextStartedActivity()).setup();
        GridView grid = pick.get().findViewById(R.id.gv_show_sc);
        // Positions 1 and 2 are the two hosted pictures; position 0 is the camera tile.
        tapCell(grid, 1);
        tapCell(grid, 2);
        pick.get().findViewById(R.id.tv_save_sc).performClick();
        form.pause().resume();

        // the session ended on the server: every photo fails
        post("/app/userapp/logout.json", "token=" + CustomApp.getToken());
        // The logout made the old token invalid, so this upload fails for both photos.
        upload.performClick();
        // After a failed pass, the button offers to upload only the failed pictures again.
        waitFor("the failed pass", () -> upload.getText().toString().equals("再次上传上传失败的图片"));
        LinearLayout row = release.findViewById(R.id.ll_carem_release);
        assertEquals("上传失败", label(row, 0));
        assertEquals("上传失败", label(row, 1));

        String ended = CustomApp.getToken();
        loginAs(mobile); // the user logs in again and taps the retry
        // Waiting for a token different from the ended one ensures the retry carries the new
        // session.
        waitFor("the new session", () -> !ended.equals(CustomApp.getToken()));
        upload.performClick();
        waitFor("the retry", () -> upload.getText().toString().equals("上传成功"));
        assertEquals("上传成功", label(row, 0));
        assertEquals("上传成功", label(row, 1));
    }

    /**
     * Fills every field. The money and materials boxes are ticked and filled only when their value
     * is non-null; a null leaves the box as it was.
     */
    private static void fill(ReleaseActivity a, String name, String card, String title, String description, String money, String materials) {
        text(a, R.id.ed_inputname_release, name);
        a.findViewById(R.id.rb_woman_release).performClick();
        text(a, R.id.ed_age_release, "36");
        text(a, R.id.ed_num_release, "4");
        text(a, R.id.ed_carid_release, card);
        text(a, R.id.ed_phone_release, "13800138000");
        text(a, R.id.ed_inputitem_release, "幸福路12号");
        text(a, R.id.ed_gettitle_release, title);
        text(a, R.id.ed_description_release, description);
        text(a, R.id.tv_cityname_release, "城关镇");
        if (money != null) {
            check(a, R.id.rb_get_money, true);
            text(a, R.id.ed_get_money, money);
        }
        if (materials != null) {
            check(a, R.id.rb_get_Materials, true);
            text(a, R.id.ed_get_Materials, materials);
        }
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void check(Activity a, int id, boolean on) {
        android.widget.CheckBox box = a.findViewById(id);
        // Clicks only when the state differs, so calling it twice with the same value changes
        // nothing.
        if (box.isChecked() != on) box.performClick();
    }

    private static String label(LinearLayout row, int i) {
        // Reads the status text each photo view shows under its picture.
        return ((CustomShowPic) row.getChildAt(i)).getTv_msg_csp().getText().toString();
    }

    private static void tapCell(GridView grid, int position) {
        // Idling lets the grid lay out its children first. getChildAt takes an index among the
        // visible children, so the adapter position is offset by the first visible one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    /** The user allows the permission the screen just asked for. */
    private static void grant(Activity a) {
        var request = shadowOf(a).getLastRequestedPermission();
        // Grants at the application level first, so later permission checks pass, and then
        // delivers the result the system dialog would send.
        shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** A picture the device already holds: its file and its media store row. */
    private static void hostPicture(String name, int w, int h) throws Exception {
        // The public DCIM directory, where a device's camera and gallery keep pictures.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        writePicture(file, w, h);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // Only the path and the time taken are set; orientation stays null.
        row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** A picture file as the host's camera or gallery writes it. */
    private static void writePicture(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Draws one red pixel per column along the diagonal. At 1200 by 900, column 400 lands on
        // row 300 (400 × 900 / 1200).
        for (int x = 0; x < w; x++) image.setRGB(x, x * h / w, 0xff0000);
        // ImageIO.write returns false when no JPEG writer is available, so this fails rather than
        // leaving no file.
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        // Enabling output turns the request into a POST carrying the form body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // Reads the whole response body and closes the stream; a status of 400 or above makes
            // getInputStream throw.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
