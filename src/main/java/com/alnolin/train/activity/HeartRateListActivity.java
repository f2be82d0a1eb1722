/*
 * Shows a heart-rate list that arrives preloaded in the launch intent, pages further entries from
 * the server as the user scrolls, and displays live readings from a connected BLE device. initView
 * must build the adapter and list before initData fills them. onLoadMore advances page, and
 * loadHeartRates either appends the results or rolls page back on failure. A pulsing heart
 * animation starts only if the device was connected when data was first loaded, and it is cleared
 * in onDestroy.
 */
package com.alnolin.train.activity;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.NativeListView;
import com.alnolin.train.R;
import com.alnolin.train.adapter.HeartRateAdapter;
import com.tormeria.mylibrary.bean.HeartRateBean;
import com.tormeria.mylibrary.ble.BleManager;
import com.tormeria.mylibrary.parser.DataParser;
import com.tormeria.mylibrary.utils.ByteUtils;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class description：心率列表
 */
public class HeartRateListActivity extends WearFitBaseActivity {
    protected CommonNavBar navBar;//标题
    protected NativeListView listView;
    private HeartRateAdapter adapter;
    private ArrayList<HeartRateBean> dataList = new ArrayList<>();

    /**
     * Starts at 1 and is raised before each request, so the first load-more asks for page 2.
     */
    private int page = 1;//开始页数
    /**
     * Set once a page comes back empty; after that, load-more sends no further requests.
     */
    private boolean noMoreData = false;
    private ImageView heartImage;
    private Animation balloonAnimation = null;

    @Override
    protected void initData() {
        // The intent must carry a serializable ArrayList under this key; its entries are the first
        // rows shown.
        this.dataList = (ArrayList) getIntent().getSerializableExtra("intent_bean");
        this.adapter.addAll(this.dataList);
        balloonAnimation = AnimationUtils.loadAnimation(this, R.anim.heart_image_balloon);
        if (BleManager.isConnected) {
            this.heartImage.startAnimation(balloonAnimation);
        }
    }

    @Override
    protected void initView() {
        this.navBar = (CommonNavBar) this.viewUtils.findView(R.id.Common_NavBar);
        this.listView = (NativeListView) this.viewUtils.findView(R.id.Common_LV);
        this.adapter = new HeartRateAdapter(this);
        this.navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        this.navBar.setTitle("心率");
        this.listView.setRefreshEnabled(true);
        this.listView.setAdapter(this.adapter, new NativeListView.RefreshLoadListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Once the end is reached, the list is only told the no-more-data flag again, and
                // no request is made.
                if (HeartRateListActivity.this.noMoreData) {
                    HeartRateListActivity.this.listView.setNoMoreData(HeartRateListActivity.this.noMoreData);
                    return;
                }
                HeartRateListActivity.this.page++;
                ApiClient.getInstance().getHeartrateList("heartrateList", HeartRateListActivity.this.page, apiResult -> loadHeartRates(apiResult));
            }
        });
        this.heartImage = (ImageView) this.viewUtils.findView(R.id.heartRateIv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.heartImage.clearAnimation();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_heart_rate;
    }

    @Override
    public void onTaskEvent(ApiResult apiResult) {
    }

    public void loadHeartRates(ApiResult apiResult) {
        ApiClient.getInstance().handleResult(apiResult, resultCode -> {
            // Results can arrive after the screen has started closing; view updates are skipped
            // then.
            if (isFinishing()) {
                return;
            }
            if (resultCode == ResultCode.SUCCESS) {
                ArrayList heartRateList = MapUtils.getList(apiResult.getResultMap(), "heartrateList", HeartRateBean.class);
                // An empty page marks the end: a page of 0 entries sets noMoreData, which stops
                // later requests.
                this.noMoreData = heartRateList.size() <= 0;
                this.adapter.addAll(heartRateList);
                Log.i("Debug-I", "data  " + heartRateList.size());
                this.listView.setNoMoreData(this.noMoreData);
            } else {
                // Undoing the increment makes the next load-more retry the same page.
                this.page--;
                this.listView.setNoMoreData(this.noMoreData);
            }
        });
    }

    @Override
    public void onDataAvailable(byte[] bytes) {
        // Assumes the packet converts to at least five values, since index 4 is read without a
        // check.
        List<Integer> values = ByteUtils.bytesToList(bytes);
        int intValue = values.get(4).intValue();
        // Only packets with this value at index 4 are parsed as heart-rate data; all others are
        // ignored.
        if (intValue == 132) {
            HeartRateBean heartRateBean = (HeartRateBean) DataParser.getInstance().parse(values);
            // Readings of 255 or more are not shown, so the previous value stays on screen.
            if (heartRateBean.getHeartRate() < 255) {
                this.viewUtils.setText(R.id.heartRateTv, heartRateBean.getHeartRate() + "");
            }
        }
    }
}
