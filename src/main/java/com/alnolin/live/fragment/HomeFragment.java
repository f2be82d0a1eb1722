/*
 * Home screen showing two banner carousels, a group image and a grid of hot live broadcasts, with
 * pull-down refresh and a top bar that fades in on scroll. initView binds the views, adapters and
 * listeners. loadData then starts two independent request chains: type 1 banners followed by the
 * live list, and type 0 banners for the second carousel. A pull-down refresh reruns both chains
 * without the loading dialog. The live-list callback stops the refresh indicator and closes the
 * dialog, so that chain decides when loading looks finished.
 */
package com.alnolin.live.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;

import app.util.CommonUtils;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.CommonBannerLayout;
import com.alnolin.commonbase.widget.NoScrollGridView;
import com.alnolin.commonbase.widget.SlideDistanceScrollView;
import com.alnolin.live.R;
import com.alnolin.live.activity.LiveActivity;
import com.alnolin.live.adapter.HotLiveAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Top bar whose alpha follows the scroll offset, becoming opaque once the page has scrolled
     * past 250dp.
     */
    private View barView;
    private SlideDistanceScrollView scrollView;
    private NoScrollGridView videoGrid;
    private HotLiveAdapter liveAdapter;
    private CommonBannerLayout bannerLayout;
    private CommonBannerLayout bannerLayout2;
    private BGARefreshLayout refreshLayout;
    private View bgView;
    private ImageView groupImage;

    @Override
    protected void loadData() {
        loadHomeData(false);
        loadSecondBanners(false);
        // The image spans the screen width and is 0.53333 times as tall, cast to int, so a 1080 px
        // wide screen gives 575 px. groupImage is assigned in initView, so initView must run
        // before this.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtils.getScreenWidth(getActivity()), (int) (CommonUtils.getScreenWidth(getActivity()) * 0.53333f));
        groupImage.setLayoutParams(lp);
    }

    @Override
    protected void initView() {
        bgView = viewHolder.getView(R.id.bg_view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.getStatusBarHeight(getActivity()));
        bgView.setLayoutParams(lp);
        barView = viewHolder.getView(R.id.barView);
        groupImage = (ImageView) viewHolder.getView(R.id.groupIv);
        videoGrid = (NoScrollGridView) viewHolder.getView(R.id.videoGV);
        liveAdapter = new HotLiveAdapter(getActivity());
        videoGrid.setAdapter(liveAdapter);
        bannerLayout = viewHolder.getView(R.id.banner);
        bannerLayout2 = viewHolder.getView(R.id.banner2);
        scrollView = viewHolder.getView(R.id.scrollView);
        scrollView.setOnScrollListener(new SlideDistanceScrollView.OnScrollListener() {
            @Override
            public void onScroll(int i, int oldy) {
                // Alpha rises linearly over the first 250dp of scroll and stays at 1 past that
                // point.
                if (i > CommonUtils.dpToPx(getContext(), 250))
                    barView.setAlpha(1f);
                else if (i > CommonUtils.dpToPx(getActivity(), 250))
                    barView.setAlpha(0f);
                else {
                    // The formula reduces to i divided by the 250dp distance. At density 3 that
                    // distance is 750 px, so i = 375 gives 0.5 and i = 0 gives 0.
                    float alpha = 1 - ((CommonUtils.dpToPx(getActivity(), 250) - i) * 1f / CommonUtils.dpToPx(getActivity(), 250));
                    barView.setAlpha(alpha);
                }
            }
        });
        viewHolder.setOnClickListener(R.id.liveMoreTv, this);
        refreshLayout = (BGARefreshLayout) viewHolder.getView(R.id.PullToRefresh);
        refreshLayout.setPullDownRefreshEnable(true);
        refreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new com.alnolin.train.widget.AppRefreshViewHolder(getContext(), true);
        refreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        viewHolder.setOnClickListener(R.id.groupIv, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liveMoreTv) {
            startActivity(new Intent(getActivity(), LiveActivity.class));
        } else if (v.getId() == R.id.groupIv) {
            try {
                // The activity is looked up by class name at run time, with no compile-time
                // reference. If it cannot be loaded, the exception is caught and the tap has no
                // effect.
                startActivity(new Intent(getActivity(), Class.forName("com.alnolin.cricle.activity.MyGroupsActivity")).putExtra("intent_int", 1));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDateReceiver(ApiResult result) {

    }


    /**
     * Loads type 0 banners into the second carousel and its container bannerView2. Non-silent
     * calls show the loading dialog; on success this method leaves it open for the loadHomeData
     * chain to close, and it never ends the pull-down refresh.
     */
    public void loadSecondBanners(final boolean silent) {
        if (!silent)
            DialogHelper.getInstance().showLoadingDialog(getActivity());
        ApiClient.getInstance().getBannersByType("getTrainbanners", 0, result -> {
            ApiClient.getInstance().handleResult(result, ret -> {
                if (ret == ResultCode.SUCCESS) {
                    ArrayList list = MapUtils.getListFromMap(result.getResultMap(), "banners");
                    // An empty list hides both the carousel and its container, and so does a
                    // failed request below.
                    if (list.size() > 0) {
                        bannerLayout2.setVisibility(View.VISIBLE);
                        bannerLayout2.setBannerData(list);
                        // Zero specs are UNSPECIFIED with size 0, so the carousel is measured at
                        // its own wanted size after taking the new data.
                        bannerLayout2.measure(0, 0);
                        viewHolder.setVisible(R.id.bannerView2, true);
                    } else {
                        bannerLayout2.setVisibility(View.GONE);
                        viewHolder.setVisible(R.id.bannerView2, false);
                    }
                } else {
                    DialogHelper.getInstance().dismissDialog();
                    bannerLayout2.setVisibility(View.GONE);
                    viewHolder.setVisible(R.id.bannerView2, false);
                }
            });
        });
    }

    /**
     * Loads type 1 banners into the first carousel, then requests the hot live list whatever the
     * banner outcome. The second request is nested in the first callback, so endRefreshing and the
     * final dialog dismiss wait for both answers.
     */
    public void loadHomeData(final boolean silent) {
        if (!silent)
            DialogHelper.getInstance().showLoadingDialog(getActivity());

        ApiClient.getInstance().getBannersByType("getTrainbanners", 1, result -> {
            ApiClient.getInstance().handleResult(result, ret -> {
                if (ret == ResultCode.SUCCESS) {
                    ArrayList list = MapUtils.getListFromMap(result.getResultMap(), "banners");
                    if (list.size() > 0) {
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerLayout.setBannerData(list);
                        bannerLayout.measure(0, 0);
                    } else {
                        bannerLayout.setVisibility(View.GONE);
                    }
                } else {
                    DialogHelper.getInstance().dismissDialog();
                    bannerLayout.setVisibility(View.GONE);
                }

                ApiClient.getInstance().hotBroadcast("liveList", liveResult -> {
                    ApiClient.getInstance().handleResult(liveResult, ret1 -> {
                        refreshLayout.endRefreshing();// 停止刷新
                        DialogHelper.getInstance().dismissDialog();
                        if (ret1 == ResultCode.SUCCESS) {
                            // Items are replaced only on success. A failed reload keeps the
                            // previous list and shows an error toast.
                            liveAdapter.clear();
                            List list = MapUtils.getListFromMap(liveResult.getResultMap(), "broadcastList");
                            if (list.size() > 0)
                                liveAdapter.addAll(list);
                        } else {
                            ToastUtils.showError(ret1);
                        }
                    });
                });

            });
        });

    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Silent reloads show no dialog. The pull indicator is stopped in the live-list callback
        // of loadHomeData.
        loadHomeData(true);
        loadSecondBanners(true);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells BGARefreshLayout not to start a load-more, so pulling up does
        // nothing here.
        return false;
    }
}
