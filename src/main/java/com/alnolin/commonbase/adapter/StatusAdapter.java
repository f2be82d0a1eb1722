/*
 * Binds each post map of a list to the adapter_state row: author header, a single image or a grid
 * of images, like state, up to two inline comments, an expandable body and action buttons. convert
 * reads the map through MapUtils and wires handlers that either start activities looked up by
 * class name or call ApiClient, writing results back into the same map and passing it to the base
 * adapter with set or remove. Expand states are kept per position in expandStates and cleared by
 * replaceAll. deleteComment and removeComment update commentCount, the post map and the view-all
 * label after a comment is deleted.
 */
package com.alnolin.commonbase.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtils;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.ShareManager;
import com.alnolin.commonbase.bean.PicItem;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.activity.ImagePreviewActivity;
import com.alnolin.commonbase.widget.NoScrollGridView;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatusAdapter extends LoadMoreAdapter {

    /**
     * Cast from the constructor's context, so the adapter can only be created with a BaseActivity;
     * it is used for image loading, dialogs and starting activities.
     */
    private BaseActivity activity;
    private int commentCount;
    /**
     * Line limit applied to the body text in stateCollapsed, both on bind and when the toggle
     * collapses it.
     */
    int collapsedLines = 3;

    /**
     * 未知状态
     * 此状态仅仅当对应位置未被展开过，才会有此状态
     * 系统刚开始加载博文时，应该有此状态因为都没展开过
     */
    int stateUnknown = -1;
    /**
     * 展开状态
     */
    int stateExpanded = 3;
    /**
     * 折叠状态
     */
    int stateCollapsed = 2;
    /**
     * 无更多状态，即无需展开与收起
     */
    int stateNoMore = 1;

    /**
     * 存放博文状态的集合
     */
    SparseArray<Integer> expandStates;//key是条目位置，value是博文状态

    /**
     * 是否可以点击用户
     */
    boolean clickableUser;

    /**
     * 是否为自己的博文列表
     */
    boolean ownerView;

    /**
     * 是否显示最后一个条目占位View
     */
    boolean showLastView;

    /**
     * clickableUser enables the tap on the author header, ownerView changes which of the delete
     * and complain icons show, and showLastView turns on the spacer below the final row.
     */
    public StatusAdapter(Context context, boolean clickableUser, boolean ownerView, boolean showLastView) {
        super(context, R.layout.adapter_state);
        this.activity = (BaseActivity) context;
        this.clickableUser = clickableUser;
        this.ownerView = ownerView;
        expandStates = new SparseArray<>();
        this.showLastView = showLastView;
    }


    @Override
    protected void convert(CommonViewHolder holder, Object o, final int position) {
        // Each item must be a Map; the click handlers below capture this map and change it in
        // place, so a later rebind shows the new like and comment values.
        final Map map = (Map) o;
        String str="";
        final ImageView pic = (ImageView) holder.getView(R.id.iv);
        NoScrollGridView gv = (NoScrollGridView) holder.getView(R.id.gv);
        // Wraps every URL in "pics" in a PicItem, and the item count picks the layout below: none,
        // one sized image, or a NoScrollGridView. str is left holding the last URL, or empty if
        // there are none.
        final ArrayList<PicItem> items = new ArrayList<PicItem>();
        for (int i = 0; i <MapUtils. getList(map,"pics").size(); i++) {
            str=(String) MapUtils.getList(map,"pics").get(i);
            PicItem item = new PicItem();
            item.setPic((String) MapUtils.getList(map,"pics").get(i));
            items.add(item);
        }

        ImageLoader.loadDefaultImage(activity, MapUtils.getString(map,"icon_url"), (ImageView) holder.getView(R.id.headIcon));
        holder.setText(R.id.nameTv, MapUtils.getString(map,"username"));
        holder.setText(R.id.timeTv, MapUtils.getString(map,"create_time"));
        holder.setText(R.id.loveTv, MapUtils.getString(map,"upvote_count"));
        final String voteState=MapUtils.getString(map,"isvote");
        // Only an isvote of exactly "0" shows the empty heart; any other value shows the filled
        // heart.
        holder.setImageResource(R.id.loveIv, "0".equals(voteState) ? R.drawable.icon_love_n : R.drawable.icon_love_y);
        if (items.size() <= 0) {
            holder.setVisible(R.id.gv, false);
            holder.setVisible(R.id.ivLayout, false);
        } else if (items.size() == 1) {
            // A single image is scaled to fit a square whose side is 60% of the screen width,
            // keeping its aspect ratio. With a 1080 px wide screen the side is 648: an 800x400
            // picture gets 648x324, a 400x800 one gets 324x648.
            int picWidth = NumberUtils.toInt(MapUtils.getString(map,"pic_width"));
            int picHeight = NumberUtils.toInt(MapUtils.getString(map,"pic_heigth"));
            RelativeLayout.LayoutParams params = null;
            if (picWidth >= picHeight) {
                params = new RelativeLayout.LayoutParams((int) (CommonUtils.getScreenWidth(activity) * 0.6), (int) (((float) picHeight / (float) picWidth) * (int) (CommonUtils.getScreenWidth(activity) * 0.6)));
            } else {
                params = new RelativeLayout.LayoutParams((int) (((float) picWidth / (float) picHeight) * (int) (CommonUtils.getScreenWidth(activity) * 0.6)), (int) (CommonUtils.getScreenWidth(activity) * 0.6));
            }
            // Left margin dp_20 and top margin dp_8, both read from dimension resources in pixels.
            params.setMargins((int) activity.getResources().getDimension(R.dimen.dp_20), (int) activity.getResources().getDimension(R.dimen.dp_8), 0, 0);
            pic.setLayoutParams(params);
            // Type "1" marks a video post: the play icon is shown and a tap starts the player
            // activity instead of the image preview.
            if (MapUtils.getString(map,"type").equals("1")) {
                holder.setVisible(R.id.gv, false);
                holder.setVisible(R.id.ivLayout, true);
                holder.setVisible(R.id.playIv, true);
            } else {
                holder.setVisible(R.id.gv, false);
                holder.setVisible(R.id.ivLayout, true);
                holder.setVisible(R.id.playIv, false);
            }
            ImageLoader.loadDefaultImage(activity, items.get(0).getPic(), pic);
            pic.setOnClickListener(v -> {
                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                if (MapUtils.getString(map,"type").equals("1")) {
                    try {
                        // The player class is looked up by name at run time, so this module holds
                        // no compile-time reference to it; if the lookup or start throws, the tap
                        // does nothing.
                        Intent intent1 = new Intent(activity, Class.forName("com.alnolin.tlive.play.TCVodPlayerActivity"));
                        intent1.putExtra("play_url", MapUtils.getString(map,"video_url"));
                        intent1.putExtra("play_type", false);
                        intent1.putExtra("pusher_name", MapUtils.getString(map,"username"));
                        intent1.putExtra("pusher_avatar", MapUtils.getString(map,"icon_url"));
                        intent1.putExtra("cover_pic", items.get(0).getPic());
                        intent1.putExtra("intent_boolean", true);
                        activity.startActivity(intent1);
                    } catch (Exception e) {

                    }
                } else {
                    // The preview receives the one-item list and starts at index 0.
                    intent.putExtra("intent_bean", items);
                    intent.putExtra("intent_int", 0);
                    activity.startActivity(intent);
                }

            });
        } else {
            // For two or more images a fresh StatusImageAdapter is built on every bind and filled
            // with the items, so the grid never shows a previous row's pictures.
            StatusImageAdapter imageAdapter = new StatusImageAdapter(activity);
            holder.setVisible(R.id.gv, true);
            holder.setVisible(R.id.ivLayout, false);
            gv.setAdapter(imageAdapter);
            imageAdapter.addAll(items);
        }


        final ArrayList<Map> comments = MapUtils.getList(map,"comments");
        // This is one field shared by the whole adapter, so each bind overwrites it. It holds the
        // inline comments list size of the row bound most recently, and deleteComment replaces it
        // with the comment count of the post the deleted comment belongs to.
        commentCount = comments.size();
        // At most two comments are shown inline, taken from the start of the list; the rest are
        // reached through the view-all label set further down.
        if (comments.size() >=2) {
            holder.setVisible(R.id.commentLayout1, true);
            holder.setText(R.id.cName1tv, MapUtils.getString(comments.get(0),"username") + ":");
            holder.setText(R.id.commentTv1, MapUtils.getString(comments.get(0),"content") + "");
            holder.setVisible(R.id.commentLayout2, true);
            holder.setText(R.id.cName2tv, MapUtils.getString(comments.get(1),"username") + ":");
            holder.setText(R.id.commentTv2,""+MapUtils.getString(comments.get(1),"content"));

            // Tapping a comment deletes it only if its user_id equals the logged-in user's stored
            // user_id; otherwise the listener is cleared, because the recycled row may still carry
            // a delete handler from an earlier bind.
            if (LoginManager.getInstance().getPref("user_id") != null && LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(comments.get(0),"user_id"))) {
                holder.setOnClickListener(R.id.commentTv1, v -> deleteComment(MapUtils.getString(comments.get(0),"comment_id"), holder.getView(R.id.commentLayout1), (TextView) holder.getView(R.id.allConment)));
            } else {
                holder.getView(R.id.commentTv1).setOnClickListener(null);
            }
            if (LoginManager.getInstance().getPref("user_id") != null && LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(comments.get(1),"user_id"))) {
                holder.setOnClickListener(R.id.commentTv2, v -> deleteComment(MapUtils.getString(comments.get(1),"comment_id"), holder.getView(R.id.commentLayout2), (TextView) holder.getView(R.id.allConment)));
            } else {
                holder.getView(R.id.commentTv2).setOnClickListener(null);
            }
        } else if (comments.size() >=1) {
            holder.setVisible(R.id.commentLayout1, true);
            holder.setText(R.id.cName1tv, MapUtils.getString(comments.get(0),"username") + ":");
            holder.setText(R.id.commentTv1, MapUtils.getString(comments.get(0),"content") + "");
            holder.setVisible(R.id.commentLayout2, false);
            if (LoginManager.getInstance().getPref("user_id") != null && LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(comments.get(0),"user_id"))) {
                holder.setOnClickListener(R.id.commentTv1, v -> deleteComment(MapUtils.getString(comments.get(0),"comment_id"), holder.getView(R.id.commentLayout1), (TextView) holder.getView(R.id.allConment)));
            } else {
                holder.getView(R.id.commentTv1).setOnClickListener(null);
            }
        } else {
            holder.setVisible(R.id.commentLayout1, false);
            holder.setVisible(R.id.commentLayout2, false);
        }



        // The label and the comment icon open the same detail activity, passing article_id and
        // upvote_count, both as strings.
        holder.setOnClickListener(R.id.allConment, v -> {
            try {
                Intent intent = new Intent(activity, Class.forName("com.alnolin.cricle.activity.StatusDetailActivity"));
                intent.putExtra("intent_string", MapUtils.getString(map,"article_id"));
                intent.putExtra("intent_int", MapUtils.getString(map,"upvote_count"));
                activity.startActivity(intent);
            } catch (ClassNotFoundException e) {
                throw new NullPointerException("Can not find LoginActivity");
            }
        });
        holder.setOnClickListener(R.id.commentIv, v -> {
            try {
                Intent intent = new Intent(activity, Class.forName("com.alnolin.cricle.activity.StatusDetailActivity"));
                intent.putExtra("intent_string", MapUtils.getString(map,"article_id"));
                intent.putExtra("intent_int", MapUtils.getString(map,"upvote_count"));
                activity.startActivity(intent);
            } catch (ClassNotFoundException e) {
                throw new NullPointerException("Can not find LoginActivity");
            }
        });
        // Without clickableUser no listener is set here. An istrainer of "1" opens the coach
        // homepage, anything else the normal homepage, each with the author's user_id.
        if (clickableUser) {
            holder.setOnClickListener(R.id.userLayout, v -> {
                if("1".equals(MapUtils.getString(map,"istrainer"))) {
                    try {
                        activity.startActivity(new Intent(activity, Class.forName("com.alnolin.mine.ui.activity.CoachHomepageActivity"))
                                .putExtra("intent_string", MapUtils.getString(map,"user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }else{
                    try {
                        activity.startActivity(new Intent(activity, Class.forName("com.alnolin.mine.ui.activity.HomepageActivity"))
                                .putExtra("intent_string", MapUtils.getString(map,"user_id")));
                    } catch (ClassNotFoundException e) {
                        throw new NullPointerException("Can not find LoginActivity");
                    }
                }
            });
        }

        // On success the like is toggled from voteState, the value read at bind time, and written
        // back into the map, then set(map, map) gives the updated map to the base adapter. For
        // example isvote "0" with upvote_count "5" becomes isvote "1" and "6"; isvote "1" with "6"
        // becomes "0" and "5".
        holder.setOnClickListener(R.id.loveLayout, v -> ApiClient.getInstance().upvoteArticle("upvote",MapUtils.getString(map,"article_id"), response -> ApiClient.getInstance().handleResult(response, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                int count=Integer.parseInt(MapUtils.getString(map,"upvote_count"));
                if ("0".equals(voteState)) {
                    map.put("isvote","1");
                    count += 1;
                    map.put("upvote_count","" + count );
                } else {
                    count -= 1;
                    map.put("upvote_count","" + count );
                    map.put("isvote","0");
                }
                set(map,map);
            } else {
                ToastUtils.showError(resultCode);
            }
        })));

        // Evaluated only when a user_id preference exists. The delete icon shows in the owner's
        // own list or on the user's own post; the complain icon shows only when neither holds, so
        // exactly one of the two is visible.
        if (LoginManager.getInstance().getPref("user_id") != null) {
            holder.setVisible(R.id.delIv, ownerView ? true : LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map,"user_id")));
            holder.setVisible(R.id.complain, !ownerView && !LoginManager.getInstance().getPref("user_id").equals(MapUtils.getString(map,"user_id")));
        }

        holder.setOnClickListener(R.id.complain, v -> {
            try {
                activity.startActivity(new Intent(activity, Class.forName("com.alnolin.cricle.activity.StateComplainActivity"))
                        .putExtra("intent_string", MapUtils.getString(map,"article_id")));
            } catch (ClassNotFoundException e) {
                throw new NullPointerException("Can not find LoginActivity");
            }
        });

        // Only the right-hand Confirm button goes ahead. The loading dialog is dismissed before
        // the result is checked, and on success remove(map) drops this post from the adapter's
        // data.
        holder.setOnClickListener(R.id.delIv, v -> DialogHelper.getInstance().showMessageDialog(activity, "确定删除这条动态吗？", activity.getString(R.string.Cancel), activity.getString(R.string.Confirm), action -> {
            if (action == DialogHelper.ButtonAction.RIGHT) {
                DialogHelper.getInstance().showLoadingDialog(activity);
                ApiClient.getInstance().deleteArticle("delStaute",MapUtils.getString(map,"article_id"), jsonObject -> ApiClient.getInstance().handleResult(jsonObject, resultCode -> {
                    DialogHelper.getInstance().dismissDialog();
                    if (resultCode == ResultCode.SUCCESS) {
                        remove(map);
                    } else {
                        ToastUtils.showError(resultCode);
                    }
                }));
            }
        }));

        // 分享时使用最后一张图片
        final String sharePic = str;
        // The share link carries this post's article_id and the current user's id as query values.
        holder.setOnClickListener(R.id.share, v -> {
            ShareManager.getInstance().showSharePopup(activity, false, "运动社区", "每日健身乐不停！健康生活在这里开启！", sharePic, "https://wx.sportsapp.example/#/circle/comment/" + MapUtils.getString(map,"article_id") + "?fuid=" + LoginManager.getInstance().getPref("user_id"));
        });

        TextView mContentTv = (TextView) holder.getView(R.id.cotentTv);
        TextView mExpandTv = (TextView) holder.getView(R.id.moreTv);

        // Expand state is read by adapter position. For a position not seen yet, the text is laid
        // out without a line limit and a TextPreDrawListener is attached with this adapter, both
        // views and the position; known states are applied directly.
        int state = expandStates.get(position, stateUnknown);
        if (state == stateUnknown) {
            mContentTv.getViewTreeObserver().addOnPreDrawListener(new TextPreDrawListener(this, mContentTv, mExpandTv, position));
            mContentTv.setMaxLines(Integer.MAX_VALUE);
        } else {
            if (state == stateNoMore) {
                mExpandTv.setVisibility(View.GONE);
            } else if (state == stateCollapsed) {
                mContentTv.setMaxLines(collapsedLines);
                mExpandTv.setVisibility(View.VISIBLE);
                mExpandTv.setText("展开");
            } else if (state == stateExpanded) {
                mContentTv.setMaxLines(Integer.MAX_VALUE);
                mExpandTv.setVisibility(View.VISIBLE);
                mExpandTv.setText("收起");
            }
        }

        // Empty content hides the body, while the expand state handling above is left as it is.
        if (TextUtils.isEmpty(MapUtils.getString(map,"content"))) {
            mContentTv.setVisibility(View.GONE);
        } else {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setText(MapUtils.getString(map,"content"));
        }
        // The toggle only moves between stateCollapsed and stateExpanded and records the new
        // state, so the choice survives scrolling; taps in stateUnknown or stateNoMore do nothing.
        mExpandTv.setOnClickListener(v -> {
            int state1 = expandStates.get(position, stateUnknown);
            if (state1 == stateCollapsed) {
                mContentTv.setMaxLines(Integer.MAX_VALUE);
                mExpandTv.setText("收起");
                expandStates.put(position, stateExpanded);
            } else if (state1 == stateExpanded) {
                mContentTv.setMaxLines(collapsedLines);
                mExpandTv.setText("展开");
                expandStates.put(position, stateCollapsed);
            }
        });

        // The view-all label appears only when comment_count exceeds 2, the number shown inline:
        // "5" gives a label with 5, while "2" or an empty value hides it.
        if (!TextUtils.isEmpty(MapUtils.getString(map,"comment_count")) && (Integer.parseInt(MapUtils.getString(map,"comment_count")) > 2)) {
            holder.setVisible(R.id.allConment, true);
            holder.setText(R.id.allConment, "查看所有" + MapUtils.getString(map,"comment_count") + "条评论");
        } else {
            holder.setVisible(R.id.allConment, false);
        }

        // With showLastView the spacer shows on the final row only, for example position 9 of 10
        // items.
        if (showLastView) {
            holder.setVisible(R.id.lastView, position == (data.size() - 1));
        } else {
            holder.setVisible(R.id.lastView, false);
        }
    }


    /**
     * Expand states are keyed by position, so they are dropped when the whole list is replaced;
     * otherwise a new post at position 0 would take on the old post's collapsed or expanded state.
     */
    @Override
    public void replaceAll(List list) {
        super.replaceAll(list);
        if (expandStates != null) {
            expandStates.clear();
        }
    }

    /**
     * This runs after the user confirms in a dialog. On success it hides the given comment view,
     * removes the comment from its post and sets commentCount to the post's decremented
     * comment_count. At 2 or fewer the "view all" label is hidden, because both
     * remaining comments are already shown inline. For example, 4 becomes 3 and the label reads 3.
     */
    public void deleteComment(String comment_id, View cView, TextView allT) {
        DialogHelper.getInstance().showMessageDialog(activity, "确定删除这条评论吗？", activity.getString(R.string.Cancel), activity.getString(R.string.Confirm), action -> {
            if (action == DialogHelper.ButtonAction.RIGHT) {
                DialogHelper.getInstance().showLoadingDialog(activity);
                ApiClient.getInstance().deleteComment("delComment",comment_id, jsonObject -> ApiClient.getInstance().handleResult(jsonObject, resultCode -> {
                    DialogHelper.getInstance().dismissDialog();
                    if (resultCode == ResultCode.SUCCESS) {
                        // The tapped inline comment is hidden at once, then the count returned by
                        // removeComment decides the label.
                        cView.setVisibility(View.GONE);
                        commentCount = removeComment(comment_id);
                        if (commentCount <= 2) {
                            allT.setVisibility(View.GONE);
                        } else {
                            allT.setVisibility(View.VISIBLE);
                            allT.setText("查看所有" + commentCount + "条评论");
                        }
                    } else {
                        ToastUtils.showError(resultCode);
                    }
                }));
            }
        });
    }

    /**
     * Searches every post in data for the comment id, removes the first match from that post's
     * comments list, stores comment_count minus one and passes the post to set. With comment_count
     * "4" it stores and returns 3. If no post holds the id, nothing changes and commentCount minus
     * one is returned.
     */
    private int removeComment(String comment_id) {
        for (Object o : data) {
            Map post = (Map) o;
            ArrayList<Map> list = MapUtils.getList(post, "comments");
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(comment_id, MapUtils.getString(list.get(i), "comment_id"))) {
                    list.remove(i);
                    post.put("comments", list);
                    int count = NumberUtils.toInt(MapUtils.getString(post, "comment_count")) - 1;
                    post.put("comment_count", "" + count);
                    set(post, post);
                    return count;
                }
            }
        }
        return commentCount - 1;
    }


}
