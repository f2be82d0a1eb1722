/*
 * Preview screen for a picture about to be sent in chat. initView checks the path and reads only
 * the image bounds. It then picks a power-of-two sample size so the decoded preview stays near
 * PREVIEW_EDGE, and labels the original-picture box with the file size. onClick returns the path
 * and the box state, or cancels.
 */
package com.jw.im.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.tencent.qcloud.presentation.R;

import java.io.File;

/**
 * Shows a picture before it is sent in a chat. In: "path". Send returns RESULT_OK with "path" and
 * "isOri" (send the original picture, uncompressed); cancel returns RESULT_CANCELED.
 */
public class ImagePreviewActivity extends BaseActivity {
    /** Longest edge the preview is decoded to, in px. */
    private static final int PREVIEW_EDGE = 1280;

    private String path;
    private CheckBox originalBox;

    @Override
    protected int setContentById() {
        return R.layout.activity_chat_image_preview;
    }

    @Override
    protected void initView() {
        path = getIntent().getStringExtra("path");
        // Without a file there is nothing to preview, so the screen closes without setting a
        // result, which the caller receives as RESULT_CANCELED.
        if (path == null || !new File(path).isFile()) {
            finish();
            return;
        }
        ImageView image = (ImageView) viewUtils.getView(R.id.image);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
        // loaded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while a further halving would still leave either edge at or above
        // 1280. Example: for 4000x3000, 4000/2=2000 sets sample to 2. Then 4000/4=1000 and
        // 3000/4=750 are both below 1280, so the preview decodes at 2000x1500.
        while (options.outWidth / (sample * 2) >= PREVIEW_EDGE || options.outHeight / (sample * 2) >= PREVIEW_EDGE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        image.setImageBitmap(BitmapFactory.decodeFile(path, options));
        originalBox = (CheckBox) viewUtils.getView(R.id.isOri);
        // Shows the size of the file on disk, formatted for the device locale, next to the
        // checkbox.
        originalBox.setText("原图(" + Formatter.formatFileSize(this, new File(path).length()) + ")");
        viewUtils.setOnClickListener(R.id.btn_send, this);
        viewUtils.setOnClickListener(R.id.btn_cancel, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            Intent result = new Intent();
            result.putExtra("path", path);
            result.putExtra("isOri", originalBox.isChecked());
            setResult(RESULT_OK, result);
            finish();
        } else if (v.getId() == R.id.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
