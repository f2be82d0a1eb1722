/*
 * Second step of map training for treadmill and bike: each tap becomes a switchFragment call on
 * the navigator, keyed by class-name TAGs. Back returns explicitly to RunCheckFragment instead of
 * calling onBack. Taps do nothing until the host sets a navigator.
 */
package com.alnolin.train.fragment;

import android.view.View;

import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.R;
import com.alnolin.train.callback.FragmentNavigator;

/**
 * Map training chooser of the treadmill and bike screens: a free route picked on the real map, or
 * one of the preset race routes.
 */
public class RunRoomFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = RunRoomFragment.class.getName();

    private FragmentNavigator navigator;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_run_room;
    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.back, this);
        viewHelper.setOnClickListener(R.id.freeLayout, this);
        viewHelper.setOnClickListener(R.id.roomLayout, this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Taps before setNavigator or setCallback are dropped.
        if (navigator == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.back) {
            // Back switches by TAG to the check tab rather than calling navigator.onBack, so it
            // always lands on RunCheckFragment.
            navigator.switchFragment(TAG, RunCheckFragment.TAG, null);
        } else if (id == R.id.freeLayout) {
            navigator.switchFragment(TAG, RoomRunFragment.TAG, null);
        } else if (id == R.id.roomLayout) {
            navigator.switchFragment(TAG, RunRoomMapFragment.TAG, null);
        }
    }

    public void setNavigator(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Another name for setNavigator; the last call wins.
     */
    public void setCallback(FragmentNavigator navigator) {
        setNavigator(navigator);
    }
}
