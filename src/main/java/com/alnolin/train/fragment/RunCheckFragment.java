/*
 * Routes taps on this tab to the host's FragmentNavigator: back, a map, video or team page
 * addressed by its TAG, or a machine reset. onAttach sets the machine mode from the host
 * activity's class. Map taps use that mode to pick the next page. The host must call setNavigator
 * or setCallback before taps do anything.
 */
package com.alnolin.train.fragment;

import android.content.Context;
import android.view.View;

import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.activity.RowingActivity;
import com.alnolin.train.activity.RowingActivity2;
import com.alnolin.train.activity.RunBikeActivity;
import com.alnolin.train.callback.FragmentNavigator;

/**
 * The right tab of a device-training screen: choose how to train – on a map (free route or a
 * preset race; rowing goes straight to the race routes), to a real-scene video or in a team room –
 * or reset the machine.
 */
public class RunCheckFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = RunCheckFragment.class.getName();

    /**
     * Null until the host hands one over; onClick drops every tap while it is null.
     */
    private FragmentNavigator navigator;
    // 1 = treadmill, 2 = bike, 3 = rowing
    private int mode = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_run_check;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // RunBikeActivity is tested first. For example, a RowingActivity2 host gives mode 3, and
        // any host not named here falls back to 1.
        if (context instanceof RunBikeActivity) {
            mode = 2;
        } else if (context instanceof RowingActivity || context instanceof RowingActivity2) {
            mode = 3;
        } else {
            mode = 1;
        }
    }

    @Override
    protected void initView() {
        // viewHelper comes from BaseFragment; these ids must exist in fragment_run_check or no tap
        // reaches onClick.
        viewHelper.setOnClickListener(R.id.back, this);
        viewHelper.setOnClickListener(R.id.mapLayout, this);
        viewHelper.setOnClickListener(R.id.videoLayout, this);
        viewHelper.setOnClickListener(R.id.teamLayout, this);
        viewHelper.setOnClickListener(R.id.resetLayout, this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // A tap that arrives before the navigator is set is ignored and never replayed.
        if (navigator == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.back) {
            navigator.onBack();
        } else if (id == R.id.mapLayout) {
            // Rowing (mode 3) skips the RunRoomFragment chooser and opens the race routes
            // directly. Treadmill and bike go to the chooser. Pages are named by TAG, which is
            // their class name.
            navigator.switchFragment(TAG, mode == 3 ? RunRoomMapFragment.TAG : RunRoomFragment.TAG, null);
        } else if (id == R.id.videoLayout) {
            navigator.switchFragment(TAG, RealVideoCheckFragment.TAG, null);
        } else if (id == R.id.teamLayout) {
            navigator.switchFragment(TAG, TeamWaitFragment.TAG, null);
        } else if (id == R.id.resetLayout) {
            // The false argument is passed as-is; what the reset does is left to the navigator.
            navigator.onReset(false);
        }
    }

    public void setNavigator(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Another name for setNavigator; both write the same field, so the last call wins.
     */
    public void setCallback(FragmentNavigator navigator) {
        setNavigator(navigator);
    }
}
