/*
 * Lets the user pick images from the device's photo library and returns them compressed to the
 * caller. initData scans MediaStore for JPEG and PNG entries on a background thread, groups them
 * by parent folder into dirList, and remembers the folder with the most image files. It then sends
 * a message to ImageHandler, which on the main thread fills the grid with that folder and builds
 * the folder popup. Choosing a folder calls onDirSelected to refill the grid. Picks live in the
 * static ImageGridAdapter.selectedImages, which the done button checks against a limit of six
 * before compressing and finishing.
 */
package com.alnolin.commonbase.imageloader;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CommonUtils;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.bean.ImageFolder;
import com.alnolin.commonbase.support.ImageCompressor;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.ralrolor.projectframe.util.PathUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ImageListActivity extends BaseActivity implements DirPopupWindow.DirSelectListener, View.OnClickListener {
    /**
     * Shown before the scan starts and dismissed by ImageHandler when the scan's message arrives.
     */
    private ProgressDialog progressDialog;
    private ImageHandler handler = new ImageHandler(this);
    /**
     * Folder holding the most image files seen by the scan, with maxCount as that count; it stays
     * null when no folder had any, and later tracks the folder picked in the popup.
     */
    private File currentDir;
    private int maxCount;
    private List<ImageFolder> dirList = new ArrayList<>();
    private List<String> imageNames;
    private ImageGridAdapter adapter;
    /**
     * Folder paths already grouped during the scan, so each folder is counted once; set to null
     * when the scan ends.
     */
    private HashSet<String> selectedPaths = new HashSet<>();
    private int screenHeight;
    private GridView gridView;
    private RelativeLayout bottomLayout;
    private TextView dirText, countText;
    private DirPopupWindow dirPopup;
    private List<String> selectedList = new LinkedList<>();
    /**
     * Read from the intent extra "intent_string", 0 if absent, and counted against the six-image
     * limit in onClick.
     */
    private int maxSelect;
    int totalCount = 0;


    @Override
    protected int setContentById() {
        return R.layout.activity_list_image;
    }


    /**
     * Sets the whole window's alpha to 0.3 while the folder popup is open and back to 1.0 when it
     * closes.
     */
    private void setWindowDim(boolean lightOff) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float alpha = 1.0f;
        if (lightOff) {
            alpha = 0.3f;
        }
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void initData() {
        // Without mounted storage no scan runs and no message is sent, so dirPopup stays null and
        // the bottom bar does nothing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(this, null, "正在加载...");
            new Thread(() -> {
                Uri mImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = ImageListActivity.this.getContentResolver();
                // Only JPEG and PNG rows are returned, ordered by date_modified ascending, so a
                // folder's first image is the first of its rows in that order.
                Cursor cursor = contentResolver.query(mImgUri, null, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, "date_modified");
                Log.e("TAG", cursor.getCount() + "");
                String firstImage = null;
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    Log.e("TAG", path);

                    if (firstImage == null) {
                        firstImage = path;
                    }
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();

                    // 跳过应用自身目录和已统计过的目录
                    if (dirPath.contains(PathUtils.getAppFolder()) || ImageListActivity.this.selectedPaths.contains(dirPath)) {
                        continue;
                    }
                    // Marking the folder here makes later rows from the same folder skip at the
                    // check above.
                    ImageListActivity.this.selectedPaths.add(dirPath);
                    ImageFolder imageBean2 = new ImageFolder();
                    imageBean2.setDir(dirPath);
                    imageBean2.setFirstImagePath(path);
                    // The count comes from the files on disk, not from the cursor rows, and the
                    // suffix test is case-sensitive, so a name ending in .JPG is not counted.
                    String[] images = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
                        }
                    });
                    // A folder that can't be listed (deleted since it was indexed) is left out.
                    if (images == null) {
                        continue;
                    }
                    int picSize = images.length;
                    ImageListActivity.this.totalCount += picSize;
                    imageBean2.setCount(picSize);
                    ImageListActivity.this.dirList.add(imageBean2);
                    // Strictly greater, so on a tie the earlier folder stays; e.g. folders of 12,
                    // 12 and 30 images end with the third, and a folder with 0 matching files
                    // never becomes currentDir.
                    if (picSize > ImageListActivity.this.maxCount) {
                        ImageListActivity.this.maxCount = picSize;
                        ImageListActivity.this.currentDir = parentFile;
                    }

                }
                cursor.close();

                ImageListActivity.this.selectedPaths = null;
                // ImageHandler ignores the message code; the fields written above are read on the
                // main thread after this send.
                ImageListActivity.this.handler.sendEmptyMessage(272);
            }).start();
        }

        // These run right after the thread starts, whether or not storage is mounted, and need
        // bottomLayout already found by initView.
        bottomLayout.setOnClickListener(this);
        findViewById(R.id.ibtn_title_finish).setOnClickListener(this);
        findViewById(R.id.tv_title_over).setOnClickListener(this);
    }

    @Override
    public void initView() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        maxSelect = getIntent().getIntExtra("intent_string", 0);

        gridView = (GridView) findViewById(R.id.id_gridView);
        dirText = (TextView) findViewById(R.id.id_choose_dir);
        countText = (TextView) findViewById(R.id.id_total_count);
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_bottom_ly) {
            // The folder list exists only once a scan has finished.
            if (dirPopup == null) {
                return;
            }
            // The popup drops down below the bottom bar and the window alpha stays lowered until
            // its dismiss listener restores it.
            dirPopup.setAnimationStyle(R.style.PopUpWindowTheme);
            dirPopup.showAsDropDown(bottomLayout, 0, 0);
            setWindowDim(true);
        } else if (id == R.id.ibtn_title_finish) {
            onBackPressed();
        } else if (id == R.id.tv_title_over) {
            if (ImageGridAdapter.selectedImages.size() == 0) {
                toast("请选择需要上传的图片");
                return;
            }

            // 最多可上传6张图片
            int canSelectSize = 6 - maxSelect;
            if (ImageGridAdapter.selectedImages.size() + maxSelect > 6) {
                toast("你最多只能上传" + canSelectSize + "张图片");
                return;
            }
            selectedList = ImageGridAdapter.selectedImages;
            ImageCompressor imageCompressor = new ImageCompressor();
            // The compressed list is returned under "intent_bean" with RESULT_OK, and the static
            // picks are cleared before finishing so the next launch starts empty.
            imageCompressor.compress(ImageListActivity.this, selectedList, list -> {
                Intent data = new Intent();
                data.putExtra("intent_bean", list);
                setResult(RESULT_OK, data);
                ImageGridAdapter.selectedImages.clear();
                finish();
            });
        }
    }

    /**
     * selectedImages is static on ImageGridAdapter, so leaving by the title button or the back key
     * clears it. Otherwise old picks would carry into the next launch.
     */
    @Override
    public void onBackPressed() {
        ImageGridAdapter.selectedImages.clear();
        super.onBackPressed();
    }

    @Override
    public void onDirSelected(ImageFolder dir) {
        // The grid is rebuilt from a fresh listing of the folder, while the count text shows the
        // count stored at scan time, so the two can differ if the folder changed since.
        currentDir = new File(dir.getDir());
        // Filters by extension, as the handler's first listing does.
        imageNames = Arrays.asList(currentDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
            }
        }));

        adapter = new ImageGridAdapter(this, imageNames, R.layout.item_image_grid, currentDir.getAbsolutePath());
        gridView.setAdapter(adapter);
        countText.setText(dir.getCount() + "张");
        String dirName = dir.getName();
        dirText.setText(dirName);
        // Dismissing runs the listener set in ImageHandler, which restores the window alpha.
        dirPopup.dismiss();
    }


    /**
     * Holds the activity weakly, so a message arriving after the activity is gone is dropped
     * instead of touching it.
     */
    private static class ImageHandler extends Handler {

        private WeakReference<ImageListActivity> activityRef;

        public ImageHandler(ImageListActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            ImageListActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressDialog.dismiss();
                // currentDir is null when the scan kept no folder with images; the grid then stays
                // empty, but the popup is still built below.
                if (activity.currentDir == null) {
                    Toast.makeText(activity.getApplicationContext(), "图库暂无图片", Toast.LENGTH_SHORT).show();
                } else {
                    activity.imageNames = Arrays.asList(activity.currentDir.list(
                            (dir, filename) -> filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")));
                    activity.adapter = new ImageGridAdapter(activity, activity.imageNames,
                            R.layout.item_image_grid, activity.currentDir.getAbsolutePath());

                    activity.gridView.setAdapter(activity.adapter);
                    String absolutePath = activity.currentDir.getAbsolutePath();
                    // Keeps the last path segment with its leading slash; e.g.
                    // /storage/emulated/0/DCIM/Camera gives /Camera.
                    String lastIndexOf = absolutePath.substring(absolutePath.lastIndexOf("/"), absolutePath.length());
                    activity.dirText.setText(lastIndexOf);
                    activity.countText.setText(activity.imageNames.size() + "张");
                }
                int mWidth, mHeight;
                final int dirh = 81;
                // With fewer than 5 folders, the height is 81 per row passed through CommonUtils.dpToPx. With 5
                // or more, it is 70% of screen height, e.g. 2000 px gives 1400. -1 is
                // MATCH_PARENT.
                if (activity.dirList.size() < 5) {
                    mWidth = -1;
                    mHeight = CommonUtils.dpToPx(activity, dirh * activity.dirList.size());
                } else {
                    mWidth = -1;
                    mHeight = (int) (activity.screenHeight * 0.7);
                }

                // Built anew on each message; it shows dirList itself, so row positions match
                // dirList indexes.
                activity.dirPopup = new DirPopupWindow(
                        mWidth, mHeight, activity.dirList, LayoutInflater.from(
                        activity.getApplicationContext()).inflate(R.layout.layout_list_dir, null));

                activity.dirPopup.setItemListener(dir -> {
                });

                activity.dirPopup.setItemListener(activity);
                // Pairs with onClick's setWindowDim(true): any dismissal, including the one in
                // onDirSelected, brings the alpha back to 1.0.
                activity.dirPopup.setOnDismissListener(() -> activity.setWindowDim(false));
            }
        }
    }
}
