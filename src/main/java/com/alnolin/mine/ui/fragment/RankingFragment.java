/*
 * Shows a paged sports ranking. The first three entries of the first page go into a header view,
 * the rest into a list adapter, and the current user's own figures appear in a separate row.
 * initView builds the header and finds the list, and initData then wires the adapter with refresh
 * and load-more callbacks. Both callbacks adjust page and noMoreData before calling loadRanking,
 * which sends them with rankType and updates the views from the response.
 */
package com.alnolin.mine.ui.fragment;

import android.os.Bundle;
import android.widget.ImageView;

import app.text.TextBuilder;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.support.ImageLoader;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.NativeListView;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.RankingAdapter;
import com.alnolin.mine.widget.RankingHeadView;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

public class RankingFragment extends BaseFragment {
    private RankingHeadView headView;
    /**
     * Holds the header's top three entries; refilled only when page 1 loads.
     */
    private ArrayList<Map<String, Object>> topRanks;
    private RankingAdapter rankAdapter;
    private NativeListView listView;
    private int rankType;
    /**
     * The page-1 entries left for the list after the top three are taken out.
     */
    private ArrayList<Map<String, Object>> rankList;
    /**
     * One-based page sent to the server: refresh resets it to 1 and load-more increments it before
     * requesting.
     */
    private int page = 1;
    /**
     * True once a response returned an empty "sportranks" list; load-more then stops requesting
     * until a refresh clears it.
     */
    private boolean noMoreData = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ranking;
    }

    public void loadRanking() {
        ApiClient.getInstance().getSportRank("getBankingList", page, rankType, result ->
                ApiClient.getInstance().checkResult(result, resultCode -> {
                    // This passes the value from the previous response, since noMoreData is
                    // updated only at the end of this callback. For example, if page 3 comes back
                    // empty, the list is still told false now. The next load-more then sees true
                    // and reports no more data without requesting page 4.
                    listView.setNoMoreData(noMoreData);
                    if (resultCode == ResultCode.SUCCESS) {
                        if (page == 1) {
                            rankList.clear();
                            rankAdapter.clear();
                            topRanks.clear();
                            // clear empties the old list object before it is replaced with the
                            // response's list, so nothing from an earlier page 1 survives.
                            rankList = MapUtils.getList(result.getResultMap(), "sportranks");
                            // 前三名显示在头部
                            for (int i = 0; rankList.size() >= 3 && i < 3; i++) {
                                topRanks.add(MapUtils.<Map<String, Object>>getList(result.getResultMap(), "sportranks").get(i));
                            }
                            headView.setData(topRanks);
                            // removeAll drops every element equal to one of the top three, so any
                            // later entry with identical content would also be left out of the
                            // list.
                            rankList.removeAll(topRanks);
                            rankAdapter.addAll(rankList);
                            TextBuilder.setResultText(result, "my_sportnum", viewHelper, R.id.numMeTv);
                            TextBuilder.setResultText(result, "my_calorie", viewHelper, R.id.kcalMeNum);
                            viewHelper.setText(R.id.nameMeTv, LoginManager.getInstance().getPref("username"));
                            ImageLoader.loadHeadImage(getActivity(), LoginManager.getInstance().getPref("icon_url"), (ImageView) viewHelper.findView(R.id.headMeIcon));

                        } else {
                            rankAdapter.addAll(MapUtils.getList(result.getResultMap(), "sportranks"));
                        }
                        // Any non-empty page keeps load-more going; only an empty one stops it.
                        noMoreData = MapUtils.getList(result.getResultMap(), "sportranks").size() <= 0;

                    } else {
                        // On failure only an error toast is shown; page keeps the value onLoadMore
                        // gave it.
                        ToastUtils.showError(resultCode);

                    }
                }));

    }

    @Override
    protected void initData() {
        topRanks = new ArrayList<>();
        rankList = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            // rankType stays 0 when no arguments are supplied.
            rankType = args.getInt("intent_int");
        }
        rankAdapter = new RankingAdapter(getActivity());
        listView.getListView().setDivider(null);
        listView.getListView().setDividerHeight(0);
        listView.setAdapter(rankAdapter, new NativeListView.RefreshLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                noMoreData = false;
                loadRanking();
            }

            @Override
            public void onLoadMore() {
                // Once an empty page has been seen, no request is made and page is not
                // incremented.
                if (noMoreData) {
                    listView.setNoMoreData(noMoreData);
                } else {
                    page++;
                    loadRanking();
                }

            }
        });
        // The header holds the top three of page 1, so the list rows start at rank four.
        listView.getListView().addHeaderView(headView);
        loadRanking();
    }

    @Override
    protected void initView() {
        headView = new RankingHeadView(getActivity());
        listView = (NativeListView) viewHelper.findView(R.id.recycleView);
    }

}
