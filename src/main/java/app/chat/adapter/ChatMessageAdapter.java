/*
 * Binds chat messages into list rows and adds avatar images and avatar taps to each row. getView
 * reuses or inflates a row, keeps its subviews in a ViewHolder stored as the view's tag, and lets
 * the ChatMessage fill that holder through showMessage. It then loads the left avatar and sets
 * both avatar click handlers. Each handler shows a loading dialog, asks the server whether the
 * user is a trainer, and opens the matching homepage. The rootView and holder fields are
 * overwritten on every getView call, and getItemId reads rootView, so its result follows the row
 * bound most recently.
 */
package app.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.message.ChatMessage;
import app.image.ImageRequestBuilder;
import app.image.ImageRequestManager;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.R;
import com.ralrolor.projectframe.base.ProjectContext;

import java.util.List;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * Row layout inflated for new rows, also passed to the ArrayAdapter base.
     */
    private int layoutRes;
    private ViewHolder holder;
    private View rootView;
    private Activity activity;
    /**
     * Used as the image source for the left avatar in every conversation that is not a group.
     */
    private String peerId;

    public ChatMessageAdapter(Activity activity, int layoutRes, List<ChatMessage> datas, String p) {
        super(activity, layoutRes, datas);
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.peerId = p;
    }

    @Override
    public long getItemId(int position) {
        // Ignores position: returns the id of the row view last bound by getView, or before any
        // bind the last index, e.g. 4 when there are 5 items.
        if (rootView != null)
            return rootView.getId();
        else
            return getCount() - 1;
    }

    @Override
    public boolean hasStableIds() {
        // Reports ids as stable to the list, paired with the getItemId result above.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row carries the ViewHolder set as its tag when it was first inflated below,
        // so recycled rows must come from this adapter.
        if (convertView != null) {
            rootView = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with a null parent, so the layout root is not attached to the list.
            rootView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.leftMessage = (RelativeLayout) rootView.findViewById(R.id.leftMessage);
            holder.rightMessage = (RelativeLayout) rootView.findViewById(R.id.rightMessage);
            holder.leftPanel = (RelativeLayout) rootView.findViewById(R.id.leftPanel);
            holder.rightPanel = (RelativeLayout) rootView.findViewById(R.id.rightPanel);
            holder.sendingProgress = (ProgressBar) rootView.findViewById(R.id.sending);
            holder.sendErrorIcon = (ImageView) rootView.findViewById(R.id.sendError);
            holder.senderName = (TextView) rootView.findViewById(R.id.sender);
            holder.rightDesc = (TextView) rootView.findViewById(R.id.rightDesc);
            holder.systemMessage = (TextView) rootView.findViewById(R.id.systemMessage);
            holder.leftAvatar = (ImageView) rootView.findViewById(R.id.leftAvatar);
            holder.rightAvatar = (ImageView) rootView.findViewById(R.id.rightAvatar);
            holder.customView = (RelativeLayout) rootView.findViewById(R.id.customView);
            holder.unreadIcon = (ImageView) rootView.findViewById(R.id.unreaIv);
            rootView.setTag(holder);
        }
        // Positions at or past the end skip binding, and the row is returned as it was.
        if (position < getCount()) {
            final ChatMessage item = getItem(position);
            // The message fills the holder first, so the avatar load below replaces any image
            // showMessage put on leftAvatar.
            item.showMessage(holder, getContext());
            // In group chats several people appear on the left, so each row loads its own sender's
            // face URL.
            if (item.getMessage().getConversation().getType() == TIMConversationType.Group) {
                if (item.getMessage() != null && item.getMessage().getSenderProfile() != null) {
                    ImageRequestBuilder request = ImageRequestManager
                            .with(ProjectContext.appContext)
                            .load(item.getMessage().getSenderProfile().getFaceUrl())
                            .build();
                    // Placeholder and error share one default head image, so a failed load looks
                    // the same as a pending one.
                    request.setPlaceholder(R.drawable.head_other);
                    request.setError(R.drawable.head_other);
                    request.into(holder.leftAvatar);
                }
            } else {
                // One-to-one chats load peerId, so every left row shows the same peer image.
                ImageRequestBuilder request = ImageRequestManager
                        .with(ProjectContext.appContext)
                        .load(peerId)
                        .build();
                request.setPlaceholder(R.drawable.head_other);
                request.setError(R.drawable.head_other);
                request.into(holder.leftAvatar);
            }
            // The sender id and whether the conversation is one-to-one are read at tap time and
            // passed on to openHomepageByRole with the server's trainer check result.
            holder.leftAvatar.setOnClickListener(v -> {
                String userId = item.getMessage().getSender();
                boolean isC2C = item.getMessage().getConversation().getType() == TIMConversationType.C2C;
                DialogHelper.getInstance().showLoadingDialog(activity, false);
                ApiClient.getInstance().checkTrainer("checkTrainer", userId, result -> DialogHelper.getInstance().openHomepageByRole(activity, userId, isC2C, result));
            });
            // The right avatar is the logged-in user, whose id comes from the stored "user_id"
            // preference, and the one-to-one flag is passed as true whatever the conversation
            // type.
            holder.rightAvatar.setOnClickListener(v -> {
                String userId= LoginManager.getInstance().getPref("user_id");
                DialogHelper.getInstance().showLoadingDialog(activity, false);
                ApiClient.getInstance().checkTrainer("checkTrainer", userId, result -> DialogHelper.getInstance().openHomepageByRole(activity, userId, true, result));
            });
        }
        return rootView;
    }

    /**
     * Filled once per inflated row and then handed to ChatMessage.showMessage on each bind.
     */
    public class ViewHolder {
        public RelativeLayout leftMessage, rightMessage;
        public RelativeLayout leftPanel, rightPanel;
        public ProgressBar sendingProgress;
        public ImageView sendErrorIcon, leftAvatar, rightAvatar, unreadIcon;
        public TextView senderName, rightDesc, systemMessage;
        public RelativeLayout customView;
    }
}
