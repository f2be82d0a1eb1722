/*
 * Drives the home training-data screen: a list of sport records under a header that holds a
 * calorie progress bar, a paged calorie bar chart, daily stats, a heart-rate readout and an
 * auto-scrolling pager of calorie equivalents. initView builds the header and fills it from cached
 * home data when present, else from the network; initData loads the heart animation and starts the
 * band heartbeat. onDateReceiver then applies step, user-info, connection and raw band packet
 * events to the header views. showKcalEquivalents rebuilds the pager when the calorie value
 * changes and starts AutoScrollThread, which onDestroy stops through threadStopped and an
 * interrupt.
 */
package com.alnolin.train.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.api.BluetoothDeviceManager;
import com.alnolin.commonbase.bean.CalorieItem;
import com.alnolin.commonbase.support.DialogHelper;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.CustomViewPager;
import com.alnolin.commonbase.widget.RoundProgressBarWidthNumber;
import com.alnolin.commonbase.widget.lineChart.BarChart;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.R;
import com.alnolin.train.adapter.HomeListAdapter;
import com.alnolin.train.adapter.KcalPagerAdapter;
import com.alnolin.train.activity.ChallengeActivity;
import com.alnolin.train.activity.GradeActivity;
import com.alnolin.train.activity.PetHomeActivity;
import com.alnolin.train.activity.WearFitHomeActivity;
import com.alnolin.train.bean.KcalItem;
import com.alnolin.train.widget.HomekcalView;
import com.tormeria.mylibrary.bean.HeartRateBean;
import com.tormeria.mylibrary.bean.StepData;
import com.tormeria.mylibrary.ble.BleManager;
import com.tormeria.mylibrary.parser.DataParser;
import com.tormeria.mylibrary.utils.ByteUtils;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.NumberUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.net.RequestCallback;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 训练数据
 */
public class TrainDataFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Used as the request tag of the sport list.
     */
    public static final String TAG = TrainDataFragment.class.getName();

    private UniversalListView                       universalListView;
    private BarChart barChart;
    private HomeListAdapter                         sportAdapter;
    private List<Map<String, Object>>               sportList;
    private RoundProgressBarWidthNumber             progressBar;
    private CommonViewHolder                        headHolder;
    /**
     * Shared parser singleton that turns band byte lists into heart-rate or step objects in
     * onDateReceiver.
     */
    private DataParser                              bandDataParser;
    private ImageView                                        heartRate_iv;// 心跳逻辑
    private CustomViewPager viewPager;

    @Override protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Builds the list header first, because the chart, pager and progress bar fields it assigns
     * are used by the list result listener and by the cached-data branch below.
     */
    @Override protected void initView() {

        bandDataParser = DataParser.getInstance();
        // 创建头布局
        headHolder = CommonViewHolder.inflate(getContext(), R.layout.home_listview_head);
        progressBar = (RoundProgressBarWidthNumber) headHolder.getView(R.id.progressbar);
        barChart = (BarChart) headHolder.getView(R.id.chartline);
        viewPager = (CustomViewPager) headHolder.getView(R.id.viewPager);
        // The chart asks for more data through onLoadMore; each request fetches the next calorie
        // page and hands it to loadCalorieList.
        barChart.setOnItemBarClickListener(new BarChart.OnItemBarClickListener() {
            @Override public void onLoadMore() {
                calorieListPage++;
                // The page number is captured at request time, so a response is merged as the page
                // it asked for even if another load-more raises calorieListPage before it returns.
                final int finalPage = calorieListPage;
                ApiClient.getInstance().getCalorieListPage("getCalorielist", finalPage, new RequestCallback() {
                    @Override public void onResult(ApiResult result) {
                        loadCalorieList(finalPage, result);
                    }
                });
            }

            // Bar taps are only logged.
            @Override public void onClick(int xclick) {
                CommonUtils.logDebug("点击了：" + xclick, new Object[] { 0 });
            }
        });
        // 心跳动画效果
        heartRate_iv = (ImageView) headHolder.getView(R.id.heartRateIv);

        // All these header views route to this fragment's onClick; the four stat layouts are
        // registered but do nothing there.
        headHolder.setOnClickListener(R.id.gradeTv, this);
        headHolder.setOnClickListener(R.id.kcalLayout, this);
        headHolder.setOnClickListener(R.id.minutesLayout, this);
        headHolder.setOnClickListener(R.id.stepNumLayout, this);
        headHolder.setOnClickListener(R.id.daysLayout, this);
        headHolder.setOnClickListener(R.id.heartRateLayout, this);
        headHolder.setOnClickListener(R.id.rankingTv, this);
        headHolder.setOnClickListener(R.id.medaltV, this);
        headHolder.setOnClickListener(R.id.petTv, this);
        headHolder.setOnClickListener(R.id.challengeTv, this);

        universalListView = (UniversalListView) viewHolder.getView(R.id.recycleView);
        sportAdapter = new HomeListAdapter(getActivity());
        universalListView.getListView().setAdapter(sportAdapter);

        // The header is added as a list header, so it scrolls with the sport records.
        universalListView.getListView().addHeaderView(headHolder.getItemView());

        // The list loads pages by sending a "page" parameter with the token params and reads the
        // records from the "sportList" key; pull-to-refresh and load-more are both enabled.
        UniversalListParams params = new UniversalListParams();
        params.setUrl("https://api.fitness-app.example/app/index/getSportlist");
        params.setParams(ApiClient.getInstance().createTokenTenParams());
        params.setListKeys(new CharSequence[] { "sportList" });
        params.setPageKey("page");
        params.setTag(TAG);
        params.setRefreshable(true);
        params.setLoadMoreEnabled(true);
        // Runs on every list response: it closes the loading dialog, resets the progress bar
        // maximum from today_calorie, shows the level name and asks for a user info refresh.
        params.setOnResultListener(result -> {
            DialogHelper.getInstance().dismissDialog();
            progressBar.setMax2(NumberUtils.toInt(LoginManager.getInstance().getPref("today_calorie")));
            viewHolder.setText(R.id.gradeTv, MapUtils.getString(result.getResultMap(), "leval_name"));
            LoginManager.getInstance().refreshUserInfo();
            // 此处判断设备是否连接上，连接上则播放动画
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (BleManager.isConnected) {
                        heartRate_iv.startAnimation(animation);
                    }
                }
            }, 500);
            // The first response after setup does not trigger a band sync; later responses, such
            // as a refresh, sync when the band is connected.
            if (!firstLoad && BleManager.isConnected) {
                BleManager.getInstance().getCommandManager().syncData();
            }
            firstLoad = false;
        });

        // 先拿本地
        ApiResult home_data = BaseContext.instance.userInfo; // 首页所有数据
        // With cached home data, the list and chart are filled at once and setup gets false;
        // without it, a loading dialog is shown and setup gets true.
        if (null != home_data) {
            sportList = MapUtils.getList(home_data.getResultMap(), "sportList");
            calorieList = MapUtils.getBeanList(BaseContext.instance.userInfo.getResultMap(), "calorieList", CalorieItem.class);
            // Any failure while setting chart data or animating is printed and ignored, so the
            // rest of the header still gets filled.
            try {
                barChart.setData((ArrayList<CalorieItem>) calorieList);
                barChart.playAnimation(1000);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            progressBar.setMax2(NumberUtils.toInt(
                    LoginManager.getInstance().getPref("today_calorie")));
            viewHolder.setText(R.id.gradeTv, MapUtils.getString(BaseContext.instance.userInfo.getResultMap(), "leval_name")); // 等级名称
            // 加入运动记录
            sportAdapter.addAll(sportList);
            universalListView.setup(params, sportAdapter, false);
            // Marks the first load as done here, so the next list result can trigger a band sync.
            firstLoad = false;
        } else {

            // The dialog shown here is closed in the list result listener.
            DialogHelper.getInstance().showLoadingDialog(getActivity());
            universalListView.setup(params, sportAdapter, true);
            // The chart page counter restarts at 1, and loadCalorieList with page 1 replaces
            // calorieList rather than appending to it.
            calorieListPage = 1;
            ApiClient.getInstance().getCalorieListPage("getCalorielist", calorieListPage, new RequestCallback() {
                @Override public void onResult(ApiResult result) {
                    loadCalorieList(1, result);
                }
            });
        }

        headHolder.setText(R.id.kcalTv, LoginManager.getInstance().getPref("today_calorie"));
        // Time is stored in seconds and shown in whole minutes by integer division; for example
        // 150 becomes "2".
        headHolder.setText(R.id.minutesTv, "" + NumberUtils.toInt(LoginManager.getInstance().getPref("today_timelength")) / 60);
        headHolder.setText(R.id.stepNumTv, LoginManager.getInstance().getPref("today_stepnumber"));
        headHolder.setText(R.id.daysTv, LoginManager.getInstance().getPref("days_count"));

        // 显示卡路里等同数据
        showKcalEquivalents(NumberUtils.toInt(LoginManager.getInstance().getPref("today_calorie")));
    }

    /**
     * Loads the heart animation that the connection handlers and the delayed list callback start
     * and clear.
     */
    @Override protected void initData() {
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.heart_image_balloon);
        BluetoothDeviceManager.getInstance().startHeartbeat();
    }

    /**
     * calorieList is filled from cache in initView or from loadCalorieList; calorieListPage counts
     * the chart pages already requested.
     */
    private List<CalorieItem> calorieList = new ArrayList<>();
    private int calorieListPage = 1;
    /**
     * Merges one calorie page into the chart. Page 1 replaces the list and later pages append to
     * it. A later page with no items returns early, leaving the chart as it was; for example, if
     * page 3 is empty the chart still shows pages 1 and 2, while calorieListPage stays at 3.
     */
    public void loadCalorieList(final int page, ApiResult result) {
        ApiClient.getInstance().handleResult(result, code -> {
            if (code == ResultCode.SUCCESS) {
                // 如果不是第一页且列表长度等于0 则不处理
                if (page != 1 && MapUtils.getBeanList(result.getResultMap(), "calorieList", CalorieItem.class).size() <= 0) {
                    return;
                }
                if (page == 1) {
                    calorieList = MapUtils.getBeanList(result.getResultMap(), "calorieList", CalorieItem.class);
                } else {
                    calorieList.addAll(MapUtils.getBeanList(result.getResultMap(), "calorieList", CalorieItem.class));
                }
                try {
                    barChart.setData(calorieList);
                    barChart.playAnimation(1000);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else {
                // On a failed result the code is shown as a toast and the chart is left alone.
                ToastUtils.show(code);
            }
        });
    }

    /**
     * Stays null until initData runs.
     */
    private Animation animation = null;
    private boolean firstLoad = true;
    /**
     * Dispatches broadcast events by task id: step updates, user info refreshes, band connect and
     * disconnect, and raw band data packets.
     */
    @Override public void onDateReceiver(ApiResult event) {
        if ("updata_user_step".equals(event.getTaskId())) {
            // Step updates read user_stepnumber from the project preferences, not the
            // today_stepnumber pref used elsewhere.
            headHolder.setText(R.id.stepNumTv, ProjectContext.preferences.getString("user_stepnumber"));
        } else if ("updata_user_info".equals(event.getTaskId())) {
            // 更新用户信息
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    progressBar.setMax2(NumberUtils.toInt(LoginManager.getInstance().getPref("today_calorie")));
                }
            }, 100);
            headHolder.setText(R.id.kcalTv, LoginManager.getInstance().getPref("today_calorie"));
            headHolder.setText(R.id.minutesTv, "" + NumberUtils.toInt(LoginManager.getInstance().getPref("today_timelength")) / 60);
            headHolder.setText(R.id.stepNumTv, LoginManager.getInstance().getPref("today_stepnumber"));
            headHolder.setText(R.id.daysTv, LoginManager.getInstance().getPref("days_count"));
            viewHolder.setText(R.id.gradeTv, LoginManager.getInstance().getPref("leval_name")); // 等级名称
            // 卡路里等效数据
            showKcalEquivalents(NumberUtils.toInt(LoginManager.getInstance().getPref("today_calorie")));
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_CONNECTED".equals(event.getTaskId())) {
            heartRate_iv.startAnimation(animation);
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(event.getTaskId())) {
            headHolder.setText(R.id.heartRate, "--");
            // On disconnect the heart readout shows "--" and its animation stops.
            heartRate_iv.clearAnimation();
        } else if ("com.tormeria.ourtoken.bluetooth.le.ACTION_DATA_AVAILABLE".equals(event.getTaskId())) {
            // The raw band bytes become a list whose fifth element (index 4) picks the packet
            // kind; sync packets also need index 5 to match.
            byte[] b = (byte[]) event.getResultMap().get("dataAvailable");
            List datas = ByteUtils.bytesToList(b);
            if ((Integer) ((ArrayList) datas).get(4) == 0x84) {// 收到心跳包 0x84处理
                HeartRateBean data = (HeartRateBean) bandDataParser.parse(datas);
                // A rate below 255 is shown and answered with a heartbeat to the band; 255 or
                // above shows "--" instead.
                if (data.getHeartRate() < 255) {
                    headHolder.setText(R.id.heartRate, data.getHeartRate() + "");
                    BluetoothDeviceManager.getInstance().sendHeartbeat();
                } else if (data.getHeartRate() >= 255) {
                    viewHolder.setText(R.id.heartRate, "--");
                }
            } else if ((Integer) ((ArrayList) datas).get(4) == 0x51
                    && (Integer) ((ArrayList) datas).get(5) == 0x08) {// 数据同步包
                // 收到数据同步包
                StepData syncDatas = (StepData) bandDataParser.parse(datas);
                int step = syncDatas.getStepCount();
                //上传数据
                if (step > 0) {
                    ApiClient.getInstance().uploadFootstep(syncDatas.getStepCount() + "", result -> {
                    });
                    headHolder.setText(R.id.stepNumTv, syncDatas.getStepCount() + "");
                }
            }
        }
    }

    /**
     * Advances the calorie pager by one page every 3 seconds on the UI thread until threadStopped
     * is set, the activity is finishing or the thread is interrupted; the wrap to the first page
     * is handled by the pager listener in showKcalEquivalents.
     */
    class AutoScrollThread extends Thread {

        @Override
        public synchronized void run() {
            while (!threadStopped && !getActivity().isFinishing()) {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep, such as the one sent from onDestroy, ends the
                    // loop at once.
                    break;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        int next = viewPager.getCurrentItem() + 1;
                        viewPager.setCurrentItem(next);
                    }
                });
                if (interrupted()) {
                    break;
                }
            }
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gradeTv) {// 等级
            startActivity(new Intent(getActivity(), GradeActivity.class));
        } else if (id == R.id.kcalLayout// 总卡路炉
                || id == R.id.minutesLayout// 时长
                || id == R.id.stepNumLayout// 步数
                || id == R.id.daysLayout) {// 天数
            // 不处理
        } else if (id == R.id.heartRateLayout) {// 心跳数据
            startActivity(new Intent(getActivity(), WearFitHomeActivity.class));
        } else if (id == R.id.rankingTv) {
            try {
                // These screens are found by class name at run time; if the class is not on the
                // classpath, the stack trace is printed and nothing opens.
                Intent intent = new Intent(getActivity(), Class.forName("com.alnolin.mine.ui.activity.RankingListActivity"));
                startActivity(intent);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        } else if (id == R.id.medaltV) {
            try {
                Intent intent = new Intent(getActivity(), Class.forName("com.alnolin.mine.ui.activity.BadgeActivity"));
                // The badge screen gets the icon_url pref under the "intent_bean" extra.
                intent.putExtra("intent_bean", LoginManager.getInstance().getPref("icon_url"));
                startActivity(intent);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        } else if (id == R.id.petTv) {// 宠物
            startActivity(new Intent(getActivity(), PetHomeActivity.class));
        } else if (id == R.id.challengeTv) {// 闯关
            startActivity(new Intent(getActivity(), ChallengeActivity.class));
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // 停止自动轮播线程
        if (autoScrollThread != null) {
            // The flag is set before the interrupt, so the loop also stops when the interrupt
            // lands between the sleep and the next loop check.
            threadStopped = true;
            autoScrollThread.interrupt();
            autoScrollThread = null;
        }
    }

    @Override public void onPause() {
        super.onPause();
        // 界面不可见时取消播放动画
        progressBar.cancelAnimation();
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    Handler handler = new Handler();
    private KcalPagerAdapter kcalAdapter;
    private AutoScrollThread autoScrollThread;
    /**
     * Starts true so the first showKcalEquivalents call starts the scroll thread; onDestroy sets
     * it true again.
     */
    private volatile boolean threadStopped = true;
    /**
     * Kept up to date by onPageSelected and read by the scroll-state callback to decide the wrap.
     */
    private int currentPage = 1;
    /**
     * Starts at -1, which no count of calories matches, so the first call always builds the pager,
     * even for 0 kcal.
     */
    private int lastKcal = -1;
    /**
     * 显示卡路里等同数据
     */
    private void showKcalEquivalents(final int kcal) {
        if(lastKcal==kcal){
            return;//防止重复计算
        }
        lastKcal=kcal;
        List<KcalItem> arrayList = new ArrayList<>();
        KcalItem naclesItem = new KcalItem();
        naclesItem.setName("方便面");
        // Each count is kcal divided by the item's fixed divisor, then formatted with a unit; for
        // example 944 kcal gives 944 / 472 = 2, formatted and followed by "包".
        naclesItem.setNum(NumberUtils.formatDecimal(kcal / 472f) + "包");
        naclesItem.setDrawPath(R.drawable.icon_home_kcal_pm);

        KcalItem manTouItem = new KcalItem();
        manTouItem.setName("汉堡");
        manTouItem.setNum(NumberUtils.formatDecimal(kcal / 456f)+ "个");
        manTouItem.setDrawPath(R.drawable.icon_home_kcal_hbb);

        KcalItem riceItem = new KcalItem();
        riceItem.setName("炸鸡");
        riceItem.setNum(NumberUtils.formatDecimal(kcal / 279f)+ "个");
        riceItem.setDrawPath(R.drawable.icon_home_kcal_jt);

        KcalItem appleItem = new KcalItem();
        appleItem.setName("曲奇饼");
        appleItem.setNum(NumberUtils.formatDecimal(kcal / 546f) + "个");
        appleItem.setDrawPath(R.drawable.icon_home_kcal_qq);

        KcalItem iceItem = new KcalItem();
        iceItem.setName("冰淇淋");
        iceItem.setNum(NumberUtils.formatDecimal(kcal / 126f) + "个");
        iceItem.setDrawPath(R.drawable.icon_home_kacl_bql);

        KcalItem qualityItem = new KcalItem();
        qualityItem.setName("巧克力");
        qualityItem.setNum(NumberUtils.formatDecimal(kcal / 586f) + "个");
        qualityItem.setDrawPath(R.drawable.icon_home_kcal_qkl);

        KcalItem caterItem = new KcalItem();
        caterItem.setName("薯条");
        caterItem.setNum(NumberUtils.formatDecimal(kcal / 298f) + "包");
        caterItem.setDrawPath(R.drawable.icon_home_kcal_st);

        KcalItem heartItem = new KcalItem();
        heartItem.setName("蛋糕");
        heartItem.setNum(NumberUtils.formatDecimal(kcal / 378f) + "个");
        heartItem.setDrawPath(R.drawable.icon_home_kcal_dg);

        KcalItem cuspItem = new KcalItem();
        cuspItem.setName("西瓜");
        cuspItem.setNum(NumberUtils.formatDecimal(kcal / 34f) + "个");
        cuspItem.setDrawPath(R.drawable.icon_home_kcal_xg);

        arrayList.add(naclesItem);
        arrayList.add(manTouItem);
        arrayList.add(riceItem);
        arrayList.add(appleItem);
        arrayList.add(iceItem);
        arrayList.add(qualityItem);
        arrayList.add(caterItem);
        arrayList.add(heartItem);
        arrayList.add(cuspItem);
        arrayList.add(cuspItem);

        // One HomekcalView is made for each list entry, in the same order, and the adapter pages
        // through them.
        List<HomekcalView> views=new ArrayList<>();
        for (int i = 0; i <arrayList.size() ; i++) {
            HomekcalView homekcalView=new HomekcalView(getContext());
            KcalItem kcalItem=arrayList.get(i);
            homekcalView.setData(kcalItem);
            views.add(homekcalView);
            Log.e("Debug-E","数据：  "+arrayList.get(i).getName());
        }
        kcalAdapter = new KcalPagerAdapter(views);
        viewPager.setAdapter(kcalAdapter);
        // The page-change listener keeps currentPage in step with the pager and wraps the pager
        // back to the start.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // When the current page is the last one, the next scroll state change jumps to
                // index 0 without animation; for example with 10 views, reaching index 9 sends the
                // pager back to 0.
                int  index = currentPage;
                // 滚动状态变化时
                if(currentPage==views.size()-1){
                    //如果是最后一页，索引值变为0
                    index=0;
                }
                if(index!=currentPage)
                    viewPager.setCurrentItem(index, false);
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }
        });

        // The thread is started only while stopped, so later calorie changes reuse the running
        // thread instead of starting another.
        if (threadStopped) {
            threadStopped = false;
            autoScrollThread = null;
            autoScrollThread = new AutoScrollThread();
            autoScrollThread.start();
        }


    }

}
