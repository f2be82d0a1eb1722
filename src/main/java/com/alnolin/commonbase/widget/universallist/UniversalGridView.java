/*
 * Wraps a HeaderGridView in a pull-to-refresh frame and fills it page by page from API results
 * whose rows are maps with string keys. setup stores the request params and the data adapter, then
 * reload sets pageIndex to 1 and requestData sends the request through ApiClient. requestCallback
 * turns each result into rows with parseResults and then does one of three things: it replaces the
 * adapter's rows (first page), appends them (later pages) or swaps in a one-row EmptyAdapter.
 * Scrolling to the last item while footState is STATE_NONE advances pageIndex and asks for the
 * next page. footState is shared by the callback, the scroll handler and getLoadMoreView; it
 * blocks scroll-triggered requests while one is loading and after an empty page. setup must run
 * before any scrolling or setEmptyAdapter call, because adapter, emptyAdapter and emptyData are
 * created there.
 */
package com.alnolin.commonbase.widget.universallist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.alnolin.commonbase.adapter.EmptyAdapter;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.FootView;
import com.alnolin.commonbase.widget.universallist.view.FootView.FootState;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import com.ralrolor.projectframe.net.NetResultType;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own grid's scrolling and supplies the footer that LoadMoreAdapter asks for
 * through getLoadMoreView.
 */
public class UniversalGridView extends PtrClassicFrameLayout implements AbsListView.OnScrollListener, LoadMoreAdapter.LoadMoreViewProvider {
    /**
     * Page number sent under the page key. The value 1 means the first page, whose rows replace
     * the content instead of being appended. It is raised before each load-more request and
     * lowered again if that request fails.
     */
    public int pageIndex = 1;
    protected LoadMoreAdapter<Map<String, Object>> adapter;//数据适配器
    protected HeaderGridView gridView;
    /**
     * Shared by every request this view sends. It runs the outside listeners first, then updates
     * the rows, the empty layout and footState according to the outcome. Last, it ends
     * pull-to-refresh and redraws the footer.
     */
    RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onResult(ApiResult result) {
            // Both the params' result listener and the deprecated dataResultListener see the raw
            // result before any rows are parsed or shown.
            if(requestParam.getResultListener()!=null)
                requestParam.getResultListener().onResult(result);
            if (dataResultListener != null) {
                dataResultListener.onResult(result);
            }
            // 按结果类型的序号处理：0 请求成功，1 请求失败，3 服务器返回错误
            ApiClient.getInstance().handleResult(result, netResultType -> {
                switch (netResultType.ordinal()) {
                    case 0:
                        List<Map<String, Object>> results = parseResults(result);
                        if (pageIndex == 1) {
                            if(results.size()>0){
                                // Re-attaching the data adapter replaces any EmptyAdapter that an
                                // earlier empty or failed first page left on the grid.
                                gridView.setAdapter(null);
                                gridView.setAdapter(adapter);
                                adapter.replaceAll(results);
                                footState = FootState.STATE_NONE;
                            }else {
                                // An empty type from the params wins; otherwise the task id picks
                                // one, with NO_LIST_DATA as the fallback.
                                if (requestParam.getEmptyType() != null) {
                                    setEmptyAdapter(requestParam.getEmptyType());
                                } else {
                                    if("HomepageActivity".equals(result.getTaskId())){
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_STATUS);
                                    }else if("EquipmentActivity".equals(result.getTaskId())){
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_EQU);
                                    }else {
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_DATA);
                                    }
                                }
                            }

                        } else {
                            // A later page with no rows marks the end, and STATE_NOMORE keeps the
                            // scroll handler from asking again. For example, page 4 returning 0
                            // rows leaves the footer at no-more and pageIndex at 4.
                            footState = results.size() == 0 ? FootState.STATE_NOMORE : FootState.STATE_NONE;
                            adapter.addAll(results);
                        }
                        break;
                    case 1:
                        // Failed first page: if the connection itself worked, no rows shows the
                        // no-data layout and stops paging, while rows present still show the
                        // failure layout. A failed connection shows no-network.
                        if (pageIndex == 1) {
                            if (result.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
                                //网络连接成功时，如果没有数据显示空布局
                                List<Map<String, Object>> pageResults = parseResults(result);
                                if (pageResults.size() == 0) {
                                    setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_DATA);
                                    footState = FootState.STATE_NOMORE;
                                } else {
                                    setEmptyAdapter(EmptyLayout.EmptyType.LIST_DATA_FAIL);
                                }

                            } else {
                                //否则显示无网络
                                setEmptyAdapter(EmptyLayout.EmptyType.NO_NETWORK);
                            }
                        } else {
                            // Failed later page: the footer goes back to STATE_NONE so that
                            // scrolling can retry, unless the connection worked and returned no
                            // rows.
                            footState = FootState.STATE_NONE;
                            if (result.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
                                List<Map<String, Object>> pageResults = parseResults(result);
                                if (pageResults.size() == 0) {
                                    footState = FootState.STATE_NOMORE;
                                }
                            }
                            ToastUtils.show(ProjectContext.appContext, netResultType.getMessage());
                        }
                        // Undoes the increment made before a load-more request. For example, a
                        // failed page 3 leaves pageIndex at 2, so the next scroll asks for 3
                        // again. A failed page 2 drops to 1, so the refreshComplete branch below
                        // also runs.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        break;
                    // Server-reported error: the message is shown, but any rows in the result are
                    // then handled exactly as on success.
                    case 3:
                        // 服务器返回错误时提示信息
                        ToastUtils.show(ProjectContext.appContext, netResultType.getMessage());
                        List<Map<String, Object>> errorResults = parseResults(result);
                        if (pageIndex == 1) {
                            if(errorResults.size()>0){
                                gridView.setAdapter(null);
                                gridView.setAdapter(adapter);
                                adapter.replaceAll(errorResults);
                                footState = FootState.STATE_NONE;
                            }else {
                                if (requestParam.getEmptyType() != null) {
                                    setEmptyAdapter(requestParam.getEmptyType());
                                } else {
                                    if("HomepageActivity".equals(result.getTaskId())){
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_STATUS);
                                    }else if("EquipmentActivity".equals(result.getTaskId())){
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_EQU);
                                    }else {
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_DATA);
                                    }
                                }
                            }

                        } else {
                            footState = errorResults.size() == 0 ? FootState.STATE_NOMORE : FootState.STATE_NONE;
                            adapter.addAll(errorResults);
                        }
                        break;
                }
            });
            // Only a first-page answer ends the pull-to-refresh indicator; load-more answers leave
            // it alone.
            if (pageIndex == 1) {
                refreshComplete();
            }
            // footView exists only when the params enable load-more, so without it the footer
            // state is tracked but never drawn.
            if (footView != null)
                footView.setState(footState);
        }
    };
    private Context context;
    private UniversalListParams requestParam;
    private FootView footView;
    /**
     * STATE_NONE allows a load-more; STATE_LOADDING and STATE_NOMORE block it in
     * onScrollStateChanged.
     */
    private FootState footState = FootState.STATE_NONE;
    private OnDataResultListener dataResultListener;
    private OnULScrollListener scrollListener;
    private EmptyAdapter emptyAdapter;//空布局适配器
    private List<Map<String, Object>> emptyData;//空布局数据
    OnPullListener pullListener;
    /**
     * Height of the top child last seen at each first-visible position, read by onScroll to
     * estimate the total scroll distance.
     */
    Dictionary<Integer, Integer> scrollHeights = new Hashtable<>();

    public UniversalGridView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Starts over from the first page, so the callback replaces all rows instead of appending.
     */
    public void reload() {
        pageIndex = 1;
        requestData(true);
    }

    public HeaderGridView getGridView() {
        return gridView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // With no child laid out there is nothing to measure, and no distance is reported.
        View c = view.getChildAt(0);
        if (c == null)
            return;
        // Distance is how far the top child sits above the grid plus the stored heights of every
        // earlier position. For example, position 2 at top -30 with heights 100 and 120 stored for
        // 0 and 1 gives 250. Positions never seen are skipped, so the value is an estimate.
        int scrollY = -c.getTop();
        scrollHeights.put(view.getFirstVisiblePosition(), c.getHeight());
        for (int i = 0; i < view.getFirstVisiblePosition(); ++i) {
            if (scrollHeights.get(i) != null) {
                scrollY += scrollHeights.get(i);
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrolledDistance(scrollY);
        }
    }

    /**
     * 判断滑动到底部之后，加载下一页。
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // Reads adapter, so setup must have run. An empty data set never triggers load-more.
        if (adapter.getCount() == 0) {
            return;
        }
        if (footState == FootState.STATE_LOADDING || footState == FootState.STATE_NOMORE) {
            return;
        }
        // 判断界面显示的最后item的position是否等于itemcount总数-1也就是最后一个item的位置
        boolean isScrollEnd = false;
        // For example, a count of 20 with last visible position 19 counts as the end.
        if (view.getCount() - 1 == view.getLastVisiblePosition())
            isScrollEnd = true;

        Log.i("Debug-I", "getCount:" + view.getCount() + "   isScrollEnd: " + isScrollEnd);
        // 判断滚动到底部
        if (isScrollEnd && footState == FootState.STATE_NONE && scrollState != 2) {
            // Without a footer (load-more disabled) nothing is requested.
            if (footView != null) {
                footView.setState(FootState.STATE_LOADDING);
                footState = FootState.STATE_LOADDING;
                // The page is advanced before the request; the failure branch in requestCallback
                // steps it back.
                pageIndex += 1;
                requestData(true);
            }
        }
    }

    @Deprecated
    public void setDataResult(OnDataResultListener dataResult) {
        this.dataResultListener = dataResult;
    }

    /**
     * Shows one placeholder row of the given type in place of the data rows; the data adapter
     * keeps its own rows. emptyData and emptyAdapter are created in setup, so calling this earlier
     * fails.
     */
    public void setEmptyAdapter(EmptyLayout.EmptyType type) {
        emptyData.clear();
        gridView.setAdapter(null);
        emptyAdapter.showIndeterminateProgress(false);
        Hashtable<String, Object> data = new Hashtable<>();
        // The single placeholder row carries the layout type under the key Type.
        data.put("Type", type);
        emptyData.add(data);
        emptyAdapter.replaceAll(emptyData);
        gridView.setAdapter(emptyAdapter);
    }

    public void setOnULScrollListener(OnULScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setPullListening(OnPullListener pullListener) {
        this.pullListener = pullListener;
    }

    private void initView(Context context) {
        this.context = context;
        gridView = new HeaderGridView(context);
        gridView.setOnScrollListener(this);
        gridView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(lParams);
        this.addView(gridView);
    }

    public UniversalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public UniversalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Must be called before the view shows anything. It prepares the params, creates the
     * empty-layout pieces, registers this view as the adapter's footer provider and loads the
     * first page at once. A null adapter throws NullPointerException, after params.prepare() has
     * already run.
     */
    public void setup(UniversalListParams params, LoadMoreAdapter<Map<String, Object>> adapter, boolean reloadWhenPulling) {
        params.prepare();
        if (adapter == null) {
            throw new NullPointerException("requestParam or adapter can not be null.");
        }
        this.requestParam = params;
        this.adapter = adapter;
        emptyAdapter = new EmptyAdapter(context);
        gridView.setAdapter(adapter);
        emptyData = new ArrayList<>();
        adapter.setChangeLoadMoreView(this);
        setPullToRefresh(params.isPullToRefresh());
        // A footer, and with it load-more on scroll, exists only when the params enable it.
        if (params.isLoadMoreEnabled()) {
            footView = new FootView(context);
        }
        // The reloadWhenPulling flag goes only to PullHandler; the first page is loaded below
        // either way.
        setPtrHandler(new PullHandler(this, reloadWhenPulling));
        reload();
    }

    /**
     * Sends the request for the current pageIndex and does nothing before setup. The page number
     * is written as a string into the map from getParams, and only when a page key is set. The
     * fifth argument is true when reload is true or the params ask for refresh.
     */
    private void requestData(boolean reload) {
        if (requestParam == null) {
            return;
        }
        Map<String, Object> params = requestParam.getParams();
        if (!TextUtils.isEmpty(requestParam.getPageKey())) {
            params.put(requestParam.getPageKey(), String.valueOf(pageIndex));
        }

        ApiClient.getInstance().request(requestParam.getTaskId(), requestParam.getUrl(), params, requestParam.isShowLoading()
                , reload || requestParam.isRefresh(), null, requestCallback);

    }

    /**
     * Collects rows from every list key, in key order, into one list, skipping keys that give
     * nothing. With more than one key, each row is tagged in place with its source key under
     * TAGTYPE. For example, keys a and b giving 2 and 3 rows return 5 rows: two tagged a and three
     * tagged b.
     */
    public List<Map<String, Object>> parseResults(ApiResult result) {
        List<Map<String, Object>> viewResults = new ArrayList<>();
        for (CharSequence listKey : requestParam.getListKeys()) {
            List<Map<String, Object>> curResults = MapUtils.getList(result.getResultMap(), listKey.toString());
            if (curResults.size() > 0) {
                if (requestParam.getListKeys().length > 1) {
                    // 如果查询多个，传递数据是给定一个标注
                    for (Map<String, Object> data : curResults) {
                        data.put("TAGTYPE", listKey);
                    }
                }
                viewResults.addAll(curResults);
            }
        }
        return viewResults;
    }

    @Override
    public View getLoadMoreView(View convertView, ViewGroup current) {
        if (convertView == null && footView != null) {
            footView.setState(footState);
            convertView = footView;
        }
        return convertView;
    }

    public interface OnPullListener {
        void onPullRefresh();
    }

    @Deprecated
    public interface OnDataResultListener {
        void onResult(ApiResult apiResult);
    }

    /**
     * Receives this grid's scroll events unchanged, plus the estimated pixel distance computed in
     * onScroll.
     */
    public interface OnULScrollListener {
        public void onScrolledDistance(int distance);

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        public void onScrollStateChanged(AbsListView view, int scrollState);
    }
}
