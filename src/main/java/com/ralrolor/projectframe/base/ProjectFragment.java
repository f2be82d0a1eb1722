package com.ralrolor.projectframe.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.viewholder.CommonViewHolder;

/**
 * Base fragment. onCreateView takes createView() or else inflates getLayoutId(), wraps it in
 * viewHelper, then runs initView() and initData(). While it has its views it receives app events
 * (ProjectContext.post) in onDateReceiver.
 */
public abstract class ProjectFragment extends Fragment {
    public CommonViewHolder viewHelper;
    /** Another name the callers use for viewHelper. */
    public CommonViewHolder viewHolder;
    protected View rootView;

    protected abstract int getLayoutId();

    /**
     * A view built in code; null means inflate getLayoutId().
     */
    protected View createView() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView();
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        viewHelper = viewHolder = CommonViewHolder.wrap(getActivity(), rootView);
        ProjectContext.register(this);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ProjectContext.unregister(this);
        super.onDestroyView();
    }

    protected void initView() {
    }

    /**
     * By default loads the data once the views exist. Fragments that override initData call
     * loadData() themselves (as TrainFragment does), so it still runs once.
     */
    protected void initData() {
        loadData();
    }

    protected void loadData() {
    }

    /**
     * App event from ProjectContext.post.
     */
    public void onDateReceiver(ApiResult result) {
    }
}
