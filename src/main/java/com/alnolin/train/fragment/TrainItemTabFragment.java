/*
 * One tab page listing train plans of a single type in a RecyclerView, paged by pageIndex and
 * pageSize. initData reads the type id from the arguments and loads page 1. refresh returns to
 * page 1, and loadNextPage advances only while the previous page came back full. After each reply,
 * success or failure, the registered callback gets null; TrainFragment uses it to stop its refresh
 * indicators.
 */
package com.alnolin.train.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.ui.fragment.BaseFragment;
import com.alnolin.train.adapter.SpecialItemAdapter;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;

public class TrainItemTabFragment extends BaseFragment {

    public static final String TAG=TrainItemTabFragment.class.getName();
    private RecyclerView recyclerView;
    private SpecialItemAdapter adapter;
    private String typeId;

    private boolean hasMore;
    /**
     * 1-based; page 1 means the list is replaced rather than appended to.
     */
    private int pageIndex=1;
    private int pageSize=10;
    /**
     * Set by the parent before it calls refresh or loadNextPage; it stays registered for later
     * replies.
     */
    private RequestCallback callback;

    @Override
    protected void initData() {
        if (getArguments()!=null){
            typeId=getArguments().getString("intent_string");
        }
        adapter=new SpecialItemAdapter(getContext());
        // Relies on createView having created recyclerView before initData runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        loadRecommendList();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        // The view comes from createView rather than a layout resource.
        return 0;
    }

    @Override
    protected View createView() {
        recyclerView=new RecyclerView(getContext());
        return recyclerView;
    }

    public void loadRecommendList(){
        ApiClient.getInstance().getTrainPlans("getRecommendList",typeId,pageIndex,pageSize,(resultObj)->{
            ApiClient.getInstance().checkResult(resultObj,(code)->{
                if (code==ResultCode.SUCCESS){
                    if (pageIndex==1){
                        adapter.clear();
                    }
                    // More pages are assumed when a full page of pageSize items came back. With
                    // pageSize 10, 9 items give false and 10 give true.
                    hasMore=MapUtils.getList(resultObj.getResultMap(), "trainplans").size() >= pageSize;
                    adapter.addItems(MapUtils.getList(resultObj.getResultMap(), "trainplans"));
                }else {
                    // On failure the list is left unchanged and hasMore keeps its previous value.
                    ToastUtils.showToast(code);
                }
                if (callback!=null){
                    callback.onResult(null);
                }
            });
        });

    }

    public boolean hasMore(){
        return hasMore;
    }

    /**
     * When no more pages remain, it still notifies the callback so the parent's load-more
     * indicator stops. The return value is always true.
     */
    public boolean loadNextPage(){
        if (hasMore){
            pageIndex=pageIndex+1;
            loadRecommendList();
        }else {
            if (callback!=null){
                callback.onResult(null);
            }
        }
        return true;
    }

    public void refresh(){
        pageIndex=1;
        loadRecommendList();
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
