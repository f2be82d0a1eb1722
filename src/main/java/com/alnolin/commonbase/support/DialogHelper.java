/*
 * Builds and shows the app's pop-up dialogs from layouts wrapped in CommonViewHolder, and also
 * routes a user to a homepage screen. Most show methods inflate a layout and pass its root to
 * showDialog, which closes the current dialog and stores the new one in the single shared dialog
 * field. They then bind texts and click handlers to the stored dialog and finally call show().
 * Button handlers usually call dismissDialog before reporting a ButtonAction, so a dialog the
 * listener opens is not closed by that dismissal. Because the helper is one shared instance, a new
 * dialog from any caller replaces the previous one, and dismissDialog or its aliases close
 * whatever was stored last; showListDialog keeps its AlertDialog outside that field.
 */
package com.alnolin.commonbase.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ApiClient;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.callback.ValueCallback;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.PathUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import app.text.TextBuilder;

import java.io.IOException;
import java.util.Map;

/**
 * 弹窗工具
 */
public class DialogHelper {
    /**
     * The one dialog this helper manages: showDialog replaces it and dismissDialog clears it, and
     * most show methods read it after showDialog returns instead of using the return value.
     */
    private Dialog dialog;
    private static DialogHelper instance;

    private DialogHelper() {

    }

    /**
     * Created on the first call and reused afterwards, so every caller shares the same dialog
     * field.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * Which control closed a dialog: LEFT or RIGHT for the two-button dialogs, LEFT for the single
     * close controls, and RIGHT for the image viewer's save control.
     */
    public enum ButtonAction {
        LEFT,
        RIGHT,
        DISSMISS

    }

    public interface DialogListener {
        void onButtonClick(ButtonAction action);
    }


    /**
     * Acts only while the stored dialog is showing, and clears the field even when dismiss throws;
     * a dialog that exists but is hidden stays stored.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                dialog = null;
            }
            dialog = null;
        }
    }

    public void showInviteDialog(Activity activity, String msg, String leftmsg, String rightmsg, DialogListener listener) {
        // Texts and handlers are bound after showDialog, because showDialog only sets the content
        // view and the width (here 90% of the screen).
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_train_invite);
        showDialog(activity, viewHolder.getItemView(), 0, 0.9f);
        viewHolder.setText(R.id.MessageDialog_Content, msg);
        viewHolder.setText(R.id.MessageDialog_LeftBtn, leftmsg);
        viewHolder.setText(R.id.MessageDialog_RightBtn, rightmsg);
        viewHolder.setOnClickListener(R.id.MessageDialog_LeftBtn, v -> {
            DialogHelper.this.dismissDialog();
            listener.onButtonClick(ButtonAction.LEFT);

        });
        viewHolder.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
            dismissDialog();
            listener.onButtonClick(ButtonAction.RIGHT);

        });
        // Returns without showing when the field holds no dialog.
        if (dialog == null) {
            return;
        }
        dialog.show();
    }

    /**
     * A width or height of zero or less keeps the window's current value, so showDialog can pass 0
     * to set only the width; gravity is centred only when at least one size is applied, and
     * nothing happens when the dialog has no window.
     */
    public void setDialogSize(Dialog id, int width, int height) {
        Window window = id.getWindow();
        if (window != null && (width > 0 || height > 0)) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (width > 0) {
                lp.width = width;
            }
            if (height > 0) {
                lp.height = height;
            }
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    /**
     * 自定义弹窗组件
     */
    public Dialog showDialog(Activity activity, View rootView, int style, float percent) {
        // A missing or finishing activity returns null before the stored dialog is touched.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Closing the previous dialog first keeps at most one dialog in the field.
        dismissDialog();
        // Style 0 selects the shared BaseDialog style.
        if (style == 0) {
            style = R.style.BaseDialog;
        }
        dialog = new Dialog(activity, style);
        dialog.setContentView(rootView);
       // The width is a fraction of the screen width, e.g. 1080 px × 0.8 = 864 px, and the height
       // is left to the layout.
       int  windowsSizeX = (int) (activity.getResources().getDisplayMetrics().widthPixels * percent);
        setDialogSize(dialog, windowsSizeX, 0);
        return dialog;
    }

    /**
     * 显示加载进度条
     */
    public Dialog showLoadingDialog(Activity activity) {
        return showLoadingDialog(activity, false);
    }

    /**
     * 显示加载进度
     */
    public Dialog showLoadingDialog(Activity activity, boolean isCancelable) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        // The activity check above means showDialog stores a dialog here, so the field can be used
        // directly.
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_loding);
        View rootView = viewHolder.getItemView();
        showDialog(activity, rootView, 0, 0.8f);
        // The back key cancels only when isCancelable is true; touching outside never cancels.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }


    public void showPermissionDialog(Activity activity, String msg, DialogListener listener) {
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_permissions);
        if (showDialog(activity, viewHolder.getItemView(), 0, 0.8f) == null) {
            return;
        }
        // An empty msg keeps the text that the layout already has.
        if (!TextUtils.isEmpty(msg)) {
            viewHolder.setText(R.id.contentTv, msg);
        }

        viewHolder.setOnClickListener(R.id.MessageDialog_LeftBtn, v -> {
            DialogHelper.this.dismissDialog();
            listener.onButtonClick(ButtonAction.LEFT);

        });

        // Opens this app's system settings page through a URI of the form package:<package name>,
        // then reports RIGHT.
        viewHolder.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
            dismissDialog();
            Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            mIntent.setData(Uri.parse(TextBuilder.newBuilder("package:").append(activity.getPackageName()).toString()));
            activity.startActivity(mIntent);

            listener.onButtonClick(ButtonAction.RIGHT);

        });

        // Only the two buttons close it, because back and outside taps are disabled.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * General two-button message. Unlike the permission dialog, it closes on back or an outside
     * tap, and a DismissListenerAdapter built from the listener becomes its dismiss listener.
     */
    public void showMessageDialog(Activity activity, String msg, String leftmsg, String rightmsg, DialogListener listener) {
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_message);
        showDialog(activity, viewHolder.getItemView(), 0, 0.8f);
        viewHolder.setText(R.id.MessageDialog_Content, msg);
        viewHolder.setText(R.id.MessageDialog_LeftBtn, leftmsg);
        viewHolder.setText(R.id.MessageDialog_RightBtn, rightmsg);
        viewHolder.setOnClickListener(R.id.MessageDialog_LeftBtn, v -> {
            DialogHelper.this.dismissDialog();
            listener.onButtonClick(ButtonAction.LEFT);

        });
        viewHolder.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
            dismissDialog();
            listener.onButtonClick(ButtonAction.RIGHT);

        });
        if (dialog != null) {
            dialog.setOnDismissListener(new DismissListenerAdapter(listener));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * 展示单个按钮消息弹窗
     *
     * @param activity 上下文
     * @param msg      消息
     * @param btnMsg   按钮文本
     */
    public void showSingleButtonMessage(Activity activity, String msg, String btnMsg, View.OnClickListener listener) {
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_message);
        showDialog(activity, viewHolder.getItemView(), 0, 0.8f);
        viewHolder.setText(R.id.MessageDialog_Content, msg);
        viewHolder.setText(R.id.MessageDialog_RightBtn, btnMsg);
        // Hiding the left button and the vertical divider leaves the right button as the only
        // control; back and outside taps are disabled below.
        viewHolder.setVisible(R.id.MessageDialog_LeftBtn, false);
        viewHolder.setVisible(R.id.verticalView, false);
        viewHolder.setOnClickListener(R.id.MessageDialog_RightBtn, v -> {
            viewHolder.setText(R.id.MessageDialog_RightBtn, btnMsg);
            dismissDialog();
            // The caller's listener receives the right button's view after the dialog has closed.
            listener.onClick(viewHolder.getView(R.id.MessageDialog_RightBtn));

        });
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public Dialog showDialogWithView(Activity activity, View rootView){
        // showDialog never calls show(), so callers get the stored dialog back and must show it
        // themselves.
        return showDialog(activity,rootView,R.style.BaseDialog,0.8f);

    }

    public void showCreateRoomDialog(Activity activity, ValueCallback<String[]> mCallBack) {
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_create_team_room);
        EditText et_name = (EditText) viewHolder.getView(R.id.et_name);
        EditText et_person = (EditText) viewHolder.getView(R.id.et_person);
        EditText et_pass = (EditText) viewHolder.getView(R.id.et_pass);
        // The room form takes half the screen width. Its confirm control (closeTv) checks name,
        // size, size format and password in that order, and stops at the first failure with a
        // toast.
        showDialog(activity, viewHolder.getItemView(), 0, 0.5f);
        viewHolder.setOnClickListener(R.id.closeTv, v -> {
            String room_name = et_name.getText().toString().trim();
            String room_person = et_person.getText().toString().trim();
            String room_pass = et_pass.getText().toString().trim();
            if (TextUtils.isEmpty(room_name)) {
                ToastUtils.show(ProjectContext.appContext, "请设置房间名称");
                return;
            }
            if (TextUtils.isEmpty(room_person)) {
                ToastUtils.show(ProjectContext.appContext, "请设置房间人数");
                return;
            }
            // The room size must have no decimal point and be at most 99, e.g. "12" passes while
            // "120" and "1.5" are rejected.
            if (room_person.contains(".") || Integer.parseInt(room_person) > 99) {
                ToastUtils.show(ProjectContext.appContext, "请设置正确的房间人数");
                return;
            }
            if (TextUtils.isEmpty(room_pass)) {
                ToastUtils.show(ProjectContext.appContext, "请设置房间密码");
                return;
            }
            // The callback gets {name, size, password}. The dialog closes only when a callback was
            // given, so a null callback leaves the form open.
            if (mCallBack != null) {
                mCallBack.onReceiveValue(new String[]{room_name, room_person, room_pass});
                dialog.dismiss();
            }

        });
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void showCreateJoinRoomDialog(Activity activity, ValueCallback<String> mCallBack) {
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_create_team_join);
        EditText et_pass = (EditText) viewHolder.getView(R.id.et_pass);
        showDialog(activity, viewHolder.getItemView(), 0, 0.5f);
        // The join form requires only a non-empty password and, like the create form, closes only
        // after a callback has received it.
        viewHolder.setOnClickListener(R.id.closeTv, v -> {
            String room_pass = et_pass.getText().toString().trim();
            if (TextUtils.isEmpty(room_pass)) {
                ToastUtils.show(ProjectContext.appContext, "请设置房间密码");
                return;
            }
            if (mCallBack != null) {
                mCallBack.onReceiveValue(room_pass);
                dialog.dismiss();
            }

        });
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * 根据身份进入主页的逻辑
     */
    public void openHomepageByRole(Activity activity, final String cUserID, final boolean isFollow, ApiResult result) {
        // The result goes through ApiClient.handleResult, and the code passed to the lambda picks
        // the screen. Any non-success code opens HomepageActivity. Success opens
        // CoachHomepageActivity when the result's istrainer value equals "1", and HomepageActivity
        // otherwise. Each screen gets the user id and the follow flag as extras, and each activity
        // class is looked up by name at run time.
        ApiClient.getInstance().handleResult(result, resultCode -> {
            // Any stored dialog is closed before navigating.
            DialogHelper.this.dismissDialog();
            if (resultCode != ResultCode.SUCCESS) {
                try {
                    activity.startActivity(new Intent(activity, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity"))
                            .putExtra("intent_string", cUserID)
                            .putExtra("intent_boolean", isFollow));
                } catch (ClassNotFoundException e) {
                    throw new NullPointerException("Can not find LoginActivity");
                }
            } else {
                if (TextBuilder.valueEquals(result, "istrainer", "1")) {
                    try {
                        activity.startActivity(new Intent(activity, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity"))
                                .putExtra("intent_string", cUserID)
                                .putExtra("intent_boolean", isFollow));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                } else {
                    try {
                        activity.startActivity(new Intent(activity, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity"))
                                .putExtra("intent_string", cUserID)
                                .putExtra("intent_boolean", isFollow));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }
            }
        });
    }

    public void showCourseDialog(Activity activity, DialogListener mCallBack) {
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_course);
        // The course notice uses 90% of the width; only its close control dismisses it, reporting
        // LEFT, because back and outside taps are disabled.
        showDialog(activity, viewHolder.getItemView(), 0, 0.9f);
        viewHolder.setOnClickListener(R.id.closeTv, view -> {
            DialogHelper.this.dismissDialog();
            mCallBack.onButtonClick(ButtonAction.LEFT);
        });
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public void showIntegralConvertDialog(Activity activity, String msg, String num, DialogListener mCallBack) {
        // Shows msg and num, and closes in the same way as the course dialog: only through its
        // close control.
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_integral_covert_succ);
        showDialog(activity, viewHolder.getItemView(), 0, 0.8f);
        viewHolder.setText(R.id.contentTv, msg);
        viewHolder.setText(R.id.numTv, num);
        viewHolder.setOnClickListener(R.id.closeTv, view -> {
            DialogHelper.this.dismissDialog();
            mCallBack.onButtonClick(ButtonAction.LEFT);
        });
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showPetShopDialog(Activity activity, Map<String, Object> row, ValueCallback<Integer> mCallBack) {
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_pet_shop);
        EditText editTv = (EditText) viewHolder.getView(R.id.editTv);
        showDialog(activity, viewHolder.getItemView(), 0, 0.8f);
        ImageLoader.loadDefaultImage(activity, MapUtils.getString(row,"pet_pic"), (ImageView) viewHolder.getView(R.id.picIv));
        // The row's strength and consume_credit are read once as per-unit values for the stepper
        // and the text watcher; pet_pic supplies the picture.
        final int strength = NumberUtils.toInt(MapUtils.getString(row, "strength"));
        final int consume_credit = NumberUtils.toInt(MapUtils.getString(row, "consume_credit"));
        // Until the quantity text changes, the totals show a single unit's values.
        viewHolder.setText(R.id.powerTv, "+" + strength);
        viewHolder.setText(R.id.shopGoldTv, "" + consume_credit);
        viewHolder.setOnClickListener(R.id.shopMinusIv, v -> {
            int shop_num = NumberUtils.toInt(editTv.getText().toString());
            // The minus control never lowers the quantity below 1; the plus control has no upper
            // limit.
            if (shop_num > 1) {
                shop_num--;
                editTv.setText("" + shop_num);
            }
        });
        viewHolder.setOnClickListener(R.id.shopAddIv, v -> {
            int shop_num = NumberUtils.toInt(editTv.getText().toString());
            shop_num++;
            editTv.setText("" + shop_num);
        });
        editTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, whether typed or set by the stepper, recomputes both totals as unit
                // value times quantity, e.g. strength 5 and credit 20 with quantity 3 show "+15"
                // and "60".
                int shop_num = NumberUtils.toInt(s.toString());
                Log.e("Debug-E", "num:" + shop_num);
                viewHolder.setText(R.id.powerTv, TextBuilder.newBuilder("+").append(strength * shop_num).toString());
                viewHolder.setText(R.id.shopGoldTv, "" + consume_credit * shop_num);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewHolder.setOnClickListener(R.id.shopCommitIv, view -> {
            // The parsed quantity goes to the callback, and the dialog stays open.
            int shop_num = NumberUtils.toInt(editTv.getText().toString());
            if (mCallBack != null) {
                mCallBack.onReceiveValue(new Integer(shop_num));
            }
        });
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 展示列表弹窗
     *
     * @param activity 上下文
     * @param lStr     列表文本
     * @param listener 回调列表
     */
    public void showListDialog(Activity activity, String[] lStr, ValueCallback<Integer> listener) {
        // The AlertDialog is never stored in the shared field, so showDialog and dismissDialog do
        // not close it; the callback receives the tapped item's index, e.g. 0 for lStr[0].
        AlertDialog.Builder dlgList = new AlertDialog.Builder(activity);
        dlgList.setItems(lStr, (dialog, which) -> {
            listener.onReceiveValue(which);
        });
        android.app.AlertDialog mlDialog = dlgList.create();
        mlDialog.setCancelable(true);
        mlDialog.setCanceledOnTouchOutside(true);
        mlDialog.show();
    }

    /**
     * 展示图片弹窗
     *
     * @param path           图片本地路径
     * @param saveFileBitmap 要显示的图片，为空时从本地路径读取
     */
    public void showImageDialog(Activity activity, final String path, final boolean wh, Bitmap saveFileBitmap, final DialogListener listener) {
        CommonViewHolder viewHolder = CommonViewHolder.inflate(activity, R.layout.dialog_image_layout);
        Dialog mdialog = showDialog(activity, viewHolder.getItemView(), R.style.BaseDialog, 0.8f);
        if (mdialog == null) {
            return;
        }
        // When wh is true the window takes the screen height and a width of 0.6 of that height,
        // e.g. 1920 px tall gives 1152 px wide; otherwise it takes the full screen size.
        if (wh) {
            mdialog.getWindow().getAttributes().height = activity.getResources().getDisplayMetrics().heightPixels;
            mdialog.getWindow().getAttributes().width = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.6f);
        } else {
            mdialog.getWindow().getAttributes().width = activity.getResources().getDisplayMetrics().widthPixels;
            mdialog.getWindow().getAttributes().height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        // The save overlay appears on a long press of the photo. The save control reports RIGHT
        // and hides the overlay, a tap on the overlay goes to HideViewClickListener, and taps on
        // the root or the photo close the viewer.
        View saveBg = viewHolder.getView(R.id.savaBg);
        viewHolder.setOnClickListener(R.id.rootLayout, v -> dismissDialog());
        viewHolder.setOnClickListener(R.id.savatV, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(ButtonAction.RIGHT);
                }

                saveBg.setVisibility(View.GONE);
            }
        });

        viewHolder.setOnClickListener(R.id.savaBg, new HideViewClickListener(saveBg));
        PhotoView photoView = (PhotoView) viewHolder.getView(R.id.image);
        photoView.setOnLongClickListener(new LongPressShowListener(saveBg));
        photoView.setOnClickListener(v -> DialogHelper.this.dismissDialog());
        // A given bitmap is shown as it is; otherwise the file at path is decoded with
        // down-sampling and EXIF rotation.
        if (saveFileBitmap != null) {
            photoView.setImageBitmap(saveFileBitmap);
            photoView.enable();
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(PathUtils.toFilePath(path), options);
            Bitmap bitmap = null;
            int w = options.outWidth;
            int h = options.outHeight;
            int be = 1;//be=1表示不缩放
            int hf;
            int wf;
            // 目标尺寸为屏幕较长边的一半，按原图比例计算另一边
            if (w > h) {
                wf = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
                hf = wf * h / w;


            } else {
                hf = activity.getWindowManager().getDefaultDisplay().getHeight() / 2;
                // A missing or undecodable file has no size; the decode below then finds nothing.
                wf = h > 0 ? w * hf / h : 0;

            }
            // be doubles while both half-dimensions divided by it still exceed the targets. E.g. a
            // 4000×3000 image on a 1080 px wide screen gives wf 540 and hf 405; the loop stops at
            // be 4 and decodes about 1000×750.
            if (h > hf || w > wf) {
                int hScale = h / 2;
                int wScale = w / 2;
                while (true) {
                    if (hScale / be > hf && wScale / be > wf) {
                        be *= 2;
                        continue;
                    }
                    break;
                }
            }

            try {
                options.inSampleSize = be;
                options.inJustDecodeBounds = false;

                // 根据角度，生成旋转矩阵
                Matrix matrix = new Matrix();
                // 压缩图片
                Bitmap bm = BitmapFactory.decodeFile(PathUtils.toFilePath(path), options);
                // A failed decode shows a toast and returns before the dialog is shown.
                if (bm == null) {
                    Toast.makeText(activity, "未找到文件，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                //使用ExifInterface获取图片的属性信息
                ExifInterface exif = new ExifInterface(PathUtils.toFilePath(path));
                //getAttributeInt(String tag, int defaultValue)
                //tag--该参数是属性标签常量
                // defaultValue--前一个参数的常量的默认值
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                //根据旋转角度，生成旋转矩阵
                switch (orientation) {
                    // Only the 90° and 180° EXIF orientations rotate; any other value keeps the
                    // identity matrix, so the pixels are copied unrotated.
                    case ExifInterface.ORIENTATION_ROTATE_90://顺时针旋转90度
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        //顺时针旋转180度
                        matrix.postRotate(180);
                        break;

                }
                // 将图片按旋转矩阵旋转

                bitmap = Bitmap.createBitmap(bm, 0, 0,
                        bm.getWidth(), bm.getHeight(), matrix, true);
            } catch (IOException e) {
                // An EXIF read error also returns before show() is reached.
                return;
            }
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            }
            photoView.enable();


        }
        // Both image sources get FIT_CENTER and the noAnimation window style before the viewer
        // appears.
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mdialog.getWindow().setWindowAnimations(R.style.noAnimation);
        mdialog.show();
    }

    /**
     * 图片弹窗显示动画
     */
    public void showPhotoAnimation(View targetView, Animation animation, Dialog dialog, PhotoView photoView,
                                   com.bm.library.Info zoomImageView, FrameLayout savaBg, View dd) {

        // The animation runs on targetView with a HideAndDismissListener built from this helper,
        // the view and the dialog. photoView is animated toward the given Info, and a
        // HideViewRunnable is built for the save overlay.
        targetView.startAnimation(animation);
        animation.setAnimationListener(new HideAndDismissListener(this, targetView, dialog));
        photoView.animaTo(zoomImageView, new HideViewRunnable(savaBg));


    }

    // Other names the callers use for the members above.
    public void showConfirmDialog(Activity activity, String msg, String leftmsg, String rightmsg, DialogListener listener) {
        showMessageDialog(activity, msg, leftmsg, rightmsg, listener);
    }
    public Dialog showLoading(Activity activity) { return showLoadingDialog(activity); }
    public Dialog showLoading(Activity activity, boolean isCancelable) { return showLoadingDialog(activity, isCancelable); }
    /**
     * Closes whatever dialog is stored, not only a loading one.
     */
    public void hideLoading() { dismissDialog(); }
    public void dismissLoading() { dismissDialog(); }
}
