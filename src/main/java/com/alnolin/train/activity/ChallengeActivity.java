/*
 * Shows a paged challenge list using the list and nav bar supplied by CommonListActivity, with an
 * empty-state layout when no rows come back. The nav bar's left button closes the screen, and its
 * right text opens ChallengeRecordActivity. A returning result with request code 101 and RESULT_OK
 * reloads the list.
 */
package com.alnolin.train.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.activity.CommonListActivity;
import com.alnolin.commonbase.widget.CommonNavBar;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.train.adapter.ChallengeAdapter;

public class ChallengeActivity extends CommonListActivity {

    public static final String className = ChallengeActivity.class.getName();

    private UniversalListParams listParams;

    @Override
    protected void initData() {
        listParams = new UniversalListParams();
        listParams.setTag(className);
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setPagingEnabled(true);
        listParams.setPageKey("page");
        listParams.setDataKeys(new CharSequence[]{"challengeList"});
        // Pages are fetched with the common API params plus a "page" key, rows are read from
        // "challengeList", and caching is off.
        listParams.setParams(ApiClient.getInstance().getCommonParams());
        listParams.setUrl("https://api.trainapp.example/trainapp/challenge/challengeList");
        listParams.setCacheEnabled(false);
        refreshList.setup(listParams, new ChallengeAdapter(this));

    }

    @Override
    protected void initView() {
        navBar.setType(CommonNavBar.NavBarStyle.DEFAULTWHITE);
        navBar.setWhiteBarWithTexts("参赛记录", "挑战赛");
        navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavBarButton button) {
                // The left button finishes the activity; the right text starts the record screen
                // with a plain startActivity call.
                if (button == CommonNavBar.NavBarButton.LEFT_FIRST) {
                    finish();
                } else if (button == CommonNavBar.NavBarButton.RIGHT_TEXT) {
                    startActivity(new Intent(ChallengeActivity.this, ChallengeRecordActivity.class));
                }
            }
        });
        // Background color of the list area behind the rows.
        refreshList.setBackgroundColor(Color.parseColor("#F3F3F3"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 together with RESULT_OK triggers a reload; any other result leaves
        // the list as it is.
        if(resultCode==RESULT_OK&&requestCode==101){
            refreshList.refresh();
        }
    }

    @Override
    public void onClick(View view) {

    }



}
