/*
 * Lists the user's coupons in a pull-to-refresh paged list and lets the user redeem a code typed
 * into convertEt. initView sets up the nav bar and finds the list, and initData binds a paged
 * coupons request with CouponAdapter. A successful redemption clears the input and refreshes that
 * same list.
 */
package com.alnolin.mine.ui.activity;

import android.view.View;

import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.CouponAdapter;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.ToastUtils;

/**
 * 优惠券列表
 */

public class DiscountsActivity extends BaseActivity {

    /**
     * Looked up with the commonbase Common_LV id rather than an id from this module's R class.
     */
    protected UniversalRVWithPullToRefresh couponList;
    private CommonNavBar navBar;

    @Override
    protected int setContentById() {
        return R.layout.activity_discounts;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(R.id.NavBar);
        navBar.setTitle("优惠券");
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setOnNavBarClick(null);
        couponList = (UniversalRVWithPullToRefresh) viewUtils.getView(com.alnolin.commonbase.R.id.Common_LV);
    }

    @Override
    protected void initData() {
        UniversalListParams _listRequest = new UniversalListParams();
        _listRequest.setTaskId("getCoupons");
        // An empty result shows the no-list-data empty layout.
        _listRequest.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        _listRequest.setPageEnabled(true);
        _listRequest.setPageKey("page");
        // Rows come from the "coupons" key; pages use the "page" parameter and the cache is off.
        _listRequest.setDataKeys(new CharSequence[]{"coupons"});
        _listRequest.setParams(ApiClient.getInstance().createPageParams());
        _listRequest.setUrl("https://api.service.example/service/shop/getCoupons");
        _listRequest.setUseCache(false);
        couponList.bindData(_listRequest, new CouponAdapter(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.convertTv) {
            // Empty input shows a prompt and returns before any request or loading indicator.
            if (TextBuilder.isEmptyText(viewUtils, R.id.convertEt)) {
                ToastUtils.showText(ProjectContext.appContext, "请输入兑换码");
                return;
            }
            showLoding();
            // Sends the entered text as the redemption code.
            ApiClient.getInstance().grabCoupon("grabCoupon", viewUtils.getText(R.id.convertEt).toString(), (objInfo) -> {
                ApiClient.getInstance().handleResult(objInfo,(resultCode)->{
                    closeLoding();
                    if (resultCode == ResultCode.SUCCESS) {
                        // On success the field is cleared and the list refreshed; on failure the
                        // typed code stays in the field.
                        viewUtils.setSafeText(R.id.convertEt, "");
                        couponList.refresh();
                    } else {
                        ToastUtils.showResult(resultCode);
                    }
                });

            });
        }
    }
}
