/*
 * Follow control that shows one of two views, for the followed and not-followed states, and sends
 * a follow request for a target when either view is tapped. Callers set the target and a success
 * callback with setTarget before any tap, and set the shown state with setFollowState. A request
 * result does not switch the shown view, so the callback's owner has to do that. A request runs
 * only for a logged-in user, shows a loading dialog while it waits, and reports the server's
 * message in a toast.
 */
package com.alnolin.commonbase.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

public class FollowButtom extends RelativeLayout {
    private Context context;
    private CommonViewHolder viewHolder;

    private View attentionView;
    private View noAttentionView;
    private String targetType;
    private String targetId;
    private FollowCallback callback;

    public FollowButtom(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView(){
        viewHolder = CommonViewHolder.inflateWithParent(context, R.layout.layout_follow,this);
        attentionView = viewHolder.getView(R.id.attentionTv);
        noAttentionView = viewHolder.getView(R.id.noAttentionTv);
        // Both views call the same follow(), so a tap sends the same request whichever state is
        // shown.
        attentionView.setOnClickListener( v->
                follow()
                );
        noAttentionView.setOnClickListener( v->
                follow()
                );
    }

    public void follow(){
        // The context must be a BaseActivity, and an Activity for the dialog, or these casts
        // throw. When checkLogin returns false, nothing is sent.
        if (LoginManager.getInstance().checkLogin((BaseActivity)context)){
            DialogHelper.getInstance().showLoadingDialog((Activity) context);
            ApiClient.getInstance().followUser(targetId,targetType, result -> {
                ApiClient.getInstance().handleResult(result, status -> {
                        // The loading dialog is closed for every status this callback receives,
                        // before any branching.
                        DialogHelper.getInstance().dismissDialog();
                        // Ordinal 0 runs the callback and then toasts the "info" entry of the
                        // result map. Ordinal 1 toasts the status message. Any other ordinal only
                        // closes the dialog.
                        switch (status.ordinal()){
                            case 0:
                                if(callback!=null){
                                    callback.onSuccess();
                                }
                                String info = MapUtils.getString(result.getResultMap(),"info");
                                ToastUtils.showToast(ProjectContext.context,info);
                                break;
                            case 1:
                                String msg = status.getMessage();
                                ToastUtils.showToast(ProjectContext.context,msg);
                                break;
                        }
                });
            });
        }
    }

    public FollowButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FollowButtom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setFollowState(boolean isFollow){
        if(isFollow){
            noAttentionView.setVisibility(View.GONE);
            attentionView.setVisibility(View.VISIBLE);
        }else{
            noAttentionView.setVisibility(View.VISIBLE);
            attentionView.setVisibility(View.GONE);
        }
    }

    public void setTarget(String targetId,String targetType,FollowCallback callback){
        // If a tap comes before this call, targetId and targetType are still null when they are
        // passed to followUser.
        this.targetId = targetId;
        this.targetType = targetType;
        this.callback = callback;
    }

    public interface  FollowCallback{
        public void onSuccess();
    }
}
