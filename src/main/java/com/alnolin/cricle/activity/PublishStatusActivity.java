package com.alnolin.cricle.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.bean.PublishImage;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.cricle.R;
import com.alnolin.cricle.adapter.PublishSelectImageAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishing a status: text and up to 6 pictures (album or camera). The pictures go to object
 * storage first, then the status is sent with their keys; success returns RESULT_OK.
 */
public class PublishStatusActivity extends BaseActivity {
    /** Request codes used by PublishSelectImageAdapter. */
    private static final int REQUEST_ALBUM = 0x1111;
    private static final int REQUEST_CAMERA = 0xFF02;
    private static final int REQUEST_PREVIEW = 0x111;

    private EditText contentEt;
    private PublishSelectImageAdapter adapter;
    private String cameraPath;

    @Override
    protected int setContentById() {
        return R.layout.activity_publish_status;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setWhiteBarWithTexts("发布", "发布动态");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                onBackPressed();
            } else if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                publish();
            }
        });
        contentEt = (EditText) viewUtils.getView(R.id.contentEt);
        adapter = new PublishSelectImageAdapter(this, changed -> {
        });
        ((GridView) viewUtils.getView(R.id.imageGv)).setAdapter(adapter);
    }

    /** Where the camera writes the next photo. */
    public Uri createCameraUri() {
        File file = FileUtils.createTempFile("status");
        cameraPath = file == null ? null : file.getAbsolutePath();
        return file == null ? null : Uri.fromFile(file);
    }

    private List<PublishImage> images() {
        List<PublishImage> list = new ArrayList<>();
        for (Object item : adapter.getAllData()) {
            PublishImage image = (PublishImage) item;
            if (!image.isAddBtn()) {
                list.add(image);
            }
        }
        return list;
    }

    private void addImages(List<String> paths) {
        List<PublishImage> list = images();
        for (String path : paths) {
            PublishImage image = new PublishImage();
            image.setPicture(path);
            list.add(image);
        }
        adapter.setItems(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ALBUM && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra("intent_bean");
            if (paths != null) {
                addImages(paths);
            }
        } else if (requestCode == REQUEST_CAMERA && cameraPath != null && new File(cameraPath).length() > 0) {
            List<String> one = new ArrayList<>();
            one.add(cameraPath);
            addImages(one);
        } else if (requestCode == REQUEST_PREVIEW && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<PublishImage> kept = (ArrayList<PublishImage>) data.getSerializableExtra("intent_bean");
            if (kept != null) {
                adapter.setItems(kept);
            }
        }
    }

    private void publish() {
        final String content = contentEt.getText().toString().trim();
        final List<PublishImage> images = images();
        if (TextUtils.isEmpty(content) && images.isEmpty()) {
            toast("请输入内容或选择图片");
            return;
        }
        showLoding();
        PublishUploads uploads = new PublishUploads();
        for (PublishImage image : images) {
            uploads.add(image.getPicture(), "pic/", ".jpeg");
        }
        uploads.start(new PublishUploads.Listener() {
            @Override
            public void onUploaded(List<String> keys) {
                int width = 0;
                int height = 0;
                if (!images.isEmpty()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(images.get(0).getPicture(), options);
                    width = Math.max(options.outWidth, 0);
                    height = Math.max(options.outHeight, 0);
                }
                ApiClient.getInstance().publishArticle("publishArticle", content, TextUtils.join(",", keys), 0, "", width, height,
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
                toast("图片上传失败");
            }
        });
    }

    /** With something typed or picked, asks before leaving (PublishStatusListener). */
    @Override
    public void onBackPressed() {
        if (contentEt.getText().length() > 0 || !images().isEmpty()) {
            DialogHelper.getInstance().showMessageDialog(this, "退出后内容将不会保存，确定退出吗？", "退出", "取消",
                    new PublishStatusListener(this));
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
