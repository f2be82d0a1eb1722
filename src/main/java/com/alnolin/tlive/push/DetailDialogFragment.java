/*
 * Builds a non-cancellable dialog that shows the "heartCount" and "totalMemberCount" strings from
 * the fragment's arguments. Its only way out is the back button, which dismisses the dialog and
 * finishes the host activity.
 */
package com.alnolin.tlive.push;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TextView;

import com.alnolin.tlive.R;

/**
 * End-of-broadcast summary for the anchor: likes received ("heartCount") and total viewers
 * ("totalMemberCount"). Its button closes the publishing screen.
 */
public class DetailDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.dialog_publish_detail);
        // The arguments must be set by the caller; the two texts are read from them without a null
        // check.
        Bundle args = getArguments();
        ((TextView) dialog.findViewById(R.id.tv_heart_count)).setText(args.getString("heartCount"));
        ((TextView) dialog.findViewById(R.id.tv_members)).setText(args.getString("totalMemberCount"));
        dialog.findViewById(R.id.btn_back).setOnClickListener(v -> {
            dismiss();
            getActivity().finish();
        });
        // Back press and outside touches are ignored, so leaving always goes through the button
        // and also closes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
