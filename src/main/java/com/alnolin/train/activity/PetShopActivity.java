/*
 * Lists market items of type "1" from the getPetsMarket endpoint as a paged list for the pet whose
 * id arrives as "intent_string". Unlike the two grid screens it calls bindData without a layout
 * manager, and it sets NO_LIST_DATA as the empty state. The pet id goes to PetShopAdapter, and
 * backIv only closes the screen.
 */
package com.alnolin.train.activity;

import android.view.View;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.train.adapter.PetShopAdapter;

public class PetShopActivity extends BaseActivity{
    public static final String className = PetShopActivity.class.getName();
    /**
     * R in this file is com.alnolin.commonbase.R, so Common_LV comes from the base module, while the
     * layout and backIv go through com.alnolin.train.R.
     */
    protected UniversalRVWithPullToRefresh contentList;
    /**
     * Id from the opener's "intent_string" extra; null if that extra is absent.
     */
    private String petId;
    @Override
    protected int setContentById() {
        return com.alnolin.train.R.layout.activity_pet_shop;
    }


    @Override
    protected void initData() {
        petId = getIntent().getStringExtra("intent_string");
        UniversalListParams params = new UniversalListParams();
        params.setClassName(className);
        params.setPagingEnabled(true);
        params.setPageKey("page");
        params.setDataKeys(new CharSequence[]{"petItems"});
        // Picks the NO_LIST_DATA empty state for this list.
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        // Type "1" selects shop items, where the pet bag screen sends "0" to the same endpoint.
        params.setParams(ApiClient.getInstance().createPetTypeParams("1"));
        params.setUrl("https://api.trainapp.example/trainapp/pet/getPetsMarket");
        params.setAutoLoad(false);

        // No layout manager is passed, so the widget's default layout is used.
        contentList.bindData(params,new PetShopAdapter(this,petId));
    }

    @Override
    protected void initView() {
        contentList = (UniversalRVWithPullToRefresh)viewUtils.getView(R.id.Common_LV);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==com.alnolin.train.R.id.backIv){
            finish();
        }
    }
}
