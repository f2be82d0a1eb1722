/*
 * Shows a profile passed in the arguments as a serialized ApiResult under "intent_bean". A header
 * carries training time, training count, day count and a horizontal badge strip, and an article
 * list sits below it. initView inflates the header separately and attaches it to the ListView as a
 * header view, so it scrolls with the articles. loadData fills the header from the bundle straight
 * away, then starts two independent requests keyed by the result's "user_id": one for badges and
 * one for articles. Without arguments nothing is loaded.
 */
package com.alnolin.mine.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import app.text.TextBuilder;
import com.alnolin.commonbase.adapter.StatusAdapter;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.BadgeAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.Map;

public class CoachUserFragment extends BaseFragment {

    private CommonViewHolder headerHolder;
    private BadgeAdapter badgeAdapter;
    private StatusAdapter articleAdapter;
    private RecyclerView recyclerView;
    private ListView listView;


    @Override
    protected void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            ApiResult result = (ApiResult) bundle.getSerializable("intent_bean");
            TextBuilder.setTextFromField(result, "sporttime_count", headerHolder, R.id.trainTimeTv);
            TextBuilder.setTextFromField(result, "training_count", headerHolder, R.id.trainNumTv);
            headerHolder.setText(R.id.daysTv, MapUtils.getString(result.getResultMap(), "days_count"));

            ApiClient.getInstance().getBadges("getBadges", MapUtils.getString(result.getResultMap(), "user_id"), "1", (rsl) -> {
                ApiClient.getInstance().handleResult(rsl, (code) -> {
                    if (code == ResultCode.SUCCESS) {
                        Map<String, Object> map = MapUtils.getMap(rsl.getResultMap(), "getbadge");
                        ArrayList<Map<String, Object>> list = MapUtils.getList(map, "badges");
                        // The badge row is shown only when the "badges" list inside "getbadge" has
                        // at least one entry, and is hidden when it is empty.
                        headerHolder.setVisible(R.id.badgeView, list.size() > 0);
                        badgeAdapter.setData(list);
                    }
                });
            });

            String id = MapUtils.getString(result.getResultMap(), "user_id");
            // The article request sends the logged-in token, the profile's id and 10. Successful
            // results are appended to what the adapter already holds, not replacing it.
            ApiClient.getInstance().getArticles("getArticles", LoginManager.getInstance().getToken(), id, 10, (rsl) -> {
                ApiClient.getInstance().handleResult(rsl, (code) -> {
                    if (code == ResultCode.SUCCESS) {
                        articleAdapter.addAll(MapUtils.getList(rsl.getResultMap(), "articles"));
                    }
                });
            });
        }
    }

    @Override
    protected void initView() {
        headerHolder = CommonViewHolder.inflate(getActivity(), R.layout.fragment_coach_user_head);
        recyclerView = headerHolder.getView(R.id.rv);

        listView = viewHolder.getView(R.id.recycleView);

        // Horizontal orientation makes the badges scroll sideways inside the header.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        badgeAdapter = new BadgeAdapter(getActivity());
        recyclerView.setAdapter(badgeAdapter);

        articleAdapter = new StatusAdapter(getActivity(), false, false,true);
        listView.setAdapter(articleAdapter);
        // Once the header is added, ListView positions count it as row 0, so article rows start at
        // position 1.
        listView.addHeaderView(headerHolder.getItemView());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coach_user;
    }
}
