/*
 * Renders a group invite card with a QR code for the chatroom share link and lets the user save
 * the card as a PNG. initView reads the chatroom id, group name and cover URL passed by
 * GroupProfileActivity and enables the drawing cache on the card view. initData waits 500 ms, then
 * encodes the link on a worker thread, trims the white margin around the code and hands the bitmap
 * to the main-thread handler, which closes the loader and sets the image. The nav bar's right
 * button snapshots the card from that drawing cache and writes it to storage.
 */
package com.jw.im.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.tencent.qcloud.presentation.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 功能描述：群二维码页面
 */

public class GroupQRCodeActivity extends BaseActivity {
    private CommonNavBar navBar;
    private String chatroomId;
    private String groupName;
    private String coverUrl;
    /**
     * First set from the image view's measured size, then overwritten on the worker thread with
     * the trimmed QR size.
     */
    private int qrWidth, qrHeight;
    public View inviteView;
    public ImageView qrCodeView;

    @Override
    protected int setContentById() {
        return R.layout.activity_group_qrcode;
    }


    @Override
    protected void initData() {
        showLoding();
        // The delay gives qrCodeView time to be laid out, since its measured width and height are
        // 0 before measurement.
        handler.postDelayed(() -> {
            String qrTimTime = "https://share.example/#/circle/chatroom/"+chatroomId+"?fuid="+ LoginManager.getInstance().getPref("user_id");
            // Encoding and pixel filling run off the main thread; results reach the views only
            // through handler messages.
            new Thread(() -> {
                try {
                    qrWidth = qrCodeView.getMeasuredWidth();
                    qrHeight = qrCodeView.getMeasuredHeight();

                    Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//二维码编码格式

                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//二维码容错级别

                    hints.put(EncodeHintType.MARGIN, 1);//设置二维码边框
                    // Encodes the share link at the view's measured size; the writer pads the code
                    // with white margin, which the steps below cut away.
                    BitMatrix bitMatrix = new QRCodeWriter().encode(qrTimTime, BarcodeFormat.QR_CODE, qrWidth, qrHeight);
                    // The rectangle is {left, top, width, height} of the set bits. Example: for a
                    // 600×600 matrix with rec {40, 40, 520, 520}, the copy is 521×521 and its bit
                    // (0,0) comes from source (40,40).
                    int[] rec = bitMatrix.getEnclosingRectangle();
                    int resWidth = rec[2] + 1;
                    int resHeight = rec[3] + 1;
                    BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
                    resMatrix.clear();
                    for (int i = 0; i < resWidth; i++) {
                        for (int j = 0; j < resHeight; j++) {
                            if (bitMatrix.get(i + rec[0], j + rec[1])) {
                                resMatrix.set(i, j);
                            }
                        }
                    }
                    // From here the fields hold the trimmed size, so the bitmap has one pixel per
                    // matrix bit.
                    qrWidth = resMatrix.getWidth();
                    qrHeight = resMatrix.getHeight();

                    // Row-major pixels: set bits become opaque black and the rest opaque white,
                    // and the index y * qrWidth + x matches the stride passed to setPixels.
                    int[] pixels = new int[qrWidth * qrHeight];
                    for (int y = 0; y < qrHeight; y++) {
                        for (int x = 0; x < qrWidth; x++) {
                            if (resMatrix.get(x, y)) {
                                pixels[y * qrWidth + x] = 0xff000000;
                            } else {
                                pixels[y * qrWidth + x] = 0xffffffff;
                            }

                        }
                    }
                    Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
                            Bitmap.Config.ARGB_8888);

                    bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
                    Message msg = Message.obtain();
                    msg.obj = bitmap;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }).start();
        }, 500);

    }

    @Override
    protected void initView() {
        // Extras as sent by GroupProfileActivity: the group name arrives under "intent_int" and
        // the cover URL under "intent_bean".
        chatroomId = getIntent().getStringExtra("intent_string");
        groupName = getIntent().getStringExtra("intent_int");
        coverUrl = getIntent().getStringExtra("intent_bean");
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setWhiteBarWithIcons(R.drawable.select_common_return_black, R.drawable.icon_status_del,"群二维码名片");
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                finish();
            }else if (button == CommonNavBar.NavBarButton.RIGHT_FIRST){
                // Saving snapshots inviteView from its drawing cache; if the cache is null nothing
                // is written and only a log line is emitted.
                DialogHelper.getInstance().showMessageDialog(GroupQRCodeActivity.this, "是否保存图片？", "取消", "保存", action -> {
                    if(action == DialogHelper.ButtonAction.RIGHT) {
                        Bitmap bitmap = inviteView.getDrawingCache();
                        if (bitmap != null) {
                            Log.d("Debug-D", "保存图片");
                            // The file name is fixed, so an earlier save is deleted and replaced.
                            File f = new File(com.ralrolor.projectframe.util.FileUtils.getSaveFilePath("Screenshot"), "group_qrcode.png");
                            if (f.exists()) {
                                f.delete();
                            }
                            try {
                                FileOutputStream out = new FileOutputStream(f);
                                // PNG is lossless, so the quality value 90 has no effect on the
                                // output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.flush();
                                out.close();
                                //刷新相册
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File(f.getPath())));
                                sendBroadcast(intent);
                                toast("图片已经保存");
                            } catch (FileNotFoundException e) {
                                // Write failures are only printed; no toast is shown.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("Debug-D", "bitmap空");
                        }
                    }
                });
            }
        });

        viewUtils.setText(R.id.groupName,groupName);
        ImageLoader.loadHeadImage(this, coverUrl, (ImageView) viewUtils.getView(R.id.headIcon));

        qrCodeView = (ImageView) viewUtils.getView(R.id.QrCodeIv);
        inviteView = viewUtils.getView(R.id.inviteView);

        // Without this, getDrawingCache in the save action would not return a snapshot of the
        // card.
        inviteView.setDrawingCacheEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Built on the main thread with the no-argument constructor, so messages run on that thread's
     * looper and the worker's result can touch views; what 1 carries the bitmap in obj, what 0
     * signals failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    closeLoding();
                    break;
                case 1:
                    closeLoding();
                    qrCodeView.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }
    };

}
