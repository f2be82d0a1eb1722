/*
 * Shows a three-column grid built from the list that getMyTrains returns. initView takes the grid
 * from the base fragment's view holder and attaches a CoachImageAdapter. loadData then sends the
 * request under the task id "getCoachImages". When the result handler reports success, the
 * "trains" entries are appended to that adapter. Failed results leave the grid unchanged.
 */
package com.alnolin.mine.ui.fragment;

import android.widget.GridView;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.api.LoginManager;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.CoachImageAdapter;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;

public class CoachImageFragment extends BaseFragment {

    private GridView gridView;
    private CoachImageAdapter adapter;

    @Override
    protected void loadData() {
        ApiClient api = ApiClient.getInstance();
        LoginManager.getInstance().getPref("user_id");
        // The raw result goes through handleResult, which reports a result code. Only
        // ResultCode.SUCCESS touches the adapter.
        api.getMyTrains("getCoachImages", result -> {
            api.handleResult(result, (code) -> {
                if (code == ResultCode.SUCCESS) {
                    // Relies on initView having created the adapter before loadData runs.
                    // Results are appended to whatever the adapter already holds.
                    adapter.addAll(MapUtils.getList(result.getResultMap(), "trains"));
                }
            });
        });

    }

    @Override
    protected void initView() {
        gridView = viewHolder.getView(R.id.recyclerView);
        gridView.setNumColumns(3);
        adapter = new CoachImageAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coach_image;
    }
}
