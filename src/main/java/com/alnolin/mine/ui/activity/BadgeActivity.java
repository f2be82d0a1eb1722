/*
 * Shows the badges of the current user. Earned badges go in a grid, unearned badges go in a list,
 * and the page also shows a header image and the earned count. As the page scrolls, the navigation
 * bar fades in. initView sizes the bar, attaches both adapters and registers this activity as the
 * scroll listener. initData reads the intent extras and requests the badges; on success it fills
 * both adapters, and on any other result it closes the screen. onScroll turns the scroll offset
 * into the bar's background alpha and decides whether the title shows.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.util.CommonUtils;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.SlideDistanceScrollView;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.BadgeIconAdapter;
import com.alnolin.mine.adapter.GroupBadgeAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;

public class BadgeActivity extends BaseActivity implements SlideDistanceScrollView.OnScrollListener {


    private String intentString;
    private View barView;
    private View bgView;
    private SlideDistanceScrollView scrollView;
    private String badgeBean;
    private GridView gridView;
    private ListView listView;
    private BadgeIconAdapter badgeAdapter;
    private GroupBadgeAdapter unlockedAdapter;
    private boolean loaded;

    @Override
    protected int setContentById() {
        return R.layout.activity_plan;
    }

    @Override
    protected void initView() {

        bgView = viewUtils.getView(R.id.bgView);

        barView = viewUtils.getView(R.id.barView);

        // The bar is 55dp tall plus the status bar height, so it also covers the status bar area.
        int barH = CommonUtils.dpToPx(this, 55);
        int statusBarHeight = CommonUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barH + statusBarHeight);
        barView.setLayoutParams(params1);

        gridView = (GridView) viewUtils.getView(R.id.gridView1);

        listView = (ListView) viewUtils.getView(R.id.listView);

        badgeAdapter = new BadgeIconAdapter(this);
        unlockedAdapter = new GroupBadgeAdapter(this);

        gridView.setAdapter(badgeAdapter);

        listView.setAdapter(unlockedAdapter);

        scrollView = (SlideDistanceScrollView) viewUtils.getView(R.id.scrollView);

        scrollView.setOnScrollListener(this);

    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void setContentViewAfter() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        final int flagTranslucentStatus = 0x04000000;
        // The bit is ORed into the existing window flags, so flags already set stay set.
        params.flags |= flagTranslucentStatus;
    }

    @Override
    protected void initData() {
        intentString = getIntent().getStringExtra("intent_string");
        badgeBean = getIntent().getStringExtra("intent_bean");
        loaded = true;
        viewUtils.setText(R.id.NavBar_Title, getString(1 != 0 ? R.string.BadgeActivity_text1 : R.string.BadgeActivity_text2));
        // The string from the intent_bean extra is used directly as the image source for headIcon.
        ImageLoader.loadDefaultImage(this, badgeBean, (ImageView) viewUtils.getView(R.id.headIcon));
        // The loading dialog stays up until the check callback runs, and that callback closes it
        // first on both the success and failure paths.
        showLoding();
        ApiClient.getInstance().getBadges("getBadges", intentString, "", result -> {
            ApiClient.getInstance().checkResult(result, resultCode -> {
                        closeLoding();
                        if (resultCode == ResultCode.SUCCESS) {

                            // The earned list sits one level down, under the "getbadge" map's
                            // "badges" key, while the unearned list is read from the top level of
                            // the result map.
                            ArrayList getbadges = MapUtils.getList(MapUtils.getMap(result.getResultMap(), "getbadge"), "badges");

                            ArrayList ungetbadges = MapUtils.getList(result.getResultMap(), "ungetbadges");

                            // An empty earned list hides the grid and shows the noText placeholder
                            // instead.
                            if (getbadges.size() > 0) {
                                viewUtils.setVisible(R.id.noText, false);
                                gridView.setVisibility(View.VISIBLE);
                            } else {
                                viewUtils.setVisible(R.id.noText, true);
                                gridView.setVisibility(View.GONE);
                            }

                            badgeAdapter.addAll(getbadges);

                            unlockedAdapter.addAll(ungetbadges);

                            String getBadgetNum = MapUtils.getString(result.getResultMap(), "getBadgetNum");
                            // The earned count is read as a string and inserted into the
                            // BadgeActivity_text5 format string with String.format.
                            viewUtils.setText(R.id.numTv, String.format(getString(R.string.BadgeActivity_text5), getBadgetNum));
                        } else {
                            // Any non-success result shows a toast and closes the screen, so the
                            // page never stays half-filled.
                            ToastUtils.showResult(resultCode);
                            finish();
                        }
                    }
            );
        });
    }


    @Override
    public void onScroll(int scrollY, int oldScrollY) {

        final int halfBar = CommonUtils.dpToPxStatic(45.0F);
        // The threshold is the topView height minus 45dp. For example, with topView at 600px and
        // 45dp at 135px, the threshold is 465px.
        int planBHeight = viewUtils.getView(R.id.topView).getHeight() - halfBar;

        if (scrollY > planBHeight) {
            viewUtils.setVisible(R.id.NavBar_Title, true);

            // The solid color is applied only once the scroll passes the threshold. Below it, only
            // the alpha changes.
            bgView.setBackgroundColor(getResources().getColor(R.color.colorStateBarBg));

            bgView.setAlpha(1.0f);

        } else if (scrollY <= planBHeight) {
            viewUtils.setVisible(R.id.NavBar_Title, false);

            // 设置颜色渐变
            bgView.setAlpha(1.0f - (1.0f * (planBHeight - scrollY)) / planBHeight);

        } else if (scrollY == 0) {
            bgView.setAlpha(0);
            viewUtils.setVisible(R.id.NavBar_Title, false);
        }
    }
}
