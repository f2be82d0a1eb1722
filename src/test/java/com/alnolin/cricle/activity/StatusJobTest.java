/*
 * Runs the status screens against the test backend, with FileImageDecoderShadow in place for the
 * whole class. One test publishes text with an album photo and checks both the stored article and
 * the bytes served for its image key. Another test checks that the album picker counts only
 * existing image files from the media index and clears its static selection on back, and the last
 * one posts a comment and then a complaint. article pulls a user's articles through ApiClient and
 * matches them by content. openAlbum turns a tap on the add tile into the picker intent, which the
 * first two tests reuse. MediaIndex answers every query on the media store authority with the
 * paths the test adds.
 */
package com.alnolin.cricle.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.imageloader.ImageGridAdapter;
import com.alnolin.commonbase.imageloader.ImageListActivity;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.cricle.R;
import com.alnolin.live.LiveTests;
import com.cyrenex.app.FileImageDecoderShadow;
import com.cyrenex.app.TestBackend;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a status; commenting on and complaining about one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class StatusJobTest {

    /** The newest article of user whose content is content, or null. */
    private static Map<String, Object> article(String user, String content) throws Exception {
        // A one-slot array lets the callback lambda store the result; the next lines wait until it
        // is filled.
        ApiResult[] out = {null};
        // Uses the current login token, so a login must already have run.
        ApiClient.getInstance().getArticles("getArticles", LoginManager.getInstance().getToken(), user, 10, r -> out[0] = r);
        TestBackend.idleUntil(() -> out[0] != null);
        for (Object row : MapUtils.getList(out[0].getResultMap(), "articles")) {
            // Content must match exactly, and the first match in the returned order is the one
            // returned.
            if (content.equals(MapUtils.getString((Map) row, "content"))) {
                return (Map<String, Object>) row;
            }
        }
        return null;
    }

    /** Taps the publish screen's add tile and chooses the album: the picker's intent. */
    private static Intent openAlbum(PublishStatusActivity publish) {
        GridView grid = publish.findViewById(R.id.imageGv);
        // The grid has no children until it is laid out; populateItems builds them from the
        // adapter so that child 0 exists.
        shadowOf(grid).populateItems();
        // Child 0 is the add tile while nothing has been picked.
        grid.getChildAt(0).findViewById(R.id.SelectImage_IV).performClick();
        // Item 0 of the choice dialog starts the picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // getNextStartedActivity also removes the intent, so each openAlbum call uses up one
        // start.
        return shadowOf(publish).getNextStartedActivity();
    }

    @Test
    public void publishAStatus() throws Exception {
        LiveTests.login("13800000001");
        PublishStatusActivity publish = Robolectric.buildActivity(PublishStatusActivity.class).setup().visible().get();
        // With neither text nor picture, publishing only shows a toast.
        publish.findViewById(com.alnolin.commonbase.R.id.NavBar_RightText).performClick();
        assertEquals("请输入内容或选择图片", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.contentEt)).setText("今天跑了五公里");

        // a photo from the album: it goes to object storage and the status carries its key
        File photo = File.createTempFile("run", ".jpeg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The image is 64 by 36 pixels, stored as PNG bytes in a .jpeg-named file; the 64 is
            // what pic_width must report.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent album = openAlbum(publish);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // The result must be delivered against the intent openAlbum returned so the request code
        // matches; the list holds the one chosen path.
        shadowOf(publish).receiveResult(album, PublishStatusActivity.RESULT_OK, new Intent().putExtra("intent_bean", picked));

        publish.findViewById(com.alnolin.commonbase.R.id.NavBar_RightText).performClick();
        // The upload and the post are asynchronous, and the activity finishing marks that both are
        // done.
        TestBackend.idleUntil(publish::isFinishing);
        assertEquals(PublishStatusActivity.RESULT_OK, shadowOf(publish).getResultCode());
        Map<String, Object> status = article("1", "今天跑了五公里");
        // String.valueOf renders the one-key list as, for example, [pic/17.jpeg], a numeric name
        // under pic/.
        assertTrue(String.valueOf(status.get("pics")).matches("\\[pic/\\d+\\.jpeg]"));
        assertEquals("64", String.valueOf(status.get("pic_width")));
        // another phone fetches the photo from the address the app builds
        String key = String.valueOf(status.get("pics")).replaceAll("[\\[\\]]", "");
        // The bytes served at the full URL must equal the file written, so the upload is
        // byte-for-byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), TestBackend.fetch(ImageLoader.toFullUrl(key)));
    }

    /** The phone's media index as the album picker reads it: one _data row per path in rows. */
    public static class MediaIndex extends ContentProvider {
        /**
         * The test fills this list before the picker queries; each path becomes one row.
         */
        final List<String> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String row : rows) {
                cursor.addRow(new Object[]{row});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theAlbumShowsOnlyImagesAndForgetsPicksOnBack() throws Exception {
        LiveTests.login("13800000001");
        PublishStatusActivity publish = Robolectric.buildActivity(PublishStatusActivity.class).setup().visible().get();
        Intent album = openAlbum(publish);

        // no external storage: no scan runs, and the folder bar has no list to open
        ImageListActivity noCard = Robolectric.buildActivity(ImageListActivity.class, album).setup().visible().get();
        // With no external storage, the picker only shows this toast.
        assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
        // The folder bar has no list yet, so this click only checks that nothing throws.
        noCard.findViewById(com.alnolin.commonbase.R.id.id_bottom_ly).performClick();

        // a folder with two photos and a note, and an index row left from a folder since deleted
        File folder = Files.createTempDirectory("album").toFile();
        // The folder holds three files, and only the two images may be counted.
        for (String name : new String[]{"a.jpg", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Files.write(new File(folder, "notes.txt").toPath(), "5km".getBytes());
        // Registering under MediaStore.AUTHORITY routes the picker's media store queries to this
        // provider.
        MediaIndex index = Robolectric.buildContentProvider(MediaIndex.class).create(MediaStore.AUTHORITY).get();
        // A path in a folder that was never created, so the index has three rows but only two
        // existing files.
        index.rows.add(new File(folder.getParentFile(), "deleted/old.jpg").getPath());
        index.rows.add(new File(folder, "a.jpg").getPath());
        index.rows.add(new File(folder, "b.png").getPath());
        // Mounted storage lets the second picker run its scan.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ImageListActivity picker = Robolectric.buildActivity(ImageListActivity.class, album).setup().visible().get();
        TextView count = picker.findViewById(com.alnolin.commonbase.R.id.id_total_count);
        // The scan runs off the main thread, so the total label is polled until it reads 2 with
        // its unit.
        TestBackend.idleUntil(() -> "2张".contentEquals(count.getText()));
        GridView images = picker.findViewById(com.alnolin.commonbase.R.id.id_gridView);
        assertEquals(2, images.getCount());
        shadowOf(images).populateItems();
        // Clicking the first image adds it to the static selectedImages list.
        images.getChildAt(0).findViewById(com.alnolin.commonbase.R.id.id_item_image).performClick();
        assertEquals(1, ImageGridAdapter.selectedImages.size());
        // selectedImages is static and would otherwise carry into the next picker, so back must
        // empty it.
        picker.onBackPressed();
        assertTrue(ImageGridAdapter.selectedImages.isEmpty());
    }

    @Test
    public void commentOnAndComplainAboutAStatus() throws Exception {
        LiveTests.login("13800000003");
        // The intent_int extra is put as the string "0", so it arrives as a String extra, not an
        // int.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("intent_string", "1").putExtra("intent_int", "0");
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, open).setup().visible().get();
        // Tapping the input row opens a dialog that holds the message field.
        detail.findViewById(R.id.inputTV).performClick();
        EditText input = ShadowDialog.getLatestDialog().findViewById(com.alnolin.commonbase.R.id.et_input_message);
        input.setText("跟上了，出了一身汗");
        // Only a key-down Enter is dispatched, and it sends the comment.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The comment appears on the detail screen once the backend accepts it.
        LiveTests.waitText(detail.getWindow().getDecorView(), "跟上了，出了一身汗");

        StateComplainActivity complain = Robolectric.buildActivity(StateComplainActivity.class,
                new Intent().putExtra("intent_string", "1")).setup().get();
        complain.findViewById(R.id.submitTv).performClick();
        // Submitting with no reason chosen only shows a toast.
        assertEquals("请选择投诉内容", ShadowToast.getTextOfLatestToast());
        RadioGroup reasons = complain.findViewById(R.id.radioGroup);
        ((RadioButton) reasons.getChildAt(1)).setChecked(true);
        complain.findViewById(R.id.submitTv).performClick();
        // The complaint is sent asynchronously, and finishing marks the reply.
        TestBackend.idleUntil(complain::isFinishing);
        assertEquals("已投诉", ShadowToast.getTextOfLatestToast());
    }
}
