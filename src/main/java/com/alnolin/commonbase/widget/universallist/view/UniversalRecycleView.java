/*
 * A RecyclerView that fetches its own rows page by page through ApiClient, using the request
 * settings in UniversalListParams. Binding stores the params, adapter and layout manager and then
 * calls reloadData. Scrolling to the bottom raises page and requests the next one. The shared
 * requestCallback parses each response into row maps and then replaces or appends the rows, or
 * swaps in a one-row empty-state adapter. footState is shared between the callback and the scroll
 * handler and keeps a second load from starting while one is in flight or after the last page.
 */
package com.alnolin.commonbase.widget.universallist.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alnolin.commonbase.adapter.EmptyListAdapter;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.ralrolor.projectframe.net.NetResultType;
import com.ralrolor.projectframe.net.ResultCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.callback.ValueCallback;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.adapter.BaseFooterAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class UniversalRecycleView extends RecyclerView {
    /**
     * Set only by bindDataWithLayout, together with adapter, so a non-null adapter means this is
     * non-null too; requestData does nothing while it is null.
     */
    private UniversalListParams requestParam;
    BaseFooterAdapter<Map<String, Object>> adapter;
    private FootView footView;
    private ValueCallback<Integer> pullCompleteListener;
    private EmptyListAdapter emptyAdapter;
    /**
     * The manager chosen at bind time. It is kept here because the empty state installs its own
     * linear manager, and a later non-empty first page puts this one back.
     */
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    /**
     * One-based page number sent under the params' page key. reloadData resets it to 1, it is
     * raised before each load-more request, and it is lowered again when that request fails.
     */
    public int page = 1;
    /**
     * STATE_LOADDING while a load-more request is out, STATE_NOMORE once a later page comes back
     * empty, and STATE_NONE otherwise; it is copied to footView after every response.
     */
    private FootView.FootState footState = FootView.FootState.STATE_NONE;

    public UniversalRecycleView(Context context) {
        super( context );
        initView( context );
    }
    public UniversalRecycleView(Context context, AttributeSet attrs) {
        super( context, attrs );
        initView( context );
    }

    public UniversalRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
        initView( context );
    }
    public void bindData(UniversalListParams p, BaseFooterAdapter<Map<String, Object>> adapter){
        LinearLayoutManager layoutManager = new LinearLayoutManager( context );
        layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        bindDataWithLayout( p, adapter,layoutManager );
    }
    public void bindDataWithLayout(UniversalListParams p, BaseFooterAdapter<Map<String, Object>> adapter, RecyclerView.LayoutManager layoutManager){
        p.prepare();
        if(adapter==null){
            throw new NullPointerException( "requestParam or adapter can not be null." );
        }
        this.requestParam = p;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        setLayoutManager( layoutManager );
        // The footer view is handed to the adapter, and the footer is shown only when the params
        // enable load-more.
        adapter.setLoadingView( footView );
        adapter.setHasFooter( p.isLoadMoreEnabled() );
        reloadData();
    }

    /**
     * Shows a single placeholder row whose map holds the type under "Type", using NO_LIST_DATA
     * when type is null. A fresh vertical manager replaces the bound one on screen but does not
     * overwrite the layoutManager field.
     */
    public void setEmptyAdapter(EmptyLayout.EmptyType type){
        this.emptyAdapter.setHasFooter( false );
        Map<String, Object> map = new Hashtable<>(  );
        map.put( "Type",type==null?EmptyLayout.EmptyType.NO_LIST_DATA:type);
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(map);
        emptyAdapter.setItems(list);
        LinearLayoutManager layoutManager = new LinearLayoutManager( context );
        layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        setLayoutManager( layoutManager );
        setAdapter( emptyAdapter );
    }
    public void setPullToRefreshCompleteListener(ValueCallback<Integer> listener){
        this.pullCompleteListener = listener;
    }

    public void reloadData(){
        page = 1;
        requestData( true );
    }
    /**
     * Both callers here pass true, so the cache-clearing flag is set on each request from this
     * class. The page is written into the params map as a string, so page 3 sends "3"; without a
     * page key, every page sends the same params.
     */
    private void requestData(boolean isClearCache){
        if(requestParam == null) return;
        Map<String, Object> params = requestParam.getParams();
        if(!TextUtils.isEmpty( requestParam.getPageKey() )){
            params.put( requestParam.getPageKey(), String.valueOf( page ) );
        }
        ApiClient.getInstance().request( requestParam.getTaskId(),
                requestParam.getUrl(),
                params,
                requestParam.isUseCache(),
                isClearCache||requestParam.isRefresh(),
                null,
                requestCallback );
    }

    RequestCallback requestCallback = new RequestCallback(){
        @Override
        public void onResult(ApiResult result) {
            // The params' own listener sees every raw result, failures included, before it is
            // handled here.
            if(requestParam.getResultListener() != null){
                requestParam.getResultListener().onResult( result );
            }
            ApiClient.getInstance().handleResult(result, new ResultCallback() {
                @Override
                public void onResult(ResultCode value) {
                    switch (value) {
                        // PARTIAL_FAILED shows the server message but otherwise treats the data
                        // like SUCCESS below.
                        case PARTIAL_FAILED:
                            String message = value.getMessage();
                            ToastUtils.show(ProjectContext.appContext, message);
                            List<Map<String, Object>> list = parseResult(result);
                            if(page==1){
                                // An empty first page stays on the normal adapter when the params
                                // give no empty type. Otherwise the placeholder is shown, and the
                                // return skips the grid span step.
                                if(list.size()>0||requestParam.getEmptyType()==null){
                                    footState = FootView.FootState.STATE_NONE;
                                    setLayoutManager(layoutManager);
                                    setAdapter(adapter);
                                    adapter.setItems(list);
                                }else {
                                    setEmptyAdapter(requestParam.getEmptyType());
                                    return;
                                }
                            }else{
                                // On later pages, an empty result marks the end so that
                                // loadMoreOnScroll stops requesting; any rows are appended.
                                footState = list.size() == 0 ? FootView.FootState.STATE_NOMORE : FootView.FootState.STATE_NONE;
                                adapter.addItems(list);
                            }
                            // This only applies when the params ask for a grid and the stored
                            // manager is a GridLayoutManager. At 4 items or fewer it gets setSpanCount(1);
                            // above 4 it gets a UniversalSpanSizeLookup.
                            if(adapter.getItemCount()<= 4 && requestParam.isGridLayout() && layoutManager instanceof GridLayoutManager){
                                ((GridLayoutManager)layoutManager).setSpanCount( 1 );
                            }else if(adapter.getItemCount()>4&&requestParam.isGridLayout() && layoutManager instanceof GridLayoutManager){
                                ((GridLayoutManager)layoutManager).setSpanSizeLookup(new UniversalSpanSizeLookup(UniversalRecycleView.this));
                            }
                            break;
                        case FAIL:
                            // A failed first page ends in the placeholder. A connected response
                            // with no rows uses the params' empty type (NO_LIST_DATA if null), a
                            // connected one with rows uses LIST_DATA_FAIL, and a failed connection
                            // uses NO_NETWORK.
                            if(page==1){
                                if(result.getNetResultType()==NetResultType.NET_CONNECT_SUCCESS){
                                List<Map<String, Object>> lst = parseResult(result);
                                if(lst.size()==0){
                                    setEmptyAdapter(requestParam.getEmptyType());
                                    footState = FootView.FootState.STATE_NOMORE;
                                }else {
                                    setEmptyAdapter(EmptyLayout.EmptyType.LIST_DATA_FAIL);
                                }
                                }else {
                                    setEmptyAdapter(EmptyLayout.EmptyType.NO_NETWORK);
                                }
                            }else{
                                // On a later page, a connected but empty response ends paging. A
                                // connection failure shows the message; otherwise loading may retry.
                                footState = FootView.FootState.STATE_NONE;
                                if(result.getNetResultType()==NetResultType.NET_CONNECT_SUCCESS){
                                    List<Map<String, Object>> lstt = parseResult(result);
                                    if(lstt.size()==0){
                                        footState = FootView.FootState.STATE_NOMORE;
                                    }
                                }else {
                                    String message_f = value.getMessage();
                                    ToastUtils.show(ProjectContext.appContext, message_f);
                                }
                            }
                            // Undoes the increment from loadMoreOnScroll so that the next scroll
                            // asks for the same page again: a failed page 3 leaves page at 2, and
                            // the next load raises it back to 3.
                            if(page>1){
                                page--;
                            }
                            break;
                        case SUCCESS:
                            List<Map<String, Object>> listS = parseResult(result);
                            if(page==1){
                                if(listS.size()>0||requestParam.getEmptyType()==null){
                                    footState = FootView.FootState.STATE_NONE;
                                    setLayoutManager(layoutManager);
                                    setAdapter(adapter);
                                    adapter.setItems(listS);
                                }else {
                                    setEmptyAdapter(requestParam.getEmptyType());
                                    return;
                                }
                            }else{
                                footState = listS.size() == 0 ? FootView.FootState.STATE_NOMORE : FootView.FootState.STATE_NONE;
                                adapter.addItems(listS);
                            }
                            if(adapter.getItemCount()<= 4 && requestParam.isGridLayout() && layoutManager instanceof GridLayoutManager){
                                ((GridLayoutManager)layoutManager).setSpanCount( 1 );
                            }else if(adapter.getItemCount()>4&&requestParam.isGridLayout() && layoutManager instanceof GridLayoutManager){
                                ((GridLayoutManager)layoutManager).setSpanSizeLookup(new UniversalSpanSizeLookup(UniversalRecycleView.this));
                            }
                            break;
                    }
                }
            });
            // Closes the pull-to-refresh header only for first-page responses.
            if(page==1 && pullCompleteListener!=null){
                pullCompleteListener.onReceiveValue( 0 );
            }
            // Each later-page branch above sets footState to NONE or NOMORE, so pushing it here
            // also ends the loading state set by loadMoreOnScroll.
            if(footView != null){
                footView.setState(footState);
            }
        }
    };

    private void initView(Context context) {
        this.context = context;
        footView = new FootView( context );
        emptyAdapter = new EmptyListAdapter( context );
        // The listener forwards only onScrollStateChanged to loadMoreOnScroll, and the dx/dy
        // variant does nothing.
        addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                loadMoreOnScroll(recyclerView,newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        } );
    }

    /**
     * Loads the next page when the list can no longer scroll down, load-more is enabled, and
     * nothing is loading or finished. SETTLING is skipped so that a fling still in motion does not
     * trigger it, and a list with no rows never loads more.
     */
    public void loadMoreOnScroll(RecyclerView recyclerView,int newState){
        if(adapter != null && adapter.getItemCount()!=0 && requestParam.isLoadMoreEnabled()){
            if(footState == FootView.FootState.STATE_LOADDING || footState == FootView.FootState.STATE_NOMORE) return;
            if (!recyclerView.canScrollVertically(1) && footState == FootView.FootState.STATE_NONE && newState != SCROLL_STATE_SETTLING){
                // Marked as loading before the request so that further scroll events return early
                // until the callback resets the state.
                footState = FootView.FootState.STATE_LOADDING;
                footView.setState(footState);
                ++page;
                requestData(true);
            }
        }
    }
    public int getPage(){
        return page;
    }
    /**
     * Concatenates the non-empty lists found under each of the params' list keys, in key order.
     * With more than one key, each row gets "TAG_TYPE" set to the key it came from: keys {"a","b"}
     * with 2 and 3 rows give 5 rows, and the first 2 are tagged "a". With a single key, no tag is
     * added.
     */
    public List<Map<String, Object>> parseResult(ApiResult result){
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        CharSequence[] parseKeys = requestParam.getListKeys();
        for (CharSequence key : parseKeys) {
            ArrayList<Map<String, Object>> dataList = MapUtils.getList(result.getResultMap(),key.toString());
            if(dataList.size()>0){
                if(requestParam.getListKeys().length>1){
                    for (Map<String, Object> map : dataList) {
                        map.put("TAG_TYPE", key);
                    }
                }
                data.addAll(dataList);
            }
        }
        return data;
    }

}
