/*
 * Shows a training plan's details and lets the user join it with a chosen start date and optional
 * friends. initData takes the plan id from the launching intent, either from a map extra (which
 * also fills the header at once) or from a plain string extra. It then requests the daily schedule
 * and refills the header from the server result. A date picker bounded by today and one month
 * ahead sets selectTime, which joining requires. Friends picked in AddTrainFriendActivity come
 * back through onActivityResult, and their user_id values go with the create request as a JSON
 * array; on success the created plan opens in MyTrainDetailActivity.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.NoScrollListView;
import com.alnolin.commonbase.widget.SlideDistanceScrollView;
import com.alnolin.commonbase.widget.DatePicker;
import com.alnolin.train.R;
import com.alnolin.train.adapter.FriendTrainAdapter;
import com.alnolin.train.adapter.TrainDetailAdapter2;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class TrainDetailActivity extends BaseActivity implements SlideDistanceScrollView.OnScrollListener {
    /**
     * Plan summary passed in as the intent_bean extra; null when the activity was started with
     * only a plan id string.
     */
    private HashMap<String, Object> trainBean;

    private View bgView;
    private View barView;
    private SlideDistanceScrollView scrollView;
    private GridView gridView;
    private NoScrollListView listView;
    private FriendTrainAdapter gridAdapter;
    private TrainDetailAdapter2 listAdapter;
    /**
     * True while the day-by-day list is shown; each tap on detailLayout sets visibility from the
     * old value and then flips it.
     */
    private boolean flag;

    /**
     * friendBeans and friendNames are handed to AddTrainFriendActivity and replaced by its result;
     * only friendInfos feeds the grid and the user ids sent on join.
     */
    private ArrayList<Map<String, Object>> friendBeans = new ArrayList<>();
    private ArrayList<Map<String, Object>> friendNames = new ArrayList<>();
    private ArrayList<Map<String, Object>> friendInfos = new ArrayList<>();
    private String today;
    /**
     * Stays null until the picker callback fires, and joining is refused while it is empty.
     */
    private String selectTime;
    private DatePicker timePicker;
    private String planId; // 计划id
    private List<String> userIds = new ArrayList<>();


    @Override
    public void onScroll(int currY, int oldY) {
        // Fade distance: the bar background goes from transparent at the top to opaque after 230dp
        // of scrolling, and the title shows only past that point.
        int maxY = CommonUtils.dpToPxStatic(230);
        if (currY > maxY) {
            viewUtils.setVisible(R.id.NavBar_Title, true);
            bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));
            bgView.setAlpha(1f);
        }else if (currY <= maxY){
            viewUtils.setVisible(R.id.NavBar_Title, false);
            // Fraction of the fade distance still left; e.g. with maxY 690px and currY 345 this is
            // 0.5, so alpha becomes 0.5, while at currY 0 alpha is 0.
            float percent =  (maxY - currY) * 1f / maxY;
            bgView.setAlpha(1 - percent);
        }else if (currY == 0){
            bgView.setAlpha(0f);
            viewUtils.setVisible(R.id.NavBar_Title, false);
        }
    }

    @Override
    protected int setContentById() {
        return R.layout.activity_join_train;
    }

    @Override
    protected void setContentViewAfter() {
        //透明状态栏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Lets the content draw under the status bar, which is why initView makes the bar taller
        // by the status bar height.
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    @Override
    protected void initView() {
        // 初始化状态栏背景
        bgView = viewUtils.getView(R.id.bgView);
        barView = viewUtils.getView(R.id.barView);
        // Bar height is the 50dp toolbar plus the status bar height, because the translucent
        // status bar lets the layout start at the very top of the screen.
        int barheight = (int) getResources().getDimension(R.dimen.dp_50) + CommonUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barheight);
        barView.setLayoutParams(layoutParams);

        scrollView = (SlideDistanceScrollView) viewUtils.getView(R.id.scrollView);
        scrollView.setOnScrollListener(this);

        gridView = (GridView) viewUtils.getView(R.id.gridView);
        gridAdapter = new FriendTrainAdapter(this);
        gridView.setAdapter(gridAdapter);

        listView = (NoScrollListView) viewUtils.getView(R.id.listViwe);
        listAdapter = new TrainDetailAdapter2(this);
        listView.setAdapter(listAdapter);
    }



    @Override
    protected void initData() {
        // Either this map or, failing that, a bare plan id string extra must be supplied; the map
        // lets the header appear before the network reply.
        trainBean = (HashMap<String, Object>) getIntent().getSerializableExtra("intent_bean");
        if (trainBean != null) {
            planId = MapUtils.getString(trainBean, "tplan_id");
            showTrainHeader(trainBean);
        } else {
            planId = getIntent().getStringExtra("intent_string");
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        today = simpleDateFormat.format(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Sets the upper bound one month past today; Calendar's default lenient mode rolls a
        // December date into January of the next year.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        // Picker range runs from today to that date; the callback stores the pick and echoes it
        // into the startTime view.
        timePicker = new DatePicker(this, getString(R.string.TrainDetailActivity_text2), time -> {
            Log.d("Debug-D", "选择时间：" + time);
            selectTime = time;
            viewUtils.setText(R.id.startTime, time);

        }, today, simpleDateFormat.format(calendar.getTime()));

        // Loads the per-day schedule (daysports), the header fields and the description for
        // planId.
        ApiClient.getInstance().getTrainDetail("getTrainDetailList", planId, response -> {
            ApiClient.getInstance().handleResult(response, code -> {
                if (code == ResultCode.SUCCESS) {
                    listAdapter.addAll(MapUtils.getList(response.getResultMap(), "daysports"));
                    ListView _listview = listView;
                    //对嵌套在scrollview中的listview的处理
                    ListAdapter listAdapter = _listview.getAdapter();
                    if (listAdapter != null) {
                        // A ListView inside a ScrollView does not size itself to its content, so
                        // its height is set by hand: every row's measured height plus 3dp per row
                        // plus the dividers. For example, 4 rows of 100px with 3dp = 9px and 2px
                        // dividers give 400 + 36 + 6 = 442px.
                        int totalHeight = 0;
                        int count = listAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            View listItem = listAdapter.getView(i, null, _listview);
                            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its
                            // natural height.
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度

                            totalHeight += CommonUtils.dpToPxStatic(3);// 每个子项额外加3dp
                        }

                        ViewGroup.LayoutParams params = _listview.getLayoutParams();
                        // count - 1 dividers sit between count rows.
                        totalHeight += _listview.getDividerHeight() * (listAdapter.getCount() - 1);
                        params.height = totalHeight;
                        _listview.setLayoutParams(params);
                    }

                    // 显示训练信息
                    showTrainHeader(response.getResultMap());
                    viewUtils.setText(R.id.explain, Html.fromHtml(MapUtils.getString(response.getResultMap(), "train_desc")));
                } else {
                    ToastUtils.showResult(code);
                }
            });
        });


    }

    // 显示封面信息
    public void showTrainHeader(HashMap<String, Object> trainBean) {
        // Called twice when an intent map is present, once with that map and again with the server
        // result; each call overwrites the banner and all five text fields.
        ImageView typeBg = (ImageView) viewUtils.getView(R.id.typeBg);
        ImageLoader.loadDefaultImage(getApplicationContext(), MapUtils.getString(trainBean, "banner_pic"), typeBg);
        viewUtils.setText(R.id.typeName, MapUtils.getString(trainBean, "train_name"));
        viewUtils.setText(R.id.dayTv, MapUtils.getString(trainBean, "train_days"));
        viewUtils.setText(R.id.levelTv, MapUtils.getString(trainBean, "grade"));
        viewUtils.setText(R.id.caTv, MapUtils.getString(trainBean, "train_calorie"));
        viewUtils.setText(R.id.equTv, MapUtils.getString(trainBean, "equ_name"));

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.startTime) {
            if (TextUtils.isEmpty(selectTime)) {
                // Opens the picker on the current selection, or on today before anything has been
                // chosen.
                timePicker.show(today);
            } else {
                timePicker.show(selectTime);
            }
        } else if (i == R.id.back) {
            finish();
        } else if (i == R.id.addTv) {
            Intent intent = new Intent(this, AddTrainFriendActivity.class);
            intent.putExtra("intent_bean", friendBeans);
            intent.putExtra("intent_string", friendNames);
            // Request code 200 is the one onActivityResult checks for.
            startActivityForResult(intent, 200);
        } else if (i == R.id.detailLayout) {
            // Hides the list when flag is true and shows it when false, swapping the arrow icon to
            // match, and only then inverts flag.
            listView.setVisibility(flag ? View.GONE : View.VISIBLE);
            viewUtils.setImageResource(R.id.detailIv, flag ? R.drawable.icon_train_detail_gone : R.drawable.icon_train_detail_v);
            flag = !flag;
        } else if (i == R.id.joinTv) {
            // A start date is required; without one a toast is shown and nothing is sent.
            if (TextUtils.isEmpty(selectTime)){
                String err = (getString(R.string.MyTrainDetailActivity_text7));
                ToastUtils.show(ProjectContext.context, err);
                return;
            }

            // Stays empty when no friends were picked, so the create request then carries an empty
            // string rather than an empty JSON array.
            String userIdsStr = "";
            // 依次为id获取对应的userId;
            if (friendInfos.size() > 0) {
                // Cleared first so that repeated taps on join rebuild the list instead of
                // appending duplicates.
                userIds.clear();
                for (int i1 = 0; i1 < friendInfos.size(); i1++) {
                    userIds.add(MapUtils.getString(friendInfos.get(i1), "user_id"));
                }
                JSONArray jsonArray = new JSONArray();

                for (int i1 = 0, n = userIds.size(); i1 < n; i1++) {
                    jsonArray.put(userIds.get(i1));
                }
                // For example, two friends with ids 12 and 34 give ["12","34"].
                userIdsStr = jsonArray.toString();

            }
            ApiClient.getInstance().createTrain("createTrain",planId,selectTime, userIdsStr, response -> {
                ApiClient.getInstance().handleResult(response, code -> {
                    if (code == ResultCode.SUCCESS) {
                        // The create response map becomes the intent_bean of
                        // MyTrainDetailActivity, and this screen closes, so back does not return
                        // to it.
                        startActivity(new Intent(TrainDetailActivity.this, MyTrainDetailActivity.class).putExtra("intent_bean", response.getResultMap()));
                        finish();
                    } else {
                        ToastUtils.showResult(code);
                    }
                });
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and other request codes; all three lists are replaced
        // wholesale by the picker's extras.
        if (resultCode == RESULT_OK && requestCode == 200 && data != null) {
            // Emptied before refilling so the grid shows only the latest selection.
            gridAdapter.clear();
            friendBeans = (ArrayList<Map<String, Object>>) data.getSerializableExtra("intent_bean");
            friendNames = (ArrayList<Map<String, Object>>) data.getSerializableExtra("intent_string");
            friendInfos = (ArrayList<Map<String, Object>>) data.getSerializableExtra("intent_int");
            gridAdapter.addAll(friendInfos);
            Log.d("Debug-D", "user:" + friendInfos.size());
        }
    }
}
