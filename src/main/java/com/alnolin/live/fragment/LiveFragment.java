/*
 * Live tab showing a header with up to six current broadcasts and a horizontal, paged list of
 * recommended trainers, above a two-column grid of playback broadcasts. loadData builds the grid's
 * request parameters, shows the loading dialog and starts the live-list and trainer requests
 * together. The grid is set up once the live list has answered and the trainers have loaded
 * successfully, by whichever of those responses comes later; the broadcastLoaded, trainersLoaded
 * and gridAttached flags track this. Pulling the grid reloads the header list and restarts trainer
 * paging at page 1. A start-live button is shown or hidden from a stored preference.
 */
package com.alnolin.live.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.util.CommonUtils;
import app.text.TextBuilder;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.universallist.UniversalGridView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.live.R;
import com.alnolin.live.activity.ChangeLiveActivity;
import com.alnolin.live.activity.LiveListActivity;
import com.alnolin.live.adapter.HotCoachAdapter;
import com.alnolin.live.adapter.LiveListAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.List;

public class LiveFragment extends BaseFragment {
    public final static String TAG = LiveFragment.class.getName();

    /**
     * Adapter for the header's broadcast grid; loadLiveList puts at most six items in it.
     */
    public  LiveListAdapter broadcastAdapter;

    private UniversalGridView universalGrid;
    private UniversalListParams listAdapter;

    private GridView liveGrid;
    private CommonViewHolder headerView;
    private RecyclerView personList;
    private View startLiveView;

    private HotCoachAdapter personAdapter;
    /**
     * Set once the live list answers, whether or not the request succeeded. trainersLoaded, below,
     * is set only by a successful trainer response.
     */
    private boolean broadcastLoaded;
    private boolean trainersLoaded;
    /**
     * True once loadLiveList has set up the grid; loadData resets it to false.
     */
    private boolean gridAttached;
    private int page = 1;
    /**
     * True only while the latest horizontal scroll step moved toward the end (dx > 0), so paging
     * fires only after a forward swipe.
     */
    private boolean canLoadMore;
    private View bgView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    /**
     * Fetches current broadcasts for the header and also sets up or reloads the playback grid. The
     * dialog is dismissed and broadcastLoaded is set on every outcome, before the result code is
     * checked.
     */
    public void loadLiveList() {
        ApiClient.getInstance().liveList("liveList", "", result -> {
            ApiClient.getInstance().handleResult(result, ret -> {
                DialogHelper.getInstance().dismissDialog();
                broadcastLoaded = true;
                // When trainers have already loaded, this is the later response and sets up the
                // grid. After that, each call only reloads it.
                if (!gridAttached && trainersLoaded) {
                    universalGrid.setup(listAdapter, new LiveListAdapter(getContext(),false), false);
                    gridAttached = true;
                }
                if (gridAttached) {
                    universalGrid.reload();
                }
                if (ret == ResultCode.SUCCESS) {
                    broadcastAdapter.clear();
                    List list = MapUtils.getListFromMap(result.getResultMap(), "broadcastList");
                    // The header holds at most six items. With 9 results, the first 6 are added
                    // and moreTv is shown; with 4, all are added and moreTv is hidden. With 0,
                    // moreTv is left unchanged while the section below is hidden.
                    if (list.size() > 6) {
                        for (int i = 0; i < 6; i++)
                            broadcastAdapter.add(list.get(i));
                        headerView.setVisible(R.id.moreTv,true);
                    } else if (list.size() > 0) {
                        broadcastAdapter.addAll(list);
                        headerView.setVisible(R.id.moreTv,false);
                    }
                    headerView.setVisible(R.id.textCoach,list.size() > 0);
                    headerView.setVisible(R.id.liveGrid,list.size() > 0);
                    headerView.setVisible(R.id.viewH,list.size() > 0);
                } else {
                    headerView.setVisible(R.id.textCoach,false);
                    headerView.setVisible(R.id.liveGrid,false);
                    headerView.setVisible(R.id.viewH,false);
                    ToastUtils.showError(ret);
                }
            });
        });
    }

    @Override
    public void onDateReceiver(ApiResult result) {
        // A deleted live reloads the header list. Updated user info rechecks whether the
        // start-live button may show.
        if ("updata_del_live".equals(result.getTaskId())) {
            loadLiveList();
        } else if ("updata_user_info".equals(result.getTaskId())) {
            if(TextBuilder.isPrefEqual("broadcast_en","1"))
                viewHolder.setVisible(R.id.startLive,true);
            else
                viewHolder.setVisible(R.id.startLive,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check from onDateReceiver so the button matches the preference each time the
        // fragment resumes.
        if(TextBuilder.isPrefEqual("broadcast_en","1"))
            viewHolder.setVisible(R.id.startLive,true);
        else
            viewHolder.setVisible(R.id.startLive,false);
    }

    @Override
    protected void initView() {
        bgView = viewHolder.getView(R.id.bg_view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.getStatusBarHeight(getActivity()));
        bgView.setLayoutParams(lp);
        startLiveView = viewHolder.getView(R.id.startLive);
        viewHolder.setOnClickListener(R.id.startLive, view -> {
                startActivity(new Intent(getContext(), ChangeLiveActivity.class));
        });

        getResources().getDisplayMetrics();

        // The header is inflated separately and added to the grid, so the broadcasts and trainers
        // scroll together with the playback items.
        headerView = CommonViewHolder.inflate(getContext(), R.layout.layout_live_fragment_head);
        liveGrid = headerView.getView(R.id.liveGrid);
        personList = (RecyclerView) headerView.getView(R.id.personRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        personList.setLayoutManager(layoutManager);
        broadcastAdapter = new LiveListAdapter(getContext(),true);
        personAdapter = new HotCoachAdapter(getContext());
        personList.setAdapter(personAdapter);
        liveGrid.setAdapter(broadcastAdapter);
        universalGrid = viewHolder.getView(R.id.gridView);
        universalGrid.getGridView().setNumColumns(2);
        universalGrid.getGridView().addHeaderView(headerView.getItemView());
        // Passing isLoad true keeps loadTrainers from setting up the grid again; the grid is
        // reloaded through loadLiveList instead.
        universalGrid.setPullListening(() -> {
            loadLiveList();
            page = 1;
            loadTrainers(page, true);
        });
        headerView.setOnClickListener(R.id.moreTv, view -> startActivity(new Intent(getContext(), LiveListActivity.class)));
        personList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePositions = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    Log.i("Debug-I", "lastVisiblePositions: " + lastVisiblePositions + " totalItemCount: " + totalItemCount);
                    // Triggers when scrolling stops with the last position visible after a forward
                    // swipe. For example, with position 9 of 10 trainers visible, page goes from 1
                    // to 2 before the request, and the new items are appended.
                    if (lastVisiblePositions == totalItemCount - 1) {// 滚动到最后一个触发加载更多
                        if(canLoadMore)
                            loadTrainers(++page, true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx > 0)
                    canLoadMore = true;
                else
                    canLoadMore = false;
            }
        });
    }

    @Override
    protected void loadData() {
        // Grid requests use the playbackList task, send the page number under the page key and
        // read items from broadcastList. This object is built before the requests start because
        // both callbacks pass it to setup.
        listAdapter = new UniversalListParams();
        listAdapter.setTaskId("playbackList");
        listAdapter.setPageable(true);
        listAdapter.setPageKey("page");
        listAdapter.setDataKeys(new CharSequence[]{"broadcastList"});
        listAdapter.setParams(ApiClient.getInstance().createNumTwentyParams());
        listAdapter.setUrl("https://api.sportsapp.example/sportsapp/broadcast/playbackList");
        listAdapter.setRefreshEnabled(false);
        listAdapter.setLoadMoreEnabled(false);
        DialogHelper.getInstance().showLoadingDialog(getActivity());
        // Cleared so that, on each load, the later of the two responses sets up the grid again.
        gridAttached = false;
        loadLiveList();
        loadTrainers(page, false);
    }

    /**
     * Requests one page of recommended trainers; the page parameter shadows the field. Page 1
     * replaces the horizontal list and any other page appends to it. isLoad false marks the first
     * load, in which this response sets up the grid if the live list answered first.
     */
    public void loadTrainers(int page, boolean isLoad) {
        ApiClient.getInstance().recommendTrainers("recommendTrainers", page, result -> {
            ApiClient.getInstance().handleResult(result, ret -> {
                if (ret == ResultCode.SUCCESS) {
                    trainersLoaded = true;
                    if (!isLoad && broadcastLoaded) {
                        universalGrid.setup(listAdapter, new LiveListAdapter(getContext(),false), false);
                    }
                    if (page == 1)
                        personAdapter.clear();
                    personAdapter.addItems(MapUtils.getListFromMap(result.getResultMap(), "trainers"));
                } else {
                    ToastUtils.showError(ret);
                }
            });
        });
    }

}
