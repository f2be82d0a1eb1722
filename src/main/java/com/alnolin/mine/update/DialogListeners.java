package com.alnolin.mine.update;

import android.content.DialogInterface;

/**
 * Button listeners shared by the update dialogs.
 */
public class DialogListeners {
    public static final DialogInterface.OnClickListener CANCEL = (dialog, which) -> dialog.dismiss();
}
