/*
 * Lets the user open one red packet and reports the outcome to the caller. Opening calls the
 * "grabRedpack" API. On success it plays a sound, opens `RedPackDetailDialog` with the returned
 * map and closes itself. A status of -1 (all taken) or -2 (expired) instead shows a notice and
 * sets `grabbed`. Through `RedPackResultCallback`, result 1 means the packet was handled and
 * result 0 means the dialog was cancelled before that. `refresh` rebinds the same dialog to
 * another packet and resets its state.
 */
package app.chat.redpack.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.message.RedPack;
import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.ToastUtils;

import java.io.IOException;

public class RedPackReceiveDialog extends Dialog {
    private RedPack redPack;
    private Context context;

    private ImageView headIcon;
    private TextView nameTv;
    private TextView hintTv;

    private TextView contentTv;
    private TextView openTv;

    private boolean grabbed;

    private RedPackResultCallback callback;

    private MediaPlayer mediaPlayer = new MediaPlayer(); // 初始化媒体播放器

    public RedPackReceiveDialog(Context context, RedPack redPack) {
        super(context, R.style.BaseDialog);
        // The window is centred and stretched to the full screen width in pixels.
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getAttributes().width = context.getResources().getDisplayMetrics().widthPixels;
        this.redPack = redPack;
        this.context = context;

        // The content view must be set before any `findViewById`, or every lookup returns null.
        setContentView(R.layout.dialog_receive_red_fragement);
        headIcon = findViewById(R.id.headIcon);
        openTv = findViewById(R.id.openTv);
        nameTv = findViewById(R.id.nameTv);
        hintTv = findViewById(R.id.hintTv);
        contentTv = findViewById(R.id.contentTv);

        ImageLoader.loadHeadImage(context, redPack.icon_url, headIcon);
        nameTv.setText(redPack.username);
        // Type 1 reads "sent a red packet"; any other type adds "random amount".
        hintTv.setText(redPack.type == 1 ? "发了一个红包" : "发了一个红包,金额随机");
        contentTv.setText(redPack.packet_desc);
        bindListeners();
    }

    public void bindListeners() {
        // This only fires on cancel (back key or outside touch), not on `dismiss()`. So the result
        // is 1 once `grabbed` is set, and 0 otherwise.
        setOnCancelListener(dialog -> {
            if (grabbed) {
                if (callback != null) {
                    callback.onResult(1, redPack);
                }
            } else {
                if (callback != null) {
                    callback.onResult(0, redPack);
                }
            }
        });

        findViewById(R.id.openTv).setOnClickListener(v -> {
            String redId = redPack.redpack_id;
            // `context` is cast to `Activity` here and for the fragment manager, so the dialog
            // must be built with an activity context.
            DialogHelper.getInstance().showLoadingDialog((Activity) context);
            ApiClient.getInstance().grabRedpack("grabRedpack", redId, result -> {
                ApiClient.getInstance().handleResult(result, code -> {
                    DialogHelper.getInstance().dismissDialog();
                    // A success response reports result 1 before the status checks, so every
                    // successful call marks the packet handled.
                    if (code == ResultCode.SUCCESS) {
                        if (callback != null) {
                            callback.onResult(1, redPack);
                        }
                        // A status of -1 means the packet is all taken. Like -2 (expired) below,
                        // it leaves the dialog open with a notice and sets `grabbed`, so a later
                        // cancel reports 1 and the detail button also closes this dialog.
                        if (TextBuilder.valueEquals(result, "getStatus", "-1")) {
                            openTv.setVisibility(View.INVISIBLE);
                            hintTv.setVisibility(View.INVISIBLE);
                            contentTv.setText("手慢了，红包已被抢完");
                            grabbed = true;
                            if (callback != null) {
                                callback.onResult(1, redPack);
                            }
                            return;
                        } else if (TextBuilder.valueEquals(result, "getStatus", "-2")) {
                            openTv.setVisibility(View.INVISIBLE);
                            hintTv.setVisibility(View.INVISIBLE);
                            contentTv.setText("红包已过期");
                            grabbed = true;
                            if (callback != null) {
                                callback.onResult(1, redPack);
                            }
                            return;
                        }
                        // 抢红包成功音效
                        mediaPlayer.reset();

                        if (mediaPlayer != null) {
                            try {
                                // The sound is read from the app assets as a file descriptor plus
                                // offset and length; an IO failure is only logged and the flow
                                // still goes on to the details.
                                AssetFileDescriptor fileDescriptor = ProjectContext.appContext.getAssets().openFd("getmoney.mp3");
                                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                                mediaPlayer.prepare();
                                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                mediaPlayer.start();
                            } catch (IOException e) {
                                Log.e("Debug-E", "" + e);
                            }
                        }
                        DialogFragment dialog = new RedPackDetailDialog();
                        Bundle bundle = new Bundle();
                        // The grab response map is handed over under "data", so the detail dialog
                        // skips its own request.
                        bundle.putSerializable("data", result.getResultMap());
                        dialog.setArguments(bundle);
                        dialog.setCancelable(false);
                        if (dialog.isAdded()) {
                            dialog.dismiss();
                        } else {
                            dialog.show(((Activity) context).getFragmentManager(), "");
                        }
                        // `dismiss()` does not fire the cancel listener, which is why result 1 was
                        // already reported above.
                        dismiss();
                    } else {
                        // On failure an error toast is shown and the dialog stays open, so the
                        // user can try again.
                        ToastUtils.showError(code);
                    }
                });
            });
        });

        findViewById(R.id.detailTv).setOnClickListener(v -> {
            DialogFragment dialog = new RedPackDetailDialog();
            Bundle bundle = new Bundle();
            bundle.putString("redId", redPack.redpack_id);
            dialog.setArguments(bundle);
            dialog.setCancelable(false);
            if (dialog.isAdded()) {
                dialog.dismiss();
            } else {
                dialog.show(((Activity) context).getFragmentManager(), "");
            }
            // This dialog is closed only if the packet was already settled here; otherwise it
            // stays under the details so it can still be opened.
            if (grabbed) {
                dismiss();
            }
        });
    }

    /**
     * `setOnClickListener` and `setOnCancelListener` replace the earlier listeners, so calling
     * `bindListeners` again does not stack handlers. Clearing `grabbed` and restoring the button
     * and hint undoes a previous gone or expired state.
     */
    public void refresh(RedPack redPack) {
        this.redPack = redPack;
        ImageLoader.loadHeadImage(context, redPack.icon_url, headIcon);
        nameTv.setText(redPack.username);
        hintTv.setText(redPack.type == 1 ? "发了一个红包" : "发了一个红包,金额随机");
        contentTv.setText(redPack.packet_desc);
        grabbed = false;
        openTv.setVisibility(View.VISIBLE);
        hintTv.setVisibility(View.VISIBLE);
        bindListeners();
    }

    public void setCallback(RedPackResultCallback callback) {
        this.callback = callback;
    }

    public interface RedPackResultCallback {
        /**
         * @param result 0:未抢时关闭 1:红包已处理
         * @param redPack 对应的红包
         */
        public void onResult(int result, RedPack redPack);
    }
}
