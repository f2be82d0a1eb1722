/*
 * Displays a coach application in one of two modes, chosen by whether an "intent_bean" ApiResult
 * extra is present. With the extra, its result map fills the photo, institute, speciality and
 * introduction, and the name section is hidden. Without it, getTrainerApply fetches the
 * application, and the response fills every field, including name, ID number and both ID photos. A
 * failed fetch shows the result code and closes the screen.
 */
package com.alnolin.mine.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.mine.R;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

public class CoachCheckActivity extends BaseActivity {

    protected CommonNavBar navBar;
    private ApiResult bean;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewUtils.getView(com.alnolin.commonbase.R.id.Common_NavBar);
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setTitle("教练审核");
    }

    @Override
    protected void initData() {
        // Null when the screen is opened without the extra, for example from CoachActivity; that
        // case takes the network branch.
        bean = (ApiResult) getIntent().getSerializableExtra("intent_bean");
        if(bean != null){
            viewUtils.setVisible(R.id.nameLayout,false);
            // Each optional section is made invisible only when its map value is empty. The image
            // and texts are still set afterwards in every case.
            if(TextUtils.isEmpty(MapUtils.getString(bean.getResultMap(),"icon_url"))){
                viewUtils.setInvisible(R.id.headIcon,true);
            }
            if(TextUtils.isEmpty(MapUtils.getString(bean.getResultMap(),"institute"))){
                viewUtils.setInvisible(R.id.groupLayout,true);
            }
            if(TextUtils.isEmpty(MapUtils.getString(bean.getResultMap(),"speciality"))){
                viewUtils.setInvisible(R.id.specialityLayout,true);
            }
            if(TextUtils.isEmpty(MapUtils.getString(bean.getResultMap(),"introduction"))){
                viewUtils.setInvisible(R.id.introduceLayout,true);
            }
            ImageLoader.loadHeadImage(this, MapUtils.getString(bean.getResultMap(),"icon_url"), (ImageView) viewUtils.getView(R.id.headIcon));
            viewUtils.setText(R.id.groupTv, MapUtils.getString(bean.getResultMap(), "institute"));
            viewUtils.setText(R.id.specialityTv, MapUtils.getString(bean.getResultMap(), "speciality"));
            viewUtils.setText(R.id.introduceTv, MapUtils.getString(bean.getResultMap(), "introduction"));
        }else {
            // The loading indicator stays up until the callback runs, and closeLoding is its first
            // step for both outcomes.
            showLoding();
            ApiClient.getInstance().getTrainerApply("coachCheck", detail ->
                ApiClient.getInstance().handleResult(detail, resultCode -> {
                    closeLoding();
                    if (resultCode == ResultCode.SUCCESS) {
                        // The name, ID number and ID photos are filled only in this branch; the
                        // passed-in mode never shows them.
                        ImageLoader.loadHeadImage(this, MapUtils.getString(detail.getResultMap(),"icon_url"), (ImageView) viewUtils.getView(R.id.headIcon));
                        ImageLoader.loadDefaultImage(this, MapUtils.getString(detail.getResultMap(),"idpic_front"), (ImageView) viewUtils.getView(R.id.frontIv));
                        ImageLoader.loadHeadImage(this, MapUtils.getString(detail.getResultMap(),"idpic_back"), (ImageView) viewUtils.getView(R.id.reverceIv));
                        viewUtils.setText(R.id.nameTv, MapUtils.getString(detail.getResultMap(), "name"));
                        viewUtils.setText(R.id.idNumTv, MapUtils.getString(detail.getResultMap(), "id_number"));
                        viewUtils.setText(R.id.groupTv, MapUtils.getString(detail.getResultMap(), "institute"));
                        viewUtils.setText(R.id.specialityTv, MapUtils.getString(detail.getResultMap(), "speciality"));
                        viewUtils.setText(R.id.introduceTv, MapUtils.getString(detail.getResultMap(), "introduction"));
                    }else {
                        ToastUtils.showResult(resultCode);
                        // On failure the screen is closed after the result is shown, rather than
                        // left with empty fields.
                        finish();
                    }
                }));
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected int setContentById() {
        return R.layout.activity_coach_check;
    }
}
