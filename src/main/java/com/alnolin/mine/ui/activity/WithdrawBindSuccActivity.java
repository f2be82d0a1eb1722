/*
 * Shows the account that was just bound, with its head image and nickname read from the map passed
 * in the intent. Leaving through the nav bar's left button or through nextTv goes to updateWallet.
 * updateWallet posts an ApiResult with task id updata_my_wallet on BaseContext.instance and then
 * finishes. So both of these exits send the same reload signal before the screen closes.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.alnolin.commonbase.app.BaseContext;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;

import java.util.HashMap;

/**
 * 绑定微信完成
 */
public class WithdrawBindSuccActivity extends BaseActivity {
    private CommonNavBar navBar;

    private HashMap<String, Object> bindInfo;

    @Override
    protected int setContentById() {
        return R.layout.activity_withdraw_bind_succ;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.findView(R.id.NavBar);
        navBar.setTitle("绑定成功");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        // Leaving either way asks the wallet screens to reload, so they see the bound account.
        navBar.setOnNavBarClick(button -> {
            if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                updateWallet();
            }
        });
    }

    @Override
    protected void initData() {
        // The wechatBind answer that WithdrawBandInfoActivity passes on.
        bindInfo = (HashMap) getIntent().getSerializableExtra("intent_bean");
        // Both values are read by key from the same map, so the keys icon_url and nickname must
        // match what the sender put in it.
        ImageLoader.loadHeadImage(this, MapUtils.getString(bindInfo, "icon_url"), (ImageView) viewUtils.findView(R.id.headIcon));
        viewUtils.setText(R.id.nickTv, MapUtils.getString(bindInfo, "nickname"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextTv) {
            updateWallet();
        }
    }

    private void updateWallet() {
        ApiResult task = new ApiResult();
        // Receivers of the post tell this event apart by this id string, so it has to stay spelled
        // exactly as it is.
        task.setTaskId("updata_my_wallet");
        BaseContext.instance.post(task);
        // Finishing comes after the post, so the signal is already sent whichever of the two
        // buttons was used.
        finish();
    }
}
