/*
 * Shows a dialog describing a version reported by the server, built from a result map with
 * "version_name", "version_desc" and "force_update" entries. Touching outside the dialog does not
 * close it. Pressing OK swaps the button row for a progress row and calls the confirm listener;
 * after that, the owner feeds percentages through updateProgress. When "force_update" equals "1",
 * the cancel button is relabeled, back-key cancellation is turned off, and cancelling finishes all
 * activities through the app manager. setListener has to be called before the user can press OK,
 * because the click handler calls the listener directly.
 */
package com.alnolin.mine.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.text.TextUtils;

import app.util.CommonUtils;

import com.alnolin.mine.R;
import com.ralrolor.projectframe.util.AppManager;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;

import java.util.Map;

public class UpdateDialog extends Dialog {

    private OnConfirmListener listener;
    private String forceUpdate;
    private LinearLayout operationLayout, progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button cancelButton;

    public UpdateDialog(Context context, Map<String, Object> resultMap) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_update);
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPx(context, 77.4f);
        operationLayout = findViewById(R.id.ll_operation);
        progressLayout = findViewById(R.id.ll_progress);
        TextView versionNameText = findViewById(R.id.tv_version_name);
        TextView updateContentText = findViewById(R.id.tv_update_content);
        versionNameText.setText(MapUtils.getString(resultMap, "version_name"));
        // The description is parsed as HTML, so markup in the server text is shown as styled text.
        updateContentText.setText(Html.fromHtml(MapUtils.getString(resultMap, "version_desc")));
        progressBar = findViewById(R.id.progressBar_download);
        progressText = findViewById(R.id.tv_progress);
        forceUpdate = MapUtils.getString(resultMap, "force_update");
        cancelButton = findViewById(R.id.tv_update_cancel);
        View okButton = findViewById(R.id.tv_update_ok);
        // Hiding the operation row once OK is tapped takes the buttons away while the progress row
        // is shown, so confirm cannot be tapped a second time.
        okButton.setOnClickListener(view -> {
            progressLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.GONE);
            listener.onConfirm();
        });
        cancelButton.setOnClickListener(view -> {
            dismiss();
            // A forced update leaves the app entirely: besides dismissing the dialog, it asks the
            // app manager to finish all activities.
            if (!NumberUtils.isEmpty((CharSequence) forceUpdate) && "1".equals(forceUpdate)) {
                AppManager.getInstance().finishAll();
            }
        });
        // With setCancelable(false) the back key cannot close a forced-update dialog, so the only
        // ways out are OK or the relabeled cancel button.
        if (!NumberUtils.isEmpty((CharSequence) forceUpdate) && "1".equals(forceUpdate)) {
            cancelButton.setText("退出程序");
            setCancelable(false);
        }
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the same rules as the cancel button, for callers outside the dialog.
     */
    public void onCancel() {
        dismiss();
        if (!NumberUtils.isEmpty((CharSequence) forceUpdate) && "1".equals(forceUpdate)) {
            AppManager.getInstance().finishAll();
        }
    }

    public void updateProgress(int progress) {
        // Progress is applied only after OK has revealed the progress row and while the dialog is
        // showing; calls made before or after that are dropped. For example, 42 sets the bar to 42
        // and the label to "42%".
        if (progressLayout.getVisibility() == View.VISIBLE && this.isShowing()) {
            progressBar.setProgress(progress);
            progressText.setText(new StringBuilder().append(progress).append("%").toString());
        }

    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
