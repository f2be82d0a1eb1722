/*
 * Shows the pet's backpack as a paged three-column grid from the petBackpack endpoint, for the pet
 * id passed as "intent_string". A "PET_EAT" result arriving through onDateReceiver sets
 * resultChanged. Both back paths then return RESULT_OK, which PetHomeActivity, opening this screen
 * with request code 200, treats as a feeding and reloads the pet for.
 */
package com.alnolin.train.activity;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.alnolin.commonbase.R;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.BaseActivity;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.train.adapter.PetBagAdapter;
import com.ralrolor.projectframe.base.model.ApiResult;

public class PetBagActivity extends BaseActivity{
    public static final String className = PetBagActivity.class.getName();
    protected UniversalRVWithPullToRefresh contentList;
    private String petId;
    /**
     * Set only by onDateReceiver; decides whether closing reports RESULT_OK.
     */
    private boolean resultChanged;

    @Override
    protected int setContentById() {
        // R in this file is the base module's, so the layout is named through com.alnolin.train.R
        // while Common_LV comes from the base R.
        return com.alnolin.train.R.layout.activity_pet_bag;
    }

    @Override
    protected void initData() {
        petId = getIntent().getStringExtra("intent_string");
        UniversalListParams params = new UniversalListParams();
        params.setClassName(className);
        params.setPagingEnabled(true);
        params.setPageKey("page");
        // Rows are read from the response's "backpacks" array, and paging sends the page number
        // under "page".
        params.setDataKeys(new CharSequence[]{"backpacks"});
        // Request body built from this pet's id with "1" as the second argument.
        params.setParams(ApiClient.getInstance().createPetParams(petId,"1"));
        params.setUrl("https://api.trainapp.example/trainapp/pet/petBackpack");
        params.setAutoLoad(false);
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(this, 3);
        params.setAutoLoad(false);

        contentList.bindDataWithLayout(params,new PetBagAdapter(this,petId),mLayoutManager);
    }

    @Override
    protected void initView() {
        contentList = (UniversalRVWithPullToRefresh)viewUtils.getView(R.id.Common_LV);

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==com.alnolin.train.R.id.backIv){
            if(resultChanged){
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // As on the back button, the result is set before super finishes the activity.
        if(resultChanged){
            setResult(RESULT_OK);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDateReceiver(ApiResult apiResult) {
        super.onDateReceiver(apiResult);
        // Only the "PET_EAT" task id counts as a change; other results are left to the base class.
        if("PET_EAT".equals(apiResult.getTaskId())){
            resultChanged = true;
        }
    }
}
