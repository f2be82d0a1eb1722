/*
 * Shows an error message passed in the "errorMsg" argument in a dialog that the user cannot
 * dismiss by pressing back or touching outside. Its button closes the dialog and finishes the host
 * activity. For the live-ended message, it first posts a result with task id "updata_del_live".
 */
package com.alnolin.tlive.common.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TextView;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.tlive.R;
import com.ralrolor.projectframe.base.model.ApiResult;

public class ErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_error_message);
        final String error = getArguments().getString("errorMsg");
        ((TextView) dialog.findViewById(R.id.MessageDialog_Content)).setText(error);
        dialog.findViewById(R.id.MessageDialog_RightBtn).setOnClickListener(v -> {
            dismiss();
            // The post goes out through BaseContext before the activity finishes, so that other
            // components can react to the live-ended case.
            if ("直播已结束".equals(error)) {
                ApiResult result = new ApiResult();
                result.setTaskId("updata_del_live");
                BaseContext.instance.postResult(result);
            }
            getActivity().finish();
        });
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
