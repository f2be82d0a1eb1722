/*
 * Shows group join requests and invitations from GroupPendencyItem objects in three-line rows.
 * Each row's avatar, title, description and content depend on whether the user applied or was
 * invited. The status ordinal then decides between a pending row with agree and refuse buttons and
 * a handled row showing the outcome. Agree goes through the server before the SDK pendency is
 * accepted; refuse calls the SDK directly. Both callbacks receive this adapter and the row
 * position.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.chat.message.GroupPendencyItem;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetType;
import com.tencent.imsdk.ext.group.TIMGroupPendencyOperationType;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.widget.image.CircleImageView;

/**
 * 申请列表的Adapter
 */

public class GroupPendencyAdapter extends LoadMoreAdapter {
    /**
     * Set from the activity passed to the constructor and used for resources and image loading.
     */
    private Context context;

    public GroupPendencyAdapter(Activity activity) {
        super(activity, R.layout.item_three_line);
        context = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object dataSource, int position) {

        CircleImageView imageView = (CircleImageView) holder.getView(R.id.avatar);
        TextView title = (TextView) holder.getView(R.id.name);
        TextView desc = (TextView) holder.getView(R.id.description);
        TextView content = (TextView) holder.getView(R.id.remark);
        TextView status = (TextView) holder.getView(R.id.status);
        TextView repulse = (TextView) holder.getView(R.id.repulse);
        Resources resources = context.getResources();

        final GroupPendencyItem item = (GroupPendencyItem) getItem(position);
        //自己申请
        String applyNick = item.applyUser;
        String fromNick = item.fromUser;
        // A request the user sent: the content line shows the request message the applicant wrote.
        if (item.pendencyType == TIMGroupPendencyGetType.APPLY_BY_SELF) {
            // the identifier compared against here is always null
            if (applyNick.equals(null)) {
                ImageLoader.loadHeadImage(context, item.faceUrl, imageView);
                title.setText(item.groupName);
                desc.setText(String.format("%s%s", resources.getString(R.string.summary_me), resources.getString(R.string.summary_group_apply)));
            } else {
                ImageLoader.loadHeadImage(context, item.faceUrl, imageView);
                title.setText(applyNick);
                // The description joins the apply summary string and the group name with no
                // separator.
                desc.setText(String.format("%s%s", resources.getString(R.string.summary_group_apply), item.groupName));
            }
            content.setText(item.pendency.getRequestMsg());
        } else {
            // the identifier compared against here is always null
            if (fromNick.equals(null)) {
                imageView.setImageResource(R.drawable.icon_defaul_head);
                title.setText(item.groupName);
                desc.setText(String.format("%s%s%s", resources.getString(R.string.summary_group_invite),
                        resources.getString(R.string.summary_me), resources.getString(R.string.summary_group_add)));
            } else {
                imageView.setImageResource(R.drawable.head_other);
                title.setText(fromNick);
                // The format puts the literal "TA" between the invite summary and the add summary,
                // then the group name.
                desc.setText(String.format("%sTA%s%s", resources.getString(R.string.summary_group_invite),
                        resources.getString(R.string.summary_group_add), item.groupName));
            }
            content.setText(String.format("%s %s", resources.getString(R.string.summary_invite_person), applyNick));
        }

        //未处理
        switch (((GroupPendencyItem) getItem(position)).status.ordinal()) {
            // Branches on the status enum's declared order: 0 is pending, 1 and 2 are handled. Any
            // other ordinal leaves the status views as the recycled row had them.
            case 0: {
                repulse.setVisibility(View.VISIBLE);
                status.setText("同意");
                status.setTextColor(resources.getColor(R.color.text_blue1));

                // Agreeing takes two steps. First the server adds the member to the chatroom. That
                // result goes to handleResult, and only a SUCCESS code goes on to accept the
                // SDK pendency. Any other code is shown as a toast.
                status.setOnClickListener(v -> ApiClient.getInstance().addChatroomMember("addChatroomMember", item.chatroomId, item.memberId, result -> {
                    ApiClient.getInstance().handleResult(result, resultCode -> {
                        if (resultCode == ResultCode.SUCCESS) {
                            item.pendency.accept(null, new PendencyAcceptCallback(GroupPendencyAdapter.this, position));
                        } else
                            ToastUtils.show(resultCode);
                    });
                }));
                // Refusal skips the server call and passes null as the SDK message argument.
                repulse.setOnClickListener(v -> item.pendency.refuse(null, new PendencyRefuseCallback(GroupPendencyAdapter.this, position)));
                break;
            }
            case 1:
            case 2: {
                repulse.setVisibility(View.GONE);
                // Only REFUSE shows the refused label; every other operation type shows agreed.
                if (item.operationType == TIMGroupPendencyOperationType.REFUSE) {
                    status.setText("已拒绝");
                } else {
                    status.setText("已同意");
                }
                status.setTextColor(resources.getColor(R.color.text_gray1));
                // Clears the agree handler so a recycled row that was pending does not keep it.
                status.setOnClickListener(null);
                break;
            }
        }
    }
}
