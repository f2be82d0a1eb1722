/*
 * Training home screen: a header with pending training invites, the user's devices or an
 * add-device button, and a run/walk/cycle picker with start actions, above a tabbed pager of
 * training types. initData builds the tabs from cached train types or fetches them, and loadData
 * chains the invites request into the devices request and then sizes the header from the
 * accumulated totalHeight. Pull-to-refresh resets totalHeight, reloads the header and refreshes
 * the current tab; load-more asks the current tab for its next page. runType, set by the radio
 * group, is sent as "intent_int" to each started activity.
 */
package com.alnolin.train.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import com.alnolin.train.widget.ScrollStickyNavLayout;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.androidkun.xtablayout.XTabLayout;
import com.alnolin.commonbase.adapter.TabPagerAdapter;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.bean.TabItem;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.ChangTargetActivity;
import com.alnolin.train.activity.RecentlyRunListActivity;
import com.alnolin.train.activity.RunSettingActivity;
import com.alnolin.train.activity.StartRunDownActivity;
import com.alnolin.train.adapter.EquipmentAdapter2;
import com.alnolin.train.adapter.InviteTrainAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.CommonUtils;

public class OldTrainFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {


    /**
     * Holds TrainFragment's class name, which setupTabs passes to every tab under
     * TrainItemTabFragment.TAG.
     */
    public static final String TAG = TrainFragment.class.getName();
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private BGARefreshLayout refreshLayout;
    private TabPagerAdapter pagerAdapter;
    public List<TabItem> tabItems = new ArrayList<>();
    private ListView drillList, equList;
    private LinearLayout topView, drillLayout, equLayout, addEquLayout;
    private EquipmentAdapter2 equAdapter;
    private InviteTrainAdapter drillAdapter;
    /**
     * Header height in pixels built up by loadData from a fixed 280dp plus the measured invite and
     * device sections; it has to be reset to 0 before each reload, or heights from earlier loads
     * pile up.
     */
    private int totalHeight;
    private View bgView, barView;

    private View mapLayout;
    private RadioGroup radioGroup;
    private RadioButton runRadio;
    /**
     * 0 for run, 1 for walk, 2 for cycling, as set by the radio listener.
     */
    private int runType;
    private ScrollStickyNavLayout stickyNavLayout;


    @Override
    protected void initData() {
        // Cached types avoid a request; without them tabs appear only if the request succeeds, and
        // a failed request leaves the pager empty.
        ApiResult cache = BaseContext.instance.trainTypes;
        if (cache != null) {
            setupTabs(cache);
        } else {
            ApiClient.getInstance().getTrainTypes("getTraintypes", remote -> ApiClient.getInstance().handleResult(remote, remoteResultCode -> {
                if (remoteResultCode == ResultCode.SUCCESS) {
                    setupTabs(remote);
                }
            }));
        }
        // Runs straight away, without waiting for the train-type request.
        loadData();
    }

    @Override
    protected void initView() {

        bgView = viewHelper.findView(R.id.bg_view);
        barView = viewHelper.findView(R.id.barView);
        // bgView takes the status bar's height so content starts below it; barView starts fully
        // transparent and fades in as the page scrolls.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.getStatusBarHeight(getActivity()));
        bgView.setLayoutParams(layoutParams);
        barView.setAlpha(0);

        stickyNavLayout = viewHelper.findView(R.id.StickyNavLayout);

        tabLayout = viewHelper.findView(R.id.Indicator);
        viewPager = viewHelper.findView(R.id.viewPager);
        drillList = viewHelper.findView(R.id.drillList);
        equList = viewHelper.findView(R.id.equList);
        topView = viewHelper.findView(R.id.TopView);
        drillLayout = viewHelper.findView(R.id.drillLayout);
        equLayout = viewHelper.findView(R.id.equLayout);
        addEquLayout = viewHelper.findView(R.id.addEqu);

        refreshLayout = viewHelper.findView(R.id.PullToRefresh);
        refreshLayout.setPullDownRefreshEnable(true);
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new com.alnolin.train.widget.AppRefreshViewHolder(getContext(), true));

        equAdapter = new EquipmentAdapter2(getContext());
        drillAdapter = new InviteTrainAdapter(getContext());

        equList.setAdapter(equAdapter);
        drillList.setAdapter(drillAdapter);

        addEquLayout.setOnClickListener(v -> {
            Class cls = null;
            try {
                // The scanner activity is looked up by name at runtime; if it is absent, the click
                // throws instead of opening a screen.
                cls = Class.forName("com.alnolin.train.activity.QRCodeScanActivity");
            } catch (ClassNotFoundException e) {
                throw new NullPointerException("Can not find Activity");
            }
            Intent intent = new Intent(getContext(), cls);
            startActivity(intent);
        });

        mapLayout = viewHelper.findView(R.id.mapLayout);
        // consumeTouch returns true for every event, so touches on the map area go no further.
        mapLayout.setOnTouchListener(OldTrainFragment::consumeTouch);

        viewHelper.setOnClickListener(R.id.changeTv, this);
        viewHelper.setOnClickListener(R.id.runSetting, this);
        viewHelper.setOnClickListener(R.id.startTv, this);
        viewHelper.setOnClickListener(R.id.hotTv, this);

        radioGroup = viewHelper.findView(R.id.radio);
        runRadio = viewHelper.findView(R.id.runRb);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.runRb) {
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_run_start);
                runType = 0;
            } else if (checkedId == R.id.walkRb) {
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_step_start);
                runType = 1;
            } else if (checkedId == R.id.cyclingRb) {
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_bike_start);
                runType = 2;
            }
        });
        // Checking the run button through the listener sets the run start icon and runType 0
        // before the user picks anything.
        runRadio.performClick();

        stickyNavLayout.setOnScrollistener(i -> {
            // Alpha rises linearly over the first 250dp of scroll: 0 at i = 0, 0.5 at 125dp, and 1
            // from 250dp on.
            int baseHeight = CommonUtils.dpToPxStatic(250);
            if (i > baseHeight) {
                barView.setAlpha(1);
            } else if (i <= baseHeight) {
                barView.setAlpha(1 - ((baseHeight - i) * 1f / baseHeight));
            } else if (i == 0) {
                barView.setAlpha(0);
            }

            Log.i("Debug-I", "height   " + i);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_train_old;
    }

    public void loadData() {
        // Fixed 280dp for the part of the header not measured here, added before either request
        // returns.
        totalHeight += CommonUtils.dpToPxStatic(280);
        // The devices request is made inside the invites callback whatever that result was, so the
        // header is sized only after both responses arrive.
        ApiClient.getInstance().getTrainInvites("getTraininvites", remote -> ApiClient.getInstance().handleResult(remote, remoteResultCode -> {
            if (remoteResultCode == ResultCode.SUCCESS) {
                ArrayList<Map<String, Object>> drillTrainList = MapUtils.getList(remote.getResultMap(), "invites");
                // With no invites the section is hidden and adds nothing to totalHeight.
                if (drillTrainList.size() > 0) {
                    drillAdapter.clear();
                    viewHelper.setVisible(R.id.drillLayout, true);
                    drillAdapter.addAll(drillTrainList);
                    // The list is stretched to its full height first, so the measurement that
                    // follows counts every row.
                    adjustListViewHeight(drillList);
                    // measure(0, 0) passes UNSPECIFIED for both dimensions, so the section reports
                    // its natural content height.
                    drillLayout.measure(0, 0);
                    totalHeight += drillLayout.getMeasuredHeight();
                } else {
                    viewHelper.setVisible(R.id.drillLayout, false);
                }
            }

            ApiClient.getInstance().getMyEquipments("getDevice", 0, 0, "", remote2 -> ApiClient.getInstance().handleResult(remote2, remoteResultCode1 -> {
                if (remoteResultCode1 == ResultCode.SUCCESS) {

                    ArrayList<Map<String, Object>> myEquipments = MapUtils.getList(remote2.getResultMap(), "equipments");
                    if (myEquipments.size() > 0) {
                        equAdapter.clear();
                        viewHelper.setVisible(R.id.addEqu, false);
                        viewHelper.setVisible(R.id.equLayout, true);
                        equAdapter.addAll(myEquipments);
                        adjustListViewHeight(equList);
                        equLayout.measure(0, 0);
                        totalHeight += equLayout.getMeasuredHeight();
                    } else {
                        viewHelper.setVisible(R.id.addEqu, true);
                        viewHelper.setVisible(R.id.equLayout, false);
                        addEquLayout.measure(0, 0);
                        totalHeight += addEquLayout.getMeasuredHeight();
                    }
                } else {
                    viewHelper.setVisible(R.id.addEqu, true);
                    viewHelper.setVisible(R.id.equLayout, false);
                    addEquLayout.measure(0, 0);
                    totalHeight += addEquLayout.getMeasuredHeight();
                }
                DialogHelper.getInstance().dismissDialog();

                // The header is as wide as the screen and as tall as the total, e.g. 280dp in
                // pixels plus the measured invite and device sections.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.getScreenWidth(getActivity()), totalHeight);
                topView.setLayoutParams(params);
            }));
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.changeTv) {
            startActivity(new Intent(getActivity(), ChangTargetActivity.class).putExtra("intent_int", runType));
        } else if (id == R.id.runSetting) {
            Intent it = new Intent(getActivity(), RunSettingActivity.class);
            it.putExtra("intent_int", runType);
            startActivity(it);
        } else if (id == R.id.startTv) {
            Intent it2 = new Intent(getActivity(), StartRunDownActivity.class);
            it2.putExtra("intent_int", runType);
            startActivity(it2);
        } else if (id == R.id.hotTv) {
            startActivity(new Intent(getActivity(), RecentlyRunListActivity.class));
        }

    }

    @Override
    public void onDateReceiver(ApiResult remote) {

        if ("updata_login_out".equals(remote.getTaskId())) {
            // Logout and device changes both reset the height and reload the header.
            totalHeight = 0;
            loadData();
        } else if ("updata_user_device".equals(remote.getTaskId())) {
            totalHeight = 0;
            loadData();
        } else if ("locationResult".equals(remote.getTaskId())) {
            if (BaseContext.instance.location != null) {

                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(BaseContext.instance.location.getLatitude(), BaseContext.instance.location.getLongitude()), 17, 0, 0));

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setupTabs(ApiResult result) {
        tabItems.clear();
        // Each "traintypes" entry becomes one tab titled by "type_name", and its
        // TrainItemTabFragment gets "ttype_id" as "intent_string". tabItems is cleared first so
        // repeated calls do not duplicate tabs.
        ArrayList<Map<String, Object>> types = MapUtils.getList(result.getResultMap(), "traintypes");
        for (int i = 0; i < types.size(); i++) {
            TabItem tabItem = new TabItem();
            tabItem.setTitle(MapUtils.getString(types.get(i), "type_name"));
            String id = MapUtils.getString(types.get(i), "ttype_id") + "";
            Bundle bundle2 = new Bundle();
            bundle2.putString("intent_string", id);
            bundle2.putString(TrainItemTabFragment.TAG, TAG);
            TrainItemTabFragment autoTrainFragment = new TrainItemTabFragment();
            autoTrainFragment.setArguments(bundle2);
            tabItem.setBaseFragment(autoTrainFragment);
            tabItems.add(tabItem);
        }
        FragmentManager fm = getChildFragmentManager();
        List<TabItem> tabItems = this.tabItems;
        // With no types no adapter is set, so pagerAdapter stays null and both refresh handlers
        // skip the tab.
        if (!tabItems.isEmpty()) {
            pagerAdapter = new TabPagerAdapter(fm, tabItems);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // Keeps up to four pages on each side of the current one alive instead of recreating
            // them.
            viewPager.setOffscreenPageLimit(4);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more goes to the visible tab only when that tab reports more pages; its callback
        // ends both indicators once the page arrives. Returning false tells the layout nothing
        // more is loading.
        if (pagerAdapter != null && ((TrainItemTabFragment) pagerAdapter.getFragment(viewPager.getCurrentItem())).hasMore()) {
            TrainItemTabFragment autoTrainFragment = (TrainItemTabFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
            autoTrainFragment.setCallback(result -> {
                this.refreshLayout.endLoadingMore();
                this.refreshLayout.endRefreshing();
            });
            autoTrainFragment.loadNextPage();
            return true;
        } else {
            this.refreshLayout.endRefreshing();
            return false;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Reset before loadData so the header height is worked out again from zero.
        totalHeight = 0;
        loadData();
        if (pagerAdapter != null && pagerAdapter.getFragment(viewPager.getCurrentItem()) != null) {
            TrainItemTabFragment autoTrainFragment = (TrainItemTabFragment) pagerAdapter.getFragment(viewPager.getCurrentItem());
            autoTrainFragment.setCallback(result -> {
                this.refreshLayout.endLoadingMore();
                this.refreshLayout.endRefreshing();
            });
            autoTrainFragment.refresh();
        } else {
            this.refreshLayout.endRefreshing();
        }
    }

    /**
     * Sizes a ListView that sits inside a scrolling layout to show every row: the sum of the
     * measured row heights plus one divider between each pair of rows. For example, 3 rows of 60px
     * with 1px dividers give 180 + 2 = 182px.
     */
    public void adjustListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (null == listAdapter) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // A new row view is made for each position (null convertView), used only to measure
            // it.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int i = listView.getDividerHeight();
        params.height = (listAdapter.getCount() - 1) * i + totalHeight;
        listView.setLayoutParams(params);
    }

    // Swallows all touches on the map area
    static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}
