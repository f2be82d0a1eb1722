/*
 * Lists market pets of type "0" as a paged three-column grid. PetPetBagAdapter reports an adoption
 * through onAdopted, which refreshes the list. PetHomeActivity opens this screen with request code
 * 300 and reloads its pet on RESULT_OK.
 */
package com.alnolin.train.activity;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.train.R;
import com.alnolin.train.adapter.PetPetBagAdapter;

/**
 * Implements the adapter's adopt listener so an adoption in a grid cell can refresh this screen's
 * list.
 */
public class PetPetBagActivity extends BaseActivity implements PetPetBagAdapter.OnAdoptListener{
    public static final String className = PetPetBagActivity.class.getName();
    protected UniversalRVWithPullToRefresh contentList;

    @Override
    protected int setContentById() {
        return R.layout.activity_pet_pet_bag;
    }


    @Override
    protected void initData() {

        UniversalListParams params = new UniversalListParams();
        params.setClassName(className);
        params.setPagingEnabled(true);
        params.setPageKey("page");
        // Rows are read from the "petItems" array, the same key the shop screen uses on the same
        // endpoint.
        params.setDataKeys(new CharSequence[]{"petItems"});
        params.setParams(ApiClient.getInstance().createPetTypeParams("0"));
        params.setUrl("https://api.trainapp.example/trainapp/pet/getPetsMarket");
        params.setAutoLoad(false);
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(this, 3);
        params.setAutoLoad(false);

        // The second "this" is the OnAdoptListener the adapter calls back.
        contentList.bindDataWithLayout(params,new PetPetBagAdapter(this,this),mLayoutManager);

    }

    @Override
    public void onAdopted(){
        // Reloads the list through the widget after an adoption.
        contentList.refresh();
    }

    @Override
    protected void initView() {

        contentList = (UniversalRVWithPullToRefresh)viewUtils.getView(R.id.Common_LV);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.backIv){
            finish();
        }
    }

}
