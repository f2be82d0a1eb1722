package com.ralrolor.projectframe.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolor.projectframe.FrameTypes;
import com.ralrolor.projectframe.R;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.FileUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.io.File;

/**
 * Base screen. onCreate runs setContentViewBefore(), inflates setContentById(), sets it as
 * content, wraps it in viewUtils, then setContentViewAfter(), initView(), initData().
 * While alive the screen receives app events (ProjectContext.post) in onDateReceiver.
 * Photos: systemPhoto() answers with request code 65281 (picked Uri in the data), cameraPhoto()
 * with 65282 (image at photoUri); cropImageUri() writes the crop to cropPath.
 */
public abstract class ProjectActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_PICK = 65281;
    private static final int REQUEST_CAMERA = 65282;

    public CommonViewHolder viewUtils;
    /** Where the camera writes its picture. */
    protected Uri photoUri;
    /** Where cropImageUri writes the cropped picture. */
    protected String cropPath;

    protected abstract int setContentById();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBefore();
        View root = getLayoutInflater().inflate(setContentById(), (ViewGroup) findViewById(android.R.id.content), false);
        setContentView(root);
        viewUtils = CommonViewHolder.wrap(this, root);
        setContentViewAfter();
        ProjectContext.register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        ProjectContext.unregister(this);
        super.onDestroy();
    }

    protected void setContentViewBefore() {
    }

    protected void setContentViewAfter() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * App event from ProjectContext.post.
     */
    public void onDateReceiver(ApiResult result) {
    }

    /**
     * Called by child fragments to tell the screen something changed.
     */
    public void notifyActivity() {
    }

    /**
     * Opens the gallery; the picked image comes back under 65281.
     */
    public void systemPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    /**
     * Opens the camera writing into a new file at photoUri; the result comes back under 65282.
     * Failures (no storage, no camera) go to callback.
     */
    public void cameraPhoto(FrameTypes.PhotoCallback callback) {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                callback.onError(new Exception(getString(R.string.SDError)));
                return;
            }
            File file = FileUtils.createTempFile("camera");
            if (file == null) {
                callback.onError(new Exception(getString(R.string.SDError)));
                return;
            }
            // A plain file Uri; no content provider.
            photoUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            callback.onError(new Exception(getString(R.string.OpenCameraError), e));
        }
    }

    /**
     * Starts the system crop of src at the aspect aspectX:aspectY, scaled to outputX x outputY,
     * into a new file whose path is cropPath; the result comes back under requestCode.
     */
    protected void cropImageUri(Uri src, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        File file = FileUtils.createTempFile("crop");
        cropPath = file == null ? null : file.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // no crop screen on this device: nothing comes back
            cropPath = null;
        }
    }

    /**
     * Deletes the crop and camera files once they have been used.
     */
    protected void delFile() {
        if (cropPath != null) {
            FileUtils.deleteFile(new File(cropPath));
        }
        if (photoUri != null && "file".equals(photoUri.getScheme()) && photoUri.getPath() != null) {
            FileUtils.deleteFile(new File(photoUri.getPath()));
        }
    }
}
