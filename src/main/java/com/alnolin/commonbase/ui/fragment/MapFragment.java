package com.alnolin.commonbase.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolor.projectframe.viewholder.CommonViewHolder;

/**
 * Base of the fragments that host a map. A map view needs the saved state in its own onCreate,
 * so the view hook gets it: initViews(savedInstanceState), then initMap() and initData(). The
 * subclass owns its map view and forwards the lifecycle calls to it.
 */
public abstract class MapFragment extends Fragment {
    protected View rootView;
    public CommonViewHolder viewHelper;
    /** Another name the callers use for viewHelper. */
    public CommonViewHolder viewHolder;

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected void initMap() {
    }

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewHelper = viewHolder = CommonViewHolder.wrap(getActivity(), rootView);
        initViews(savedInstanceState);
        initMap();
        initData();
        return rootView;
    }
}
