/*
 * Lists activities in a paged pull-to-refresh list, filtered by the int passed in the arguments as
 * "intent_int". loadData builds the list parameters: page key "page", data under "activitys", no
 * cache and an empty-list placeholder. It hands them, with a MyActivityAdapter, to the list view
 * that initView took from the view holder. refresh, or a RESULT_OK return for request code 200,
 * reloads the list.
 */
package com.alnolin.mine.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.alnolin.mine.R;
import com.alnolin.mine.adapter.MyActivityAdapter;

public class JoinActivityFragment extends BaseFragment {
	public  static  final String TAG = JoinActivityFragment.class.getName();
	private UniversalRVWithPullToRefresh listView;
	private UniversalListParams listParams;
	private int filterType;

	@Override
	protected void loadData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments filterType stays 0, and that value goes both into the request
			// params and to the adapter.
			filterType = bundle.getInt("intent_int");
		}
		listParams = new UniversalListParams();
		// TAG is the fully qualified class name, set as the list's tag.
		listParams.setTag(TAG);
		listParams.setPagingEnabled(true);
		listParams.setPageKey("page");
		listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
		listParams.setDataKeys(new CharSequence[]{"activitys"});
		// The filter reaches the server through createTypeParams, so each filter value gives its
		// own request parameters.
		listParams.setParams(ApiClient.getInstance().createTypeParams(filterType));
		listParams.setUrl("https://api.app.example/api/activity/myActivitys");
		listParams.setPagingEnabled(true);
		listParams.setCacheEnabled(false);
		// listView comes from initView, which must have run before this.
		listView.setUp(listParams,new MyActivityAdapter(getActivity(),filterType));

	}

	@Override
	protected void initView() {
		listView = viewHolder.getView(R.id.recycleView);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_course;
	}
	/**
	 * Does nothing until initView has set listView.
	 */
	public void refresh() {
		if (listView != null) {
			listView.refresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return with request code 200 reloads the list; other results are
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 200:
					listView.refresh();
					break;
			}
		}
	}
}
