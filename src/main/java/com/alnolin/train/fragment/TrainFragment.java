/*
 * Builds the training home page: a header of invite and equipment lists, a run/walk/cycling
 * selector, and a ViewPager with one TrainItemTabFragment per train type. initData builds the tabs
 * from cached train types or fetched ones, then calls loadData. loadData chains an invites request
 * into an equipment request and adds each shown section's measured height to totalHeight, which
 * then sizes topView. Pull-down refresh resets totalHeight and reloads both the header and the
 * current tab's first page. Load-more asks the current tab for its next page, and that tab's
 * callback ends the refresh indicators.
 */
package com.alnolin.train.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import com.alnolin.train.widget.AppRefreshViewHolder;
import com.alnolin.train.widget.ScrollStickyNavLayout;
import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.androidkun.xtablayout.XTabLayout;
import app.util.CommonUtils;
import com.alnolin.commonbase.adapter.TabPagerAdapter;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.bean.TabItem;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.ChangTargetActivity;
import com.alnolin.train.activity.RecentlyRunListActivity;
import com.alnolin.train.activity.RunSettingActivity;
import com.alnolin.train.activity.StartRunDownActivity;
import com.alnolin.train.adapter.EquipmentAdapter2;
import com.alnolin.train.adapter.InviteTrainAdapter;
import com.alnolin.train.equipment.TrainSettings;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrainFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    public static final String TAG=TrainFragment.class.getName();

    private ScrollStickyNavLayout stickyNavLayout;

    private XTabLayout indicator;
    private ViewPager viewPager;
    private BGARefreshLayout refreshLayout;
    private InviteTrainAdapter drillAdapter;
    private EquipmentAdapter2 equAdapter;
    private LinearLayout topView;
    private LinearLayout drillLayout;
    private LinearLayout equLayout;
    private LinearLayout addEquLayout;
    private ListView equList;
    private ListView drillList;
    /**
     * Header height in pixels. loadData adds to it and then applies it to topView, so every reload
     * path except the first resets it to 0 beforehand.
     */
    private int totalHeight;
    private TabPagerAdapter pagerAdapter;
    private RadioButton runRadio;
    private RadioGroup radioGroup;
    /**
     * 0 run, 1 walk, 2 cycling. The radio listener sets it, and onClick passes it as intent_int to
     * the launched activities.
     */
    private int sportType;
    public List<TabItem> tabItems=new ArrayList<>();

    @Override
    protected void initData() {
        // Cached train types skip the network. Otherwise the types are fetched, and only a
        // successful result builds the tabs.
        ApiResult apiResult = BaseContext.instance.trainTypes;
        if (apiResult!=null){
            loadTrainTypes(apiResult);
        }else {
            ApiClient.getInstance().getTrainTypes("getTraintypes",(obj)->{
                ApiClient.getInstance().checkResult(obj,(code)->{
                    if (code== ResultCode.SUCCESS){
                        loadTrainTypes(obj);
                    }
                });
            });
        }
        // Starts the header load right away, without waiting for any train-type request.
        loadData();
    }

    /**
     * Rebuilds tabItems from the traintypes list. Each entry gets a TrainItemTabFragment whose
     * arguments carry the type id under intent_string (which that fragment reads) and this class
     * name under TrainItemTabFragment.TAG.
     */
    private void loadTrainTypes(ApiResult obj) {
        tabItems.clear();
        List<Map> list1 = MapUtils.getList(obj.getResultMap(), "traintypes");
        for (int i=0;i<list1.size();i++){
            TabItem baseItem=new TabItem();
            baseItem.setTitle(MapUtils.getString(list1.get(i),"type_name"));

            String type_id=""+MapUtils.getString(list1.get(i),"ttype_id");
            Bundle bundle=new Bundle();
            bundle.putString("intent_string",type_id);
            bundle.putString(TrainItemTabFragment.TAG,TAG);
            TrainItemTabFragment fragment=new TrainItemTabFragment();
            fragment.setArguments(bundle);
            baseItem.setBaseFragment(fragment);
            tabItems.add(baseItem);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        List<TabItem> tabItems =this. tabItems;
        // With no train types, no adapter is set and pagerAdapter stays null, so both refresh
        // handlers just end the indicator.
        if (!tabItems.isEmpty()) {
            pagerAdapter = new TabPagerAdapter(fragmentManager, tabItems);
            viewPager.setAdapter(pagerAdapter);
            indicator.setupWithViewPager(viewPager);
            // Keeps four pages on each side of the current one alive, so nearby tabs keep their
            // loaded plans while the user swipes.
            viewPager.setOffscreenPageLimit(4);
        }
    }

    @Override
    protected void initView() {
        stickyNavLayout=viewHelper.findView(R.id.StickyNavLayout);
        indicator=viewHelper.findView(R.id.Indicator);
        viewPager=viewHelper.findView(R.id.viewPager);
        drillList=viewHelper.findView(R.id.drillList);
        equList=viewHelper.findView(R.id.equList);
        topView=viewHelper.findView(R.id.TopView);
        drillLayout=viewHelper.findView(R.id.drillLayout);
        equLayout=viewHelper.findView(R.id.equLayout);
        addEquLayout=viewHelper.findView(R.id.addEqu);

        refreshLayout=viewHelper.findView(R.id.PullToRefresh);
        refreshLayout.setPullDownRefreshEnable(true);
        // This fragment receives the pull-down and load-more gestures through the two
        // onBGARefreshLayout methods below.
        refreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder viewHolder=
                new AppRefreshViewHolder(getContext(),true);
        refreshLayout.setRefreshViewHolder(viewHolder);

        equAdapter=new EquipmentAdapter2(getContext());
        drillAdapter=new InviteTrainAdapter(getContext());
        equList.setAdapter(equAdapter);
        drillList.setAdapter(drillAdapter);
        // The prompt only notifies the host activity; the cast requires the host to be a
        // BaseActivity.
        addEquLayout.setOnClickListener((v)->{
            BaseActivity activity= (BaseActivity) getActivity();
            activity.notifyActivity();
        });

        viewHelper.setOnClickListener(R.id.changeTv,this);
        viewHelper.setOnClickListener(R.id.runSetting,this);
        viewHelper.setOnClickListener(R.id.startTv,this);
        viewHelper.setOnClickListener(R.id.hotTv,this);

        radioGroup=viewHelper.findView(R.id.radio);
        runRadio=viewHelper.findView(R.id.runRb);

        // Each sport button swaps the start icon and sets sportType, which the action buttons then
        // pass on.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.runRb){
                TrainSettings.getInstance();
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_run_start);
                sportType=0;
            }else if (checkedId == R.id.walkRb){
                TrainSettings.getInstance();
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_step_start);
                sportType=1;
            }else if (checkedId == R.id.cyclingRb){
                TrainSettings.getInstance();
                viewHelper.setImageResource(R.id.startIv, R.drawable.icon_train_bike_start);
                sportType=2;
            }
        });

        // Selects run by a click, so the listener above sets the run icon and sportType 0 whenever
        // the check state changes.
        runRadio.performClick();

        stickyNavLayout.setOnScrollistener(height -> Log.i("Debug-I","height   "+height));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_train;
    }


    /**
     * The equipment request starts inside the invites callback, so topView is resized only after
     * both replies. The size is screen width by totalHeight, starting from a dpToPxStatic(280)
     * base. Example: a base of 840, an invites section measuring 300 and an add-equipment prompt
     * measuring 150 give a height of 1290.
     */
    public void loadData(){
        totalHeight=totalHeight+CommonUtils.dpToPxStatic(280);
        ApiClient.getInstance().getTrainInvites("getTraininvites",(obj)->{
            ApiClient.getInstance().checkResult(obj,(code)->{
                if (code== ResultCode.SUCCESS){
                    ArrayList<Map<String, Object>> map = MapUtils.getList(obj.getResultMap(), "invites");
                    // An empty invites list hides the section, which then adds nothing to the
                    // height.
                    if (map.size()>0){
                        drillAdapter.clear();
                        viewHelper.setVisible(R.id.drillLayout,true);
                        drillAdapter.addAll(map);
                        // The list height must be fixed before drillLayout is measured, so the
                        // section's measured height includes every invite row.
                        setListViewHeight(drillList);
                        // measure(0,0) passes UNSPECIFIED specs, so the result is the layout's
                        // natural size, unconstrained by its parent.
                        drillLayout.measure(0,0);
                        totalHeight=totalHeight+drillLayout.getMeasuredHeight();
                    }else {
                        viewHelper.setVisible(R.id.drillLayout,false);
                    }
                }
                // Runs whatever code the invites reply had, so the equipment section and topView
                // are still updated after an invites failure.
                ApiClient.getInstance().getMyEquipments("getDevice",0,0,"",(obj1)->{
                    ApiClient.getInstance().checkResult(obj1,(code1)->{
                        if (code1==ResultCode.SUCCESS){
                            ArrayList<Map<String, Object>> map1 = MapUtils.getList(obj1.getResultMap(), "equipments");
                            // A non-empty list replaces the add prompt with the equipment section,
                            // sized to fit every row.
                            if (map1.size()>0){
                                equAdapter.clear();
                                viewHelper.setVisible(R.id.addEqu,false);
                                viewHelper.setVisible(R.id.equLayout,true);
                                equAdapter.addAll(map1);
                                setListViewHeight(equList);
                                equLayout.measure(0,0);
                                totalHeight=totalHeight+equLayout.getMeasuredHeight();
                            }else {
                                viewHelper.setVisible(R.id.addEqu,true);
                                viewHelper.setVisible(R.id.equLayout,false);
                                addEquLayout.measure(0,0);
                                totalHeight=totalHeight+addEquLayout.getMeasuredHeight();
                            }
                        }else {
                            // A failed equipment request shows the add prompt, the same as an
                            // empty list.
                            viewHelper.setVisible(R.id.addEqu,true);
                            viewHelper.setVisible(R.id.equLayout,false);
                            addEquLayout.measure(0,0);
                            totalHeight=totalHeight+addEquLayout.getMeasuredHeight();
                        }
                        DialogHelper.getInstance().dismissDialog();
                        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(CommonUtils.getScreenWidth(getActivity()),totalHeight);
                        topView.setLayoutParams(layoutParams);
                    });
                });
            });
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.changeTv) {
            // Each target activity except the recent-runs list receives the current sportType as
            // intent_int.
            startActivity(new Intent(getActivity(),ChangTargetActivity.class).putExtra("intent_int",sportType));
        } else if (id == R.id.runSetting) {
            Intent intent=new Intent(getActivity(),RunSettingActivity.class);
            intent.putExtra("intent_int",sportType);
            startActivity(intent);
        } else if (id == R.id.startTv) {
            Intent intent1=new Intent(getActivity(),StartRunDownActivity.class);
            intent1.putExtra("intent_int",sportType);
            startActivity(intent1);
        } else if (id == R.id.hotTv) {
            startActivity(new Intent(getActivity(),RecentlyRunListActivity.class));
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
    public void onDateReceiver(ApiResult result){
        // Logout and device-update notices both rebuild the header from zero height.
        if ("updata_login_out".equals(result.getTaskId())){
            totalHeight=0;
            loadData();
        }else if ("updata_user_device".equals(result.getTaskId())){
            totalHeight=0;
            loadData();
        }else if ("locationResult".equals(result.getTaskId())){
            if (BaseContext.instance.location!=null){
                // Builds a camera position at the cached location with zoom 17, tilt 0 and bearing
                // 0, only when a location exists.
                CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(BaseContext.instance.location.getLatitude(),BaseContext.instance.location.getLongitude()),
                        17, 0, 0));
            }
        }
    }

    @Override
    public void
    onPause() {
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

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Load-more proceeds only when the current tab reports more pages. Its callback ends both
        // indicators after the next page's reply, and true is returned. Otherwise refreshing ends
        // at once and false is returned. The cast holds because loadTrainTypes fills the pager
        // only with TrainItemTabFragment pages.
        if (pagerAdapter!=null && pagerAdapter.getFragment(viewPager.getCurrentItem())!=null
                && ((TrainItemTabFragment)pagerAdapter.getFragment(viewPager.getCurrentItem())).hasMore()){
            ((TrainItemTabFragment)pagerAdapter.getFragment(viewPager.getCurrentItem())).setCallback((resultObj)-> {
                refreshLayout.endLoadingMore();
                refreshLayout.endRefreshing();
            });
            ((TrainItemTabFragment)pagerAdapter.getFragment(viewPager.getCurrentItem())).loadNextPage();
            return true;
        }else {
            refreshLayout.endRefreshing();
            return false;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Resetting to 0 stops loadData from adding to the previous total. The current tab reloads
        // page 1, and its callback, not the header load, stops the indicators.
        totalHeight=0;
        loadData();
        if (pagerAdapter!=null && pagerAdapter.getFragment(viewPager.getCurrentItem())!=null){
            ((TrainItemTabFragment)pagerAdapter.getFragment(viewPager.getCurrentItem())).setCallback((resultObj)-> {
                refreshLayout.endLoadingMore();
                refreshLayout.endRefreshing();
            });
            ((TrainItemTabFragment)pagerAdapter.getFragment(viewPager.getCurrentItem())).refresh();
        }else {
            refreshLayout.endRefreshing();
        }
    }

    /**
     * Sizes a ListView to show every row without scrolling. Each row is built by the adapter,
     * measured unspecified and summed, then one divider is added between each pair. Example: three
     * rows of 100px with 2px dividers give 300 + 2*2 = 304px. The local totalHeight is separate
     * from the field.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight();
        params.height = totalHeight + (dividerHeight*(listAdapter.getCount() -1));
        listView.setLayoutParams(params);
    }
}
