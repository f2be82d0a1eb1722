/*
 * Shows one status in detail: a header with the upvote count and a horizontal strip of upvoter
 * avatars, above a comment list loaded from the comments endpoint. The status id and vote count
 * arrive as the intent_string and intent_int extras. Writing in the input dialog posts a comment
 * and reloads the list, and the list's result listener closes the loading indicator. Tapping the
 * vote count opens VotesActivity for the same status id.
 */
package com.alnolin.cricle.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.InputDialog;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.cricle.R;
import com.alnolin.cricle.adapter.CommentAdapter;
import com.alnolin.cricle.adapter.GroupMemberAdapter;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.List;

public class StatusDetailActivity extends BaseActivity {
    public static final String CLASS_NAME = StatusDetailActivity.class.getName();

    private CommonNavBar navBar;
    private UniversalListView listView;
    private UniversalListParams listParams;

    private InputDialog commentDialog;
    private String statusId;
    private String votesCount;
    private CommonViewHolder headView;
    private RecyclerView headRecycler;
    private GroupMemberAdapter upvotesAdapter;
    private Handler handler = new Handler();

    @Override
    protected int setContentById() {
        return R.layout.activity_status_detail;
    }

    @Override
    protected void initData() {
        // This uses headView, listView and upvotesAdapter, which initView creates, so it depends
        // on initView having run first.
        statusId = getIntent().getStringExtra("intent_string");
        votesCount = getIntent().getStringExtra("intent_int");
        headView.setText(R.id.votesNum, votesCount + getString(R.string.StatusDetailActivity_text2));
        headView.setOnClickListener(R.id.votesNum, this);

        String iconUrl = LoginManager.getInstance().getPref("icon_url");
        ImageLoader.loadHeadImage(this, iconUrl, viewUtils.getView(R.id.headIv));

        //评论列表配置
        listParams = new UniversalListParams();
        // The list reads each page's items from the comments key and sends the page number under
        // page. Load-more and pull-to-refresh are both off, and after the automatic first load the
        // list is refetched here through reload() once a comment is posted.
        listParams.setTag(CLASS_NAME);
        listParams.setAutoLoad(true);
        listParams.setPageKey("page");
        listParams.setDataKeys(new CharSequence[]{"comments"});
        listParams.setParams(ApiClient.getInstance().createArticleListParams(statusId, 10));
        listParams.setUrl("https://api.sample.example/service/group/getComments");
        listParams.setLoadMoreEnabled(false);
        listParams.setRefreshable(false);
        listView.setup(listParams, new CommentAdapter(this), true);
        // Closes the loading indicator that the comment callback opens just before calling
        // reload().
        listParams.setOnResultListener(rs -> closeLoding());

        commentDialog = new InputDialog(this, R.style.InputDialog);
        commentDialog.setOnInputListener(content -> {
            // A posted comment triggers a full reload so the new entry appears. A failure only
            // shows the result toast and leaves the list as it is.
            ApiClient.getInstance().addComment("addComment", statusId, content, result -> {
                ApiClient.getInstance().handleResult(result, code -> {
                    if (code == ResultCode.SUCCESS) {
                        showLoding();
                        listView.reload();
                    } else {
                        ToastUtils.showResultToast(code);
                    }
                });
            });
        });

        //获取点赞数据
        int pageIndex = 1;
        int pageSize = 7;
        // Fetches just the first page of 7 upvotes for the header strip; the full list is left to
        // VotesActivity.
        ApiClient.getInstance().getUpvotes("addComment", statusId, pageIndex, pageSize, result -> {
            ApiClient.getInstance().handleResult(result, code -> {
                if (code == ResultCode.SUCCESS) {
                    List upvotes = MapUtils.getList(result.getResultMap(), "upvotes");
                    upvotesAdapter.setItems(upvotes);
                } else {
                    ToastUtils.showResultToast(code);
                }
            });
        });
    }

    @Override
    protected void initView() {
        navBar = viewUtils.getView(R.id.NavBar);
        navBar.setTitle(getString(R.string.StatusDetailActivity_text1));
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);

        //头部
        headView = CommonViewHolder.inflate(this, R.layout.layout_status_detail_head);
        // The header is inflated on its own and added to the comment list as a header view, so it
        // scrolls with the comments. Its RecyclerView lays the avatars out in a horizontal row.
        headRecycler = headView.getView(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        headRecycler.setLayoutManager(layoutManager);

        //评论列表配置
        listView = viewUtils.getView(R.id.recycleView);
        listView.getListView().addHeaderView(headView.getItemView());
        listView.getListView().setDividerHeight(0);

        //点赞列表配置
        upvotesAdapter = new GroupMemberAdapter(this);
        headRecycler.setAdapter(upvotesAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.inputTV) {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            // Stretches the dialog window to the full display width before it is shown.
            WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();
            params.width = defaultDisplay.getWidth();
            commentDialog.getWindow().setAttributes(params);
            commentDialog.setCancelable(true);

            commentDialog.show();
            handler.postDelayed(() -> {
                commentDialog.show();
            }, 100);
        } else if (view.getId() == R.id.votesNum) {
            // Passes the status id on as intent_string, which VotesActivity reads to request its
            // upvote list.
            Intent intent = new Intent(this, VotesActivity.class);
            intent.putExtra("intent_string", statusId);
            startActivity(intent);
        }
    }

}
