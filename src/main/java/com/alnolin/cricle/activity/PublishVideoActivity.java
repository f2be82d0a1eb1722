package com.alnolin.cricle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.cricle.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Publishing a video status: the camera app records the video ("intent_boolean" true starts it at
 * once), a frame becomes the cover; video and cover go to object storage, then the status (type 1)
 * is sent. Success returns RESULT_OK.
 */
public class PublishVideoActivity extends BaseActivity {
    private static final int REQUEST_RECORD = 300;
    /** Longest recording, in seconds. */
    private static final int MAX_SECONDS = 15;

    private EditText contentEt;
    private ImageView coverIv;
    private String videoPath;
    private String coverPath;
    private int coverWidth;
    private int coverHeight;

    @Override
    protected int setContentById() {
        return R.layout.activity_publish_video;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setWhiteBarWithTexts("发布", "发布视频");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            } else if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                publish();
            }
        });
        contentEt = (EditText) viewUtils.getView(R.id.contentEt);
        coverIv = (ImageView) viewUtils.getView(R.id.coverIv);
    }

    @Override
    protected void initData() {
        if (getIntent().getBooleanExtra("intent_boolean", false)) {
            record();
        }
    }

    private void record() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File file = FileUtils.createTempFile("video", "VID_" + System.currentTimeMillis() + ".mp4");
        if (file == null || intent.resolveActivity(getPackageManager()) == null) {
            toast("无法打开相机");
            return;
        }
        videoPath = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        if (resultCode != RESULT_OK || videoPath == null || new File(videoPath).length() == 0) {
            // nothing recorded yet: nothing to publish
            if (coverPath == null) {
                finish();
            }
            return;
        }
        makeCover();
    }

    private void makeCover() {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            frame = Bitmap.createBitmap(320, 180, Bitmap.Config.RGB_565);
        }
        coverWidth = frame.getWidth();
        coverHeight = frame.getHeight();
        File file = FileUtils.createTempFile("video_cover");
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                coverPath = file.getAbsolutePath();
            } catch (IOException e) {
                coverPath = null;
            }
        }
        coverIv.setImageBitmap(frame);
        viewUtils.setVisible(R.id.playIv, true);
    }

    private void publish() {
        if (videoPath == null || coverPath == null) {
            toast("请先录制视频");
            return;
        }
        final String content = contentEt.getText().toString().trim();
        showLoding();
        new PublishUploads().add(videoPath, "video/", ".mp4").add(coverPath, "pic/", ".jpeg").start(new PublishUploads.Listener() {
            @Override
            public void onUploaded(List<String> keys) {
                ApiClient.getInstance().publishArticle("publishArticle", content, keys.get(1), 1, keys.get(0), coverWidth, coverHeight,
                        result -> ApiClient.getInstance().handleResult(result, code -> {
                            closeLoding();
                            if (code == ResultCode.SUCCESS) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.showResult(code);
                            }
                        }));
            }

            @Override
            public void onFailed(String message) {
                closeLoding();
                toast("视频上传失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.coverIv) {
            record();
        }
    }
}
