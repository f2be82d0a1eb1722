/*
 * Shows a placeholder for empty, failed or offline screens: a message with an icon and an optional
 * retry button, inflated from one layout into this LinearLayout. Callers choose a preset EmptyType
 * through setType or setTypeAndButton, or replace only the message with setText. Taps on the retry
 * button go to the RetryListener set with setOnClickLinsener.
 */
package com.alnolin.commonbase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alnolin.commonbase.R;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

public class EmptyLayout extends LinearLayout {

    private CommonViewHolder viewHolder;
    private Context context;
    private RetryListener clickListener;

    /**
     * empty页面刷新按钮的点击监听
     */
    public static interface RetryListener {
        void onClick();
    }

    /**
     * Each preset holds a message, an icon resource and whether the retry button is shown; only
     * the two H5 presets show it. Messages are read from ProjectContext.resources when the enum is
     * first loaded, so those resources must be ready by then, and later changes to them do not
     * reach the stored text.
     */
    public enum EmptyType {
        NO_LIST_DATA(ProjectContext.resources.getString(R.string.no_list_data), R.drawable.icon_no_states, false),
        NO_LIST_STATUS(ProjectContext.resources.getString(R.string.icon_no_states), R.drawable.icon_no_states, false),
        NO_LIST_JIHUA(ProjectContext.resources.getString(R.string.icon_no_jihua), R.drawable.icon_no_jihua, false),
        NO_LIST_EQU(ProjectContext.resources.getString(R.string.icon_no_equ), R.drawable.icon_no_equ, false),
        NO_NETWORK(ProjectContext.resources.getString(R.string.network_connection_is_failed), R.drawable.icon_no_states, false),
        LIST_DATA_FAIL(ProjectContext.resources.getString(R.string.Load_data_failure), R.drawable.icon_no_states, false),
        H5_DATA_FAIL(ProjectContext.resources.getString(R.string.H5_Load_data_failure), R.drawable.icon_no_states, true),
        H5_NO_NETWORK(ProjectContext.resources.getString(R.string.network_connection_is_failed), R.drawable.icon_no_states, true);

        private String message;
        private int resId;
        private boolean isShowButton;

        EmptyType(String resString, int resDrawable, boolean isSHow ) {
            this.message = resString;
            this.resId = resDrawable;
            this.isShowButton = isSHow;
        }

    }

    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The tap handler reads clickListener at click time, so a listener set after construction
        // still receives taps; with none set, the tap is ignored.
        viewHolder = CommonViewHolder.inflateWithParent(context, R.layout.layout_empty, this);
        viewHolder.setOnClickListener(R.id.login_in_tv, view -> {
            if (clickListener != null) clickListener.onClick();
        });
    }

    public void setOnClickLinsener(RetryListener click) {
        this.clickListener = click;
    }

    public void setText(String text) {
        // Only the message changes; the icon and button keep whatever the last setType gave them.
        viewHolder.setText(R.id.empty_info_tv, text);
    }

    public void setType(EmptyType type) {
        viewHolder.setText(R.id.empty_info_tv, type.message);
        viewHolder.setVisible(R.id.login_in_tv, type.isShowButton);
        // The icon goes in the second of the four drawable positions, and the other three are
        // cleared with 0.
        viewHolder.setCompoundDrawables(R.id.empty_info_tv, 0, type.resId, 0, 0);
    }

    public void setTypeAndButton(EmptyType type, String buttonText) {
        setType(type);
        // The button text is applied only for presets that show the button; for any other preset
        // buttonText is ignored.
        if (type.isShowButton) {
            viewHolder.setText(R.id.login_in_tv, buttonText);
        }
    }


}
