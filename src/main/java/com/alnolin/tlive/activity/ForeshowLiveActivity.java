/*
 * Screen for an upcoming live broadcast: it reads the file id, title, cover and time from the
 * launching intent, shows the cover at a 16:9 size with the time and title, and offers sharing
 * from the nav bar. initView must fill the fields before initData uses them. Sharing builds a link
 * from the file id and the stored user id, and its popup action asks the server for a poster
 * image. The image comes back as Base64 and is decoded to a bitmap, shown in a dialog, and on a
 * button press saved as a PNG and announced to the media scanner.
 */
package com.alnolin.tlive.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.util.Base64;
import app.text.TextBuilder;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.tlive.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ForeshowLiveActivity extends BaseActivity{
    private CommonNavBar navBar;
    private String mFileId = "";
    private ImageView imageView;
    private String time;
    private String mTitle = "";
    private String cover;


    /**
     * Flag 0 is Base64.DEFAULT. BitmapFactory returns null when the decoded bytes are not an
     * image, and the share code checks for that null before saving.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, 0);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
    @Override
    protected void initData() {
        // Uses the cover, time and title read from the intent in initView.
        ImageLoader.loadLiveBackground(this, cover, imageView);
        viewUtils.setText(R.id.timeTv,time);
        viewUtils.setText(R.id.contentTv,mTitle);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        // A missing extra yields null, which replaces the empty-string defaults.
        mFileId = getIntent().getStringExtra("file_id");
        mTitle = getIntent().getStringExtra("room_title");
        cover = getIntent().getStringExtra("cover_pic");
        time = getIntent().getStringExtra("intent_string");

        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setWhiteBarWithRightIcon(R.drawable.icon_advice_share, "直播预告详情");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavBarButton which) {
                if (which == CommonNavBar.NavBarButton.LEFT_FIRST) {
                    ForeshowLiveActivity.this.finish();
                } else if (which == CommonNavBar.NavBarButton.RIGHT_FIRST) {
                    // The link ends in the file id followed by a fuid query of the logged-in
                    // user's id; the same link goes to the share popup and to the poster request.
                    final String url = TextBuilder.create("https://share.example/#/live/").append(mFileId).append("?fuid=").append(LoginManager.getInstance().getPref("user_id")).toString();
                    ShareManager.getInstance().showSharePopup(ForeshowLiveActivity.this, true, true, "活力健身", mTitle, cover, url, new ShareManager.ShareCallback() {
                        @Override
                        public void onAction() {
                            // The loading indicator is closed inside the result callback before
                            // the code is checked, so it closes on both success and failure.
                            showLoding();
                            ApiClient.getInstance().getVideoSpreadImage("videoSpreadImage", mTitle, cover, url, result -> {
                                ApiClient.getInstance().handleResult(result, code -> {
                                    closeLoding();
                                    if (code == ResultCode.SUCCESS) {
                                        // The poster arrives as a Base64 string under the "image"
                                        // key of the result map.
                                        final Bitmap bitmap = base64ToBitmap(MapUtils.getString(result.getResultMap(), "image"));
                                        Log.e("Debug-E", TextBuilder.create("bitmap:  ").append(bitmap == null).toString());
                                        DialogHelper.getInstance().showImageDialog(ForeshowLiveActivity.this, "", false, bitmap, new DialogHelper.DialogListener() {
                                            @Override
                                            public void onButtonClick(DialogHelper.ButtonAction action) {
                                                // The save is skipped when the server data did not
                                                // decode to a bitmap.
                                                if (bitmap != null) {
                                                    saveBitmap(bitmap);
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtils.show(code);
                                    }
                                });

                            });
                        }
                    });
                }
            }
        });
        imageView = (ImageView) viewUtils.getView(R.id.image);
        // Full screen width, with the height at 0.5625 of it (16:9); for example, 1080 px wide
        // gives 1080 × 0.5625 = 607.5, cast to 607 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (getResources().getDisplayMetrics().widthPixels * 0.5625F));
        imageView.setLayoutParams(params);

    }
    /**
     * 保存bitmap图片本地
     *
     * @param bitmap
     */
    public void saveBitmap(Bitmap bitmap) {
        Log.e("Debug-E", "保存图片");
        // Every save uses the same file name, so deleting first leaves only the latest poster on
        // disk.
        File f = new File(com.ralrolor.projectframe.util.FileUtils.getSaveFilePath("Screenshot"), "live_poster.png");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();
            // The broadcast asks the media scanner to index the new file so that gallery apps can
            // find it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
            sendBroadcast(intent);
            toast("图片已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected int setContentById() {
        return R.layout.activity_foreshow_live;
    }
}
