package com.alnolin.commonbase.ui.fragment;

import com.ralrolor.projectframe.base.ProjectFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's fragments. Subclasses supply getLayoutId() and the initView()/initData()
 * hooks of ProjectFragment; pages are reported to analytics like BaseActivity does for screens.
 */
public abstract class BaseFragment extends ProjectFragment {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
