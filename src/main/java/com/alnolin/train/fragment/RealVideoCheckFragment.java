/*
 * Lets the user pick a scenery video for the connected machine. onAttach keeps the host as a
 * RunBaseActivity; initData reads the machine id and type from preferences, fetches the matching
 * videos and shows them in a horizontal list. Tapping a video passes it under "data" to
 * RealVideoFragment through the navigator, and back returns to RunCheckFragment. Without
 * setRunCallback, both taps do nothing.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.RowingActivity;
import com.alnolin.train.activity.RowingActivity2;
import com.alnolin.train.activity.RunBaseActivity;
import com.alnolin.train.activity.RunBikeActivity;
import com.alnolin.train.adapter.VideoAdapter;
import com.alnolin.train.callback.FragmentNavigator;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.PrefsHelper;
import com.ralrolor.projectframe.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择实景视频
 */
public class RealVideoCheckFragment extends BaseFragment implements View.OnClickListener, VideoAdapter.OnVideoClickListener {


    public static final String TAG = RealVideoCheckFragment.class.getName();
    private RecyclerView videoList;
    private FragmentNavigator runCallback;

    private RunBaseActivity activity;
    private ArrayList<HashMap<String,String>> videos;


    @Override
    protected void initData() {
        // activity is set in onAttach, so the preferences are read from the host activity;
        // onAttach has to have run before this.
        String macId = PrefsHelper.getInstance(activity).getString("MACHINE_macId");
        String macType = PrefsHelper.getInstance(activity).getString("MACHINE_macType");
        ApiClient.getInstance().getVideos("getVideos", macId, macType, 0, remote -> ApiClient.getInstance().handleResult(remote, remoteResultCode -> {
            if (remoteResultCode == ResultCode.SUCCESS){
                // Set only when the request succeeds; on failure a toast shows the result code and
                // no adapter is attached.
                videos = MapUtils.getList(remote.getResultMap(), "videos");

                VideoAdapter videoAdapter=new VideoAdapter(getContext(),videos);
                videoAdapter.setOnVideoClickListener(this);
                videoList.setAdapter(videoAdapter);

            }else{
                ToastUtils.showResult(remoteResultCode);
            }
        }));
    }

    @Override
    protected void initView() {
        videoList = viewHelper.findView(R.id.recycle_map);
        LinearLayoutManager llm=new LinearLayoutManager(getActivity());
        // Horizontal orientation makes the videos scroll side by side.
        llm.setOrientation(llm.HORIZONTAL);
        videoList.setLayoutManager(llm);
        viewHelper.setOnClickListener(R.id.back, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_run_room_map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("Debug-E", TAG+"----onAttach");
        // The host must be a RunBaseActivity or this cast throws; the class checks below only
        // write log lines.
        activity=(RunBaseActivity)context;

        if (activity.getClass().equals(RunBikeActivity.class)){
            Log.e("Debug-E", "getClass  true: "+activity.getClass());
        }else if (activity.getClass().equals(RowingActivity.class)
                || activity.getClass().equals(RowingActivity2.class)){
            Log.e("Debug-E", "getClass  false: "+activity.getClass());
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.back) {
            if (runCallback!=null){
                // Names this fragment as the one being left and RunCheckFragment as the target,
                // with no arguments.
                runCallback.switchFragment(TAG, RunCheckFragment.TAG,null);
            }
        }

    }


    @Override
    public void onVideoClick(HashMap<String,String> item) {

        Bundle bundle = new Bundle();
        // The tapped row goes into the bundle as a serializable map under "data", which is what
        // the navigator passes on with RealVideoFragment.TAG.
        bundle.putSerializable("data", item);

        if (runCallback!=null){
            runCallback.switchFragment(TAG, RealVideoFragment.TAG,bundle);
        }

    }

    public void setRunCallback(FragmentNavigator runCallback) {
        this.runCallback = runCallback;
    }
}
