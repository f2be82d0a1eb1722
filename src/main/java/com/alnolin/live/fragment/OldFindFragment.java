/*
 * Older discovery screen listing up to three shop products, a banner carousel, activity cards, up
 * to two hot broadcasts and a horizontal, paged list of recommended trainers. It has pull-down
 * refresh and a top bar that fades in on scroll. loadData calls loadHomeData, which sends the
 * products request and the banner request side by side. The banner callback then starts the
 * activity, broadcast and first-page trainer requests, whatever the banner outcome. Trainer
 * responses from that chain and from horizontal scrolling both go through loadTrainers, which
 * keeps the page field in step.
 */
package com.alnolin.live.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import app.util.CommonUtils;
import app.text.TextBuilder;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BrowserActivity;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.CommonBannerLayout;
import com.alnolin.commonbase.widget.NoScrollGridView;
import com.alnolin.commonbase.widget.SlideDistanceScrollView;
import com.alnolin.live.R;
import com.alnolin.live.activity.CourseActivity;
import com.alnolin.live.activity.HotCoachActivity;
import com.alnolin.live.activity.LiveActivity;
import com.alnolin.live.adapter.CourseCardAdapter;
import com.alnolin.live.adapter.HotCoachAdapter;
import com.alnolin.live.adapter.HotLiveAdapter;
import com.alnolin.live.adapter.HotShopAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OldFindFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    public final static String TAG = OldFindFragment.class.getName();
    private View bgView;
    private View barView;
    private SlideDistanceScrollView scrollView;
    /**
     * productGrid shows the shop products and courseGrid shows the activity cards.
     */
    private NoScrollGridView productGrid, courseGrid;
    private HotShopAdapter productAdapter;
    private CourseCardAdapter courseAdapter;
    private NoScrollGridView videoGrid;
    private HotLiveAdapter liveAdapter;

    private CommonBannerLayout bannerLayout;
    private BGARefreshLayout refreshLayout;
    private RecyclerView trainerList;
    private HotCoachAdapter trainerAdapter;
    /**
     * Trainer page most recently requested; reset to 1 whenever page 1 loads successfully.
     */
    private int page = 1;
    /**
     * True only while the latest horizontal scroll step moved toward the end (dx > 0), so paging
     * fires only after a forward swipe.
     */
    private boolean canLoadMore;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_old;
    }

    @Override
    public void onClick(View v) {
        // The shop label and its more link open BrowserActivity with a shop address whose AppToken
        // query value is the current login token, passed as intent_string.
        if (v.getId() == R.id.shopTv || v.getId() == R.id.shopMoreTv) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", TextBuilder.create("https://wx.sportsapp.example/#/shop?AppToken=")
                    .append(LoginManager.getInstance().getToken()).toString());
            startActivity(intent);
        } else if (v.getId() == R.id.courseTv || v.getId() == R.id.courseMoreTv) {
            startActivity(new Intent(getActivity(), CourseActivity.class));
        } else if (v.getId() == R.id.videoTv || v.getId() == R.id.liveMoreTv) {
            startActivity(new Intent(getActivity(), LiveActivity.class));
        } else if (v.getId() == R.id.hotTv) {
            startActivity(new Intent(getActivity(), HotCoachActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDateReceiver(ApiResult result) {

    }

    @Override
    protected void loadData() {
        loadHomeData(false);
    }

    @Override
    protected void initView() {
        // Spacer sized to the status bar height so that the content starts below it.
        bgView = viewHolder.getView(R.id.bg_view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.getStatusBarHeight(getActivity()));
        bgView.setLayoutParams(lp);
        barView = viewHolder.getView(R.id.barView);
        productGrid = (NoScrollGridView) viewHolder.getView(R.id.gridView);
        productAdapter = new HotShopAdapter(getActivity());
        productGrid.setAdapter(productAdapter);
        courseGrid = (NoScrollGridView) viewHolder.getView(R.id.courseGridView);
        courseAdapter = new CourseCardAdapter(getActivity());
        courseGrid.setAdapter(courseAdapter);
        videoGrid = (NoScrollGridView) viewHolder.getView(R.id.videoGV);
        liveAdapter = new HotLiveAdapter(getActivity());
        videoGrid.setAdapter(liveAdapter);
        trainerList = (RecyclerView) viewHolder.getView(R.id.personRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trainerList.setLayoutManager(layoutManager);
        trainerAdapter = new HotCoachAdapter(getContext());
        trainerList.setAdapter(trainerAdapter);
        bannerLayout = viewHolder.getView(R.id.banner);
        scrollView = (SlideDistanceScrollView) viewHolder.getView(R.id.scrollView);
        scrollView.setOnScrollListener(new SlideDistanceScrollView.OnScrollListener() {
            @Override
            public void onScroll(int i, int oldy) {
                // Alpha rises linearly over the first 150dp of scroll. At density 2 that is 300
                // px, so i = 150 gives 0.5, and any offset past 300 px gives 1.
                if (i > CommonUtils.dpToPx(getContext(), 150))
                    barView.setAlpha(1f);
                else if (i > CommonUtils.dpToPx(getActivity(), 150))
                    barView.setAlpha(0f);
                else {
                    float alpha = 1 - ((CommonUtils.dpToPx(getActivity(), 150) - i) * 1f / CommonUtils.dpToPx(getActivity(), 150));
                    barView.setAlpha(alpha);
                }
            }
        });
        trainerList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePositions = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    Log.i("Debug-I", "lastVisiblePositions: " + lastVisiblePositions + " totalItemCount: " + totalItemCount);
                    // The page is advanced first and copied to p, so the callback uses the page it
                    // asked for even if page changes again before the answer. loadTrainers then
                    // appends because p is above 1; for example, position 9 of 10 trainers visible
                    // requests page 2.
                    if (lastVisiblePositions == totalItemCount - 1) {// 滚动到最后一个触发加载更多
                        if (canLoadMore) {
                            page++;
                            final int p = page;
                            ApiClient.getInstance().recommendTrainers("recommendTrainers", p, result -> {
                                loadTrainers(p, result);
                            });
                        }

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
        // The header labels and their more links share onClick, which tells them apart by view id.
        viewHolder.setOnClickListener(R.id.shopMoreTv, this);
        viewHolder.setOnClickListener(R.id.courseMoreTv, this);
        viewHolder.setOnClickListener(R.id.liveMoreTv, this);
        viewHolder.setOnClickListener(R.id.shopTv, this);
        viewHolder.setOnClickListener(R.id.courseTv, this);
        viewHolder.setOnClickListener(R.id.videoTv, this);
        viewHolder.setOnClickListener(R.id.hotTv, this);

        refreshLayout = (BGARefreshLayout) viewHolder.getView(R.id.PullToRefresh);
        refreshLayout.setPullDownRefreshEnable(true);
        refreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new com.alnolin.train.widget.AppRefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
    }

    /**
     * Loads every section of the screen. When silent is false, the loading dialog is shown first.
     * The products callback closes the dialog on any outcome. The activity and broadcast callbacks
     * each close it again and stop the pull-down refresh, so whichever of those two answers first
     * ends the refresh.
     */
    public void loadHomeData(final boolean silent) {
        if (!silent)
            DialogHelper.getInstance().showLoadingDialog(getActivity());

        ApiClient.getInstance().getProducts("getTrainbanners", result -> {
            ApiClient.getInstance().handleResult(result, ret -> {
                DialogHelper.getInstance().dismissDialog();
                if (ret == ResultCode.SUCCESS) {
                    DialogHelper.getInstance().dismissDialog();

                    productAdapter.clear();
                    ArrayList list = new ArrayList();
                    // Keeps at most three products: if 5 are returned, the first 3 are added; if 2
                    // are returned, both are added.
                    if (MapUtils.getListFromMap(result.getResultMap(), "products").size() > 3) {
                        for (int i = 0; i < 3; i++)
                            list.add(MapUtils.getListFromMap(result.getResultMap(), "products").get(i));
                    } else
                        list.addAll(MapUtils.getListFromMap(result.getResultMap(), "products"));
                    productAdapter.addAll(list);
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }
            });
        });

        ApiClient.getInstance().getBanners("getTrainbanners", result -> {
            ApiClient.getInstance().handleResult(result, ret -> {
                if (ret == ResultCode.SUCCESS) {
                    ArrayList list = MapUtils.getListFromMap(result.getResultMap(), "banners");
                    // An empty banner list hides the carousel instead of leaving a blank space.
                    if (list.size() > 0) {
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerLayout.setBannerData(list);
                        // Zero specs are UNSPECIFIED with size 0, so the carousel is measured at
                        // its own wanted size after taking the new data.
                        bannerLayout.measure(0, 0);
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    DialogHelper.getInstance().dismissDialog();
                    bannerLayout.setVisibility(View.GONE);
                }

                // The activity, broadcast and trainer requests all start inside the banner
                // callback, so they run after the banner answer and in parallel with each other.
                ApiClient.getInstance().getActivities("getActivitys", "", activityResult -> {
                    ApiClient.getInstance().handleResult(activityResult, ret1 -> {
                        refreshLayout.endRefreshing();// 停止刷新
                        DialogHelper.getInstance().dismissDialog();
                        if (ret1 == ResultCode.SUCCESS) {
                            courseAdapter.clear();
                            // Activity cards are replaced only on success; on failure the old
                            // cards stay and an error toast is shown.
                            courseAdapter.addAll(MapUtils.getListFromMap(activityResult.getResultMap(), "activitys"));
                        } else {
                            ToastUtils.showError(ret1);
                        }
                    });
                });

                ApiClient.getInstance().hotBroadcast("liveList", liveResult -> {
                    ApiClient.getInstance().handleResult(liveResult, ret1 -> {
                        refreshLayout.endRefreshing();// 停止刷新
                        DialogHelper.getInstance().dismissDialog();
                        if (ret1 == ResultCode.SUCCESS) {
                            liveAdapter.clear();
                            List list = MapUtils.getListFromMap(liveResult.getResultMap(), "broadcastList");
                            // Shows at most two broadcasts: 5 results add the first 2, 1 result
                            // adds it, and 0 leaves the grid empty after the clear.
                            if (list.size() > 2) {
                                for (int i = 0; i < 2; i++)
                                    liveAdapter.add(list.get(i));
                            } else if (list.size() > 0) {
                                liveAdapter.addAll(list);
                            }
                        } else {
                            ToastUtils.showError(ret1);
                        }
                    });
                });

                // Page 1 goes through loadTrainers, which clears the list and resets page to 1, so
                // scroll paging starts over after each refresh.
                ApiClient.getInstance().recommendTrainers("recommendTrainers", 1, trainerResult -> loadTrainers(1, trainerResult));
            });
        });
    }

    /**
     * Applies a trainer response that the caller has already fetched. The page parameter shadows
     * the field: page 1 clears the list and resets this.page, and any other page appends to it. On
     * failure, the list is left as it was and the error is shown.
     */
    public void loadTrainers(final int page, final ApiResult result) {
        ApiClient.getInstance().handleResult(result, ret -> {
            if (ret == ResultCode.SUCCESS) {
                if (page == 1) {
                    trainerAdapter.clear();
                    this.page = 1;
                }
                trainerAdapter.addItems(MapUtils.getListFromMap(result.getResultMap(), "trainers"));
            } else {
                ToastUtils.showError(ret);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A silent reload shows no dialog; the pull indicator is stopped by the activity or
        // broadcast callback in loadHomeData.
        loadHomeData(true);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells BGARefreshLayout not to start a load-more; more trainers come only
        // from horizontal scrolling.
        return false;
    }
}
