/*
 * Builds the home screen: a list of sport entries whose header shows today's calories, minutes,
 * steps and days, a calorie bar chart, a live heart-rate readout and a pager comparing burnt
 * calories with foods. initView wires the header, the scroll-driven title bar and the paged list
 * request. It fills the header from cached user info when present, or otherwise shows a loading
 * dialog and requests the first calorie page. onDateReceiver takes broadcast results from the
 * profile refresh and the Bluetooth link and updates the same header views. A background thread
 * advances the food pager every three seconds until onDestroy stops it.
 */
package com.cyrenex.app.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrenex.app.R;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.bean.CalorieItem;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.CustomViewPager;
import com.alnolin.commonbase.widget.RoundProgressBarWidthNumber;
import com.alnolin.commonbase.widget.lineChart.BarChart;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.adapter.HomeListAdapter;
import com.alnolin.train.adapter.KcalPagerAdapter;
import com.alnolin.train.activity.ChallengeActivity;
import com.alnolin.train.activity.QRCodeScanActivity;
import com.alnolin.train.bean.KcalItem;
import com.alnolin.train.widget.HomekcalView;
import com.tormeria.mylibrary.bean.HeartRateBean;
import com.tormeria.mylibrary.bean.StepData;
import com.tormeria.mylibrary.ble.BleManager;
import com.tormeria.mylibrary.parser.DataParser;
import com.tormeria.mylibrary.utils.ByteUtils;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OldHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Also passed to the sport list request as its tag.
     */
    public static final String TAG = OldHomeFragment.class.getName();
    private CommonViewHolder headerView;
    private UniversalListView contentList;
    private HomeListAdapter adapter;
    private BarChart chart;
    /**
     * Sport rows read from cached user info and added to the adapter before the list is set up.
     */
    private List<Map<String, Object>> sportList;
    /**
     * Bars shown in the chart; page 1 replaces this list and later pages are appended to it.
     */
    private List<CalorieItem> calorieList = new ArrayList<>();
    /**
     * Calorie chart page counter, raised before each load-more request and reset to 1 on the
     * uncached first load.
     */
    private int page = 1;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    Handler handler = new Handler();
    private ImageView heartRateImage;
    private Animation mAnimation = null;
    /**
     * While true, a sport list result skips the Bluetooth sync; the cached path clears it before
     * any result arrives.
     */
    private boolean firstLoad = true;
    /**
     * Parser for the byte packets that arrive in ACTION_DATA_AVAILABLE results.
     */
    private DataParser deviceManager;
    private CustomViewPager viewPager;
    private KcalPagerAdapter pagerAdapter;
    private RoundProgressBarWidthNumber progressBar;
    private View bgView;
    private View bottomView;
    private View barRootView;

    @Override
    protected void initView() {
        deviceManager = DataParser.getInstance();

        // The header is inflated separately and later added as the list's header view, so its
        // widgets scroll with the list.
        headerView = CommonViewHolder.inflate(getContext(),R.layout.home_listview_head);
        progressBar = headerView.getView(R.id.progressbar);
        chart = headerView.getView(R.id.chartline);
        viewPager = headerView.getView(R.id.viewPager);
        // The chart reports when it needs more bars through onLoadMore, and bar taps through
        // onClick.
        chart.setOnItemBarClickListener(new BarChart.OnItemBarClickListener() {
            @Override
            public void onLoadMore() {
                //加载更多
                page++;
                // The page number is copied into a local so the callback is told which page it
                // answers, even if page changes again before the reply.
                int nextPage = page;
                ApiClient.getInstance().getCalorieListPage("getCalorielist", nextPage, result -> onCalorieListLoaded(nextPage, result));
            }

            @Override
            public void onClick(int pos) {
                // Bar taps are only logged.
                CommonUtils.logDebug("点击了：" + pos, new Object[]{0});
            }
        });
        heartRateImage = headerView.getView(R.id.heartRateIv);

        headerView.setOnClickListener(R.id.gradeTv, this);
        headerView.setOnClickListener(R.id.kcalLayout, this);
        headerView.setOnClickListener(R.id.minutesLayout, this);
        headerView.setOnClickListener(R.id.stepNumLayout, this);
        headerView.setOnClickListener(R.id.daysLayout, this);
        // Both scan buttons sit in the fragment's own layout, not the header, because the title
        // bar swaps between them while scrolling.
        viewHolder.setOnClickListener(R.id.scan, this);
        viewHolder.setOnClickListener(R.id.scan2, this);
        headerView.setOnClickListener(R.id.heartRateLayout, this);
        headerView.setOnClickListener(R.id.rankingTv, this);
        headerView.setOnClickListener(R.id.medaltV, this);
        headerView.setOnClickListener(R.id.petTv, this);
        headerView.setOnClickListener(R.id.challengeTv, this);

        contentList = viewHolder.getView(R.id.recycleView);
        adapter = new HomeListAdapter(getActivity());
        contentList.getListView().setAdapter(adapter);
        // The header must be added before the list is set up so it stays as the first row.
        contentList.getListView().addHeaderView(headerView.getItemView());
        contentList.setOnULScrollListener(new UniversalListView.OnULScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            // Drives the title bar from the scrolled distance: past 350 dp it is fully opaque
            // white with the title and scan2 shown, below that scan is shown and the bar fades in.
            @Override
            public void onScrolledDistance(int distance) {

                int height = CommonUtils.dpToPxStatic(350f);

                if (distance > height) {
                    viewHolder.setVisible(R.id.NavBar_Title, true);
                    viewHolder.setVisible(R.id.scan, false);
                    viewHolder.setVisible(R.id.scan2, true);
                    bgView.setBackgroundColor(getResources().getColor(R.color.White));
                    bgView.setAlpha(1);
                    bottomView.setAlpha(1);

                } else if (distance <= height) {
                    viewHolder.setVisible(R.id.NavBar_Title, false);
                    viewHolder.setVisible(R.id.scan, true);
                    viewHolder.setVisible(R.id.scan2, false);
                    // rate is the unscrolled share of the threshold, so alpha becomes distance /
                    // height; with a threshold of 700 px and distance 175, rate is 0.75 and the
                    // alpha is 0.25.
                    float rate = 1.0f * (height - distance )/ height;
                    bgView.setAlpha(1.0f - rate);
                    bottomView.setAlpha(1.0f - rate);
                }else if(distance == 0){
                    bgView.setAlpha(0);
                    bottomView.setAlpha(0);
                    viewHolder.setVisible(R.id.NavBar_Title, false);
                    viewHolder.setVisible(R.id.scan, true);
                    viewHolder.setVisible(R.id.scan2, false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // These views are looked up after the listener is registered; the listener only reads them
        // when a scroll is reported.
        bgView = viewHolder.getView(R.id.bgView);
        bottomView = viewHolder.getView(R.id.bottomView);
        barRootView = viewHolder.getView(R.id.barRootView);
        // The bar is 55 dp plus the status bar height, so its content sits below the status bar.
        int height = (int) getResources().getDimension(R.dimen.dp_55);
        height += CommonUtils.getStatusBarHeight(getActivity());
        RelativeLayout.LayoutParams paramsrl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        barRootView.setLayoutParams(paramsrl);

        // The sport list is paged by the list widget: the page number goes under the "page" key
        // and rows are read from "sportList" in the response.
        UniversalListParams listParams = new UniversalListParams();
        listParams.setUrl("https://api.fitness.example/api/index/getSportlist");

        listParams.setRequestParams(ApiClient.getInstance().getCommonParams());
        listParams.setListKeys(new CharSequence[]{"sportList",});
        listParams.setPageKey("page");
        listParams.setTag(TAG);
        listParams.setRefreshEnabled(true);
        listParams.setLoadMoreEnabled(true);
        // Runs after each sport list result: dismisses the loading dialog, refreshes the progress
        // maximum and grade, and asks for a fresh user profile.
        listParams.setOnResultListener(resultData -> {
            DialogHelper.getInstance().dismissDialog();
            progressBar.setMax2(NumberUtils.parseInt(LoginManager.getInstance().getPref("today_calorie")));
            viewHolder.setText(R.id.gradeTv, MapUtils.getString(resultData.getResultMap(), "leval_name"));
            LoginManager.getInstance().refreshUserInfo();
            // The heart animation starts after 500 ms and only while a device is connected.
            handler.postDelayed(() -> {
                if (BleManager.isConnected) {
                    heartRateImage.startAnimation(mAnimation);
                }
            },500);
            // After the first load, each refresh with a connected device asks it to sync its data.
            if (!firstLoad) {
                if (BleManager.isConnected) {
                    BleManager.getInstance().getCommandManager().syncData();
                }
            }

            firstLoad = false;
        });
        // With cached user info the chart, grade and sport rows are filled from that cache, so no
        // loading dialog is shown.
        if (BaseContext.instance.userInfo != null) {
            sportList = MapUtils.getList(BaseContext.instance.userInfo.getResultMap(), "sportList");
            calorieList = MapUtils.getBeanList(BaseContext.instance.userInfo.getResultMap(), "calorieList", CalorieItem.class);

            // A chart failure is printed and does not stop the rest of the setup.
            try {
                chart.setData(calorieList);
                chart.playAnimation(1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            progressBar.setMax2(NumberUtils.parseInt(LoginManager.getInstance().getPref("today_calorie")));
            viewHolder.setText(R.id.gradeTv, MapUtils.getString(BaseContext.instance.userInfo.getResultMap(), "leval_name"));
            adapter.addAll(sportList);
            // The cached rows are already in the adapter when setup receives false; the uncached
            // path below passes true with an empty adapter.
            contentList.setup(listParams, adapter, false);
            firstLoad = false;
        } else {
            DialogHelper.getInstance().showLoadingDialog(getActivity());
            contentList.setup(listParams, adapter, true);
            // Resets the counter so later load-more requests start from page 2.
            page = 1;
            ApiClient.getInstance().getCalorieListPage("getCalorielist", 1, result -> onCalorieListLoaded(1, result));
        }

        headerView.setText(R.id.kcalTv, LoginManager.getInstance().getPref("today_calorie"));
        // Integer division by 60; a stored value of 150 shows as "2".
        headerView.setText(R.id.minutesTv, "" + NumberUtils.parseInt(LoginManager.getInstance().getPref("today_timelength")) / 60);
        headerView.setText(R.id.stepNumTv, LoginManager.getInstance().getPref("today_stepnumber"));

        headerView.setText(R.id.daysTv, LoginManager.getInstance().getPref("days_count"));

        // Builds the food pager from today's calories and starts auto-scrolling on the first call.
        showKcalComparison(NumberUtils.parseInt(LoginManager.getInstance().getPref("today_calorie")));

    }

    @Override
    protected void initData() {
        // The animation loaded here is the one started on the heart-rate image when a device is
        // connected.
        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.heart_image_balloon);
        BluetoothDeviceManager.getInstance().startHeartbeat();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_old;
    }

    /**
     * Only one auto-scroll thread runs; it is created in showKcalComparison and stopped in
     * onDestroy.
     */
    private AutoScrollThread scrollThread;
    /**
     * Starts true so the first showKcalComparison call starts the thread; volatile so the thread
     * sees the stop set by onDestroy.
     */
    private volatile boolean stopRequested = true;
    /**
     * Index of the selected pager page, updated by onPageSelected.
     */
    private int currentPage = 1;
    /**
     * Last calorie value shown; -1 means no pages are built yet.
     */
    private int lastKcal = -1;

    /**
     * Rebuilds the food pager only when the calorie value changes; repeated calls with the same
     * value return at once.
     */
    private void showKcalComparison(int todayKcal) {
        int kcal = todayKcal;
        if (lastKcal == kcal)
            return;
        lastKcal = kcal;
        List<KcalItem> worldFoodKcal = new ArrayList<>();
        KcalItem kcalItem = new KcalItem();
        kcalItem.setName("方便面");
        // Each amount is today's calories divided by a fixed per-food constant and formatted by
        // NumberUtils.format, with a unit suffix; 944 kcal gives 944 / 472 = 2 packs here.
        kcalItem.setNum(NumberUtils.format(kcal / 472.0F) + "包");
        kcalItem.setDrawPath(R.drawable.icon_home_kcal_pm);
        KcalItem kcalItem1 = new KcalItem();
        kcalItem1.setName("汉堡");
        kcalItem1.setNum(NumberUtils.format(kcal / 456.0F) + "个");
        kcalItem1.setDrawPath(R.drawable.icon_home_kcal_hbb);
        KcalItem kcalItem2 = new KcalItem();
        kcalItem2.setName("炸鸡");
        kcalItem2.setNum(NumberUtils.format(kcal / 279.0F) + "个");
        kcalItem2.setDrawPath(R.drawable.icon_home_kcal_jt);
        KcalItem kcalItem3 = new KcalItem();
        kcalItem3.setName("曲奇饼");
        kcalItem3.setNum(NumberUtils.format(kcal / 546.0F) + "个");
        kcalItem3.setDrawPath(R.drawable.icon_home_kcal_qq);
        KcalItem kcalItem4 = new KcalItem();
        kcalItem4.setName("冰淇淋");
        kcalItem4.setNum(NumberUtils.format(kcal / 126.0F) + "个");
        kcalItem4.setDrawPath(R.drawable.icon_home_kacl_bql);
        KcalItem kcalItem5 = new KcalItem();
        kcalItem5.setName("巧克力");
        kcalItem5.setNum(NumberUtils.format(kcal / 586.0F) + "个");
        kcalItem5.setDrawPath(R.drawable.icon_home_kcal_qkl);
        KcalItem kcalItem6 = new KcalItem();
        kcalItem6.setName("薯条");
        kcalItem6.setNum(NumberUtils.format(kcal / 298.0F) + "包");
        kcalItem6.setDrawPath(R.drawable.icon_home_kcal_st);
        KcalItem kcalItem7 = new KcalItem();
        kcalItem7.setName("蛋糕");
        kcalItem7.setNum(NumberUtils.format(kcal / 378.0F) + "个");
        kcalItem7.setDrawPath(R.drawable.icon_home_kcal_dg);
        KcalItem kcalItem8 = new KcalItem();
        kcalItem8.setName("西瓜");
        kcalItem8.setNum(NumberUtils.format(kcal / 34.0F) + "个");
        kcalItem8.setDrawPath(R.drawable.icon_home_kcal_xg);

        worldFoodKcal.add(kcalItem);
        worldFoodKcal.add(kcalItem1);
        worldFoodKcal.add(kcalItem2);
        worldFoodKcal.add(kcalItem3);
        worldFoodKcal.add(kcalItem4);
        worldFoodKcal.add(kcalItem5);
        worldFoodKcal.add(kcalItem6);
        worldFoodKcal.add(kcalItem7);
        worldFoodKcal.add(kcalItem8);
        worldFoodKcal.add(kcalItem8);


        HomekcalView homeKcalView;
        final List<HomekcalView> views = new ArrayList<>();

        // One HomekcalView per item, in list order, becomes one pager page.
        for (int i = 0; i < worldFoodKcal.size(); i++) {
            homeKcalView = new HomekcalView(getContext());
            homeKcalView.setData(worldFoodKcal.get(i));
            views.add(homeKcalView);
            Log.e("Debug-E", "数据：  " + worldFoodKcal.get(i).getName());
        }

        pagerAdapter = new KcalPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // When the pager settles on the last index it jumps back to page 0 without animation,
            // so auto-scrolling loops instead of stopping at the end.
            @Override
            public void onPageScrollStateChanged(int position) {
                int nowPage = currentPage;
                if (currentPage == views.size() - 1) {
                    nowPage = 0;
                }
                if (nowPage != currentPage) {
                    viewPager.setCurrentItem(nowPage, false);
                }


            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
        // Starts the auto-scroll thread only when none is running, so later rebuilds reuse the
        // running thread.
        if (stopRequested == true) {
            stopRequested = false;
            if (scrollThread != null)
                scrollThread = null;
            scrollThread = new AutoScrollThread();
            scrollThread.start();
        }
    }

    /**
     * Header and title bar taps; most targets are opened by class name, so a class that cannot be
     * loaded is printed and nothing opens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gradeTv:
                try {
                    startActivity(new Intent(getActivity(), Class.forName("com.alnolin.train.activity.GradeActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.kcalLayout:

                break;
            case R.id.minutesLayout:

                break;
            case R.id.stepNumLayout:

                break;
            case R.id.daysLayout:

                break;
            case R.id.scan:
                startActivity(new Intent(getActivity(), QRCodeScanActivity.class));
                break;
            // scan2 is the title bar's scan button shown once the list is scrolled past the
            // threshold, and it opens the same scanner as scan.
            case R.id.scan2:
                startActivity(new Intent(getActivity(), QRCodeScanActivity.class));
                break;
            case R.id.heartRateLayout:
                try {
                    startActivity(new Intent(getActivity(), Class.forName("com.alnolin.train.activity.WearFitHomeActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rankingTv:
                try {
                    startActivity(new Intent(getActivity(), Class.forName("com.alnolin.mine.ui.activity.RankingListActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.medaltV:
                try {
                    Intent intent = new Intent(getActivity(), Class.forName("com.alnolin.mine.ui.activity.BadgeActivity"));
                    // The badge screen receives the stored icon URL as its "intent_bean" extra.
                    intent.putExtra("intent_bean", LoginManager.getInstance().getPref("icon_url"));
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.petTv:
                try {
                    startActivity(new Intent(getActivity(), Class.forName("com.alnolin.train.activity.PetHomeActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.challengeTv:

                try {
                    startActivity(new Intent(getActivity(), Class.forName("com.alnolin.train.activity.ChallengeActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;


        }
    }

    /**
     * Dispatches on the result's task id: profile updates refresh the header, and Bluetooth
     * connect, disconnect and data events drive the heart-rate and step views.
     */
    @Override
    public void onDateReceiver(ApiResult receiverResult) {
        if ("updata_user_step".equals(receiverResult.getTaskId())) {
            // Step updates are read from ProjectContext preferences under "user_stepnumber", not
            // from LoginManager.
            headerView.setText(R.id.stepNumTv, ProjectContext.preferences.getString("user_stepnumber"));
        } else if ("updata_user_info".equals(receiverResult.getTaskId())) {

            // The progress maximum is set 100 ms later, while the text views update at once.
            handler.postDelayed(() -> progressBar.setMax2(NumberUtils.parseInt(LoginManager.getInstance().getPref("today_calorie"))), 100);
            headerView.setText(R.id.kcalTv, LoginManager.getInstance().getPref("today_calorie"));

            headerView.setText(R.id.minutesTv, "" + NumberUtils.parseInt(LoginManager.getInstance().getPref("today_timelength")) / 60);
            headerView.setText(R.id.stepNumTv, LoginManager.getInstance().getPref("today_stepnumber"));
            headerView.setText(R.id.daysTv, LoginManager.getInstance().getPref("days_count"));
            viewHolder.setText(R.id.gradeTv, LoginManager.getInstance().getPref("leval_name"));

            int todayKcal = NumberUtils.parseInt(LoginManager.getInstance().getPref("today_calorie"));
            // Refreshes the food pager, which is skipped if the calorie value is unchanged.
            showKcalComparison(todayKcal);

        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED".equals(receiverResult.getTaskId())) {
            heartRateImage.startAnimation(mAnimation);
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED"
                .equals(receiverResult.getTaskId())) {
            headerView.setText(R.id.heartRate, "--");
            // On disconnect the rate shows "--" and the heart stops animating.
            heartRateImage.clearAnimation();
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE"
                .equals(receiverResult.getTaskId())) {
            // The packet bytes become a list of ints; the value at index 4 chooses how the packet
            // is parsed.
            List<Integer> array = ByteUtils.bytesToList((byte[]) receiverResult.getResultMap().get("dataAvailable"));
            if (array.get(4) == 0x84) {
                HeartRateBean lastHr = (HeartRateBean) deviceManager.parse(array);
                // Rates below 255 are shown and answered with a heartbeat; 255 or more shows "--".
                if (lastHr.getHeartRate() < 255) {
                    headerView.setText(R.id.heartRate, "" + lastHr.getHeartRate());
                    BluetoothDeviceManager.getInstance().sendHeartbeat();
                } else if (lastHr.getHeartRate() >= 0xff) {
                    viewHolder.setText(R.id.heartRate, "--");
                }
            } else if (array.get(4) == 0x51 && array.get(5) == 0x08) {
                StepData stepData = (StepData) deviceManager.parse(array);
                int steps = stepData.getStepCount();
                // Only a positive step count is uploaded and shown; the upload reply is ignored.
                if (steps > 0) {
                    ApiClient.getInstance().uploadFootstep(stepData.getStepCount() + "", response -> {

                    });
                    headerView.setText(R.id.stepNumTv, stepData.getStepCount() + "");
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the progress bar's animation while the fragment is paused.
        this.progressBar.pauseAnimation();//暂停动画
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Applies one calorie chart page: page 1 replaces the bar list and later pages append to it,
     * then the chart is redrawn with animation.
     */
    public void onCalorieListLoaded(int page, ApiResult result) {
        ApiClient.getInstance().handleResult(result, resultCode -> {
            if (resultCode == ResultCode.SUCCESS) {
                // An empty later page returns without changing or redrawing the chart.
                if (page != 1) {
                    List<CalorieItem> newCalories = MapUtils.getBeanList(result.getResultMap(), "calorieList", CalorieItem.class);
                    if (newCalories.size() <= 0) {
                        return;
                    }
                }
                if (page == 1) {
                    calorieList = MapUtils.getBeanList(result.getResultMap(), "calorieList", CalorieItem.class);
                } else {
                    calorieList.addAll(MapUtils.getBeanList(result.getResultMap(), "calorieList", CalorieItem.class));
                }
                try {
                    chart.setData(calorieList);
                    chart.playAnimation(1000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // Any result code other than SUCCESS is shown as a toast and the chart is left as
                // it was.
                ToastUtils.showResult(resultCode);
            }
        });
    }

    /**
     * Sets the stop flag before interrupting, so the thread exits whether it is sleeping or
     * between steps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollThread != null) {
            stopRequested = true;
            scrollThread.interrupt();
            scrollThread = null;
        }
    }

    /**
     * Advances the food pager by one page every 3000 ms until a stop is requested, the activity
     * finishes or the thread is interrupted.
     */
    class AutoScrollThread extends Thread {
        @Override
        public synchronized void run() {
            while (!stopRequested && !getActivity().isFinishing()) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the loop.
                    break;
                }
                // The page change is posted to the UI thread because the pager may only be changed
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                });
                // Catches an interrupt that arrives after the sleep; Thread.interrupted also
                // clears the flag.
                if (Thread.interrupted()) {
                    break;
                }
            }
        }
    }

}
