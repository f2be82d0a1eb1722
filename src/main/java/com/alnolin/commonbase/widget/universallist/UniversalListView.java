/*
 * Wraps a ListView with a thin divider in a pull-to-refresh frame and fills it page by page from
 * API results whose rows are maps with string keys. setup stores the params and the data adapter
 * and loads page 1 at once only when reloadWhenPulling is set; a pull always calls reload, which
 * resets pageIndex to 1 and requests through ApiClient. requestCallback parses rows with
 * parseResults and then replaces them (first page), appends them (later pages) or shows a one-row
 * EmptyAdapter. It also reports each first-page outcome to the params' IRefreshListener. Scrolling
 * to the last item while footState is STATE_NONE requests the next page. footState, shared by the
 * callback, the scroll handler and getLoadMoreView, blocks repeat requests while loading and after
 * an empty page.
 */
package com.alnolin.commonbase.widget.universallist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.util.CommonUtils;
import com.alnolin.commonbase.R;
import com.alnolin.commonbase.adapter.EmptyAdapter;
import com.alnolin.commonbase.api.ApiClient;
import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.params.UniversalListParams;
import com.alnolin.commonbase.widget.universallist.view.FootView;
import com.alnolin.commonbase.widget.universallist.view.FootView.FootState;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.ralrolor.projectframe.net.NetResultType;
import com.ralrolor.projectframe.base.ProjectContext;
import com.ralrolor.projectframe.base.model.ApiResult;
import com.ralrolor.projectframe.net.RequestCallback;
import com.ralrolor.projectframe.net.ResultCode;
import com.ralrolor.projectframe.util.MapUtils;
import com.ralrolor.projectframe.util.ToastUtils;
import com.ralrolor.projectframe.viewholder.adapter.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own list's scrolling and supplies the footer that LoadMoreAdapter asks for
 * through getLoadMoreView.
 */
public class UniversalListView extends PtrClassicFrameLayout implements AbsListView.OnScrollListener, LoadMoreAdapter.LoadMoreViewProvider {
    /**
     * Page number sent under the page key. The value 1 means the first page, which replaces
     * content; it is raised before a load-more request and lowered again if that request fails.
     */
    public int pageIndex = 1;
    protected LoadMoreAdapter<Map<String, Object>> adapter;//数据适配器
    protected ListView listView;//ListView
    private Context context;
    private UniversalListParams requestParam;
    private FootView footView;
    /**
     * STATE_NONE allows a load-more; STATE_LOADDING and STATE_NOMORE block it in
     * onScrollStateChanged.
     */
    private FootState footState = FootState.STATE_NONE;
    private UniversalListView.OnDataResultListener dataResultListener;
    private UniversalListView.OnULScrollListener scrollListener;
    private EmptyAdapter emptyAdapter;//空布局适配器
    private List<Map<String, Object>> emptyData;//空布局数据
    /**
     * Handles every answer this view requests. It runs the outside listeners, updates rows or the
     * empty layout by outcome, clears a leftover loading state, and for first-page answers ends
     * pull-to-refresh and notifies the refresh listener.
     */
    RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onResult(ApiResult result) {
            // Both the params' result listener and the deprecated dataResultListener get the raw
            // result before any rows are parsed.
            if(requestParam.getResultListener()!=null)
                requestParam.getResultListener().onResult(result);
            if (dataResultListener != null) {
                dataResultListener.onResult(result);
            }
            // 按结果类型的序号处理：0 请求成功，1 请求失败，3 服务器返回错误
            final ResultCode[] outcome = {null};
            ApiClient.getInstance().handleResult(result, netResultType -> {
                outcome[0] = netResultType;
                switch (netResultType.ordinal()) {
                    case 0:
                        List<Map<String, Object>> results = parseResults(result);
                        if (pageIndex == 1) {
                            if (results.size() > 0) {
                                listView.setAdapter(null);
                                // Re-attaching the data adapter replaces any EmptyAdapter that an
                                // earlier empty or failed first page left on the list.
                                listView.setAdapter(adapter);
                                adapter.replaceAll(results);
                                footState = FootState.STATE_NONE;
                            } else {
                                // An empty type from the params wins; otherwise the task id picks
                                // one, with NO_LIST_DATA as the fallback.
                                if (requestParam.getEmptyType() != null) {
                                    setEmptyAdapter(requestParam.getEmptyType());
                                } else {
                                    if ("HomepageActivity".equals(result.getTaskId())) {
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_STATUS);
                                    } else if ("EquipmentActivity".equals(result.getTaskId())) {
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_EQU);
                                    } else {
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_DATA);
                                    }
                                }
                            }
                        } else {
                            // A later page with no rows marks the end, so the scroll handler stops
                            // asking. For example, page 5 returning 0 rows leaves footState at
                            // STATE_NOMORE and pageIndex at 5.
                            footState = results.size() == 0 ? FootState.STATE_NOMORE : FootState.STATE_NONE;
                            adapter.addAll(results);
                        }
                        break;
                    case 1:
                        if (pageIndex == 1) {
                            // Failed first page with a working connection: no rows shows no-data
                            // and stops paging, while rows present show the failure layout.
                            // Otherwise no-network is shown.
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
                            // footState is not cleared in this branch; the check after the switch
                            // turns the remaining STATE_LOADDING back into STATE_NONE unless
                            // no-more was set here.
                            if (result.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
                                List<Map<String, Object>> pageResults = parseResults(result);
                                if (pageResults.size() == 0) {
                                    footState = FootState.STATE_NOMORE;
                                }
                            }
                            ToastUtils.show(ProjectContext.appContext, netResultType.getMessage());
                        }
                        // Steps back the page advanced for this load-more, so the next scroll asks
                        // for the same page again. For example, a failed page 3 leaves pageIndex
                        // at 2.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        break;
                    // Server-reported error: the message is shown, then any rows in the result are
                    // handled exactly as on success.
                    case 3:
                        // 服务器返回错误时提示信息
                        ToastUtils.show(ProjectContext.appContext, netResultType.getMessage());
                        List<Map<String, Object>> errorResults = parseResults(result);
                        if (pageIndex == 1) {
                            if (errorResults.size() > 0) {
                                listView.setAdapter(null);
                                listView.setAdapter(adapter);
                                adapter.replaceAll(errorResults);
                                footState = FootState.STATE_NONE;
                            } else {
                                if (requestParam.getEmptyType() != null) {
                                    setEmptyAdapter(requestParam.getEmptyType());
                                } else {
                                    if ("HomepageActivity".equals(result.getTaskId())) {
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_STATUS);
                                    } else if ("EquipmentActivity".equals(result.getTaskId())) {
                                        setEmptyAdapter(EmptyLayout.EmptyType.NO_LIST_EQU);
                                    } else {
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
            // A load-more that did not finish the list lets later scrolls request a page again.
            if (footState == FootState.STATE_LOADDING) {
                footState = FootState.STATE_NONE;
            }
            // After a failed page 2 has been stepped back to 1, this branch also runs for that
            // load-more failure.
            if (pageIndex == 1) {
                refreshComplete();
                IRefreshListener listener = requestParam.getListener();
                // refreshFinished fires only for ResultCode.SUCCESS; every other outcome,
                // including a null one, goes to refreshError.
                if (listener != null && outcome[0] == ResultCode.SUCCESS) {
                    listener.refreshFinished();
                } else if (listener != null) {
                    listener.refreshError(new IRefreshListener.ErrorInfo(outcome[0]));
                }
            }
            // footView exists only when load-more is enabled in the params.
            if (footView != null)
                footView.setState(footState);
        }
    };
    /**
     * Height of the top child last seen at each first-visible position, read by onScroll to
     * estimate the total scroll distance.
     */
    Dictionary<Integer, Integer> scrollHeights = new Hashtable<>();

    public UniversalListView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Starts over from the first page, so the callback replaces all rows instead of appending.
     * This is also what every pull calls.
     */
    public void reload() {
        pageIndex = 1;
        requestData(true);
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // With no child laid out there is nothing to measure, so no distance is reported.
        View c = view.getChildAt(0);
        if (c == null)
            return;
        // Distance is the top child's offset above the list plus the stored heights of all earlier
        // positions. For example, position 3 at top -10 with 80 stored for each of 0, 1 and 2
        // gives 250. Unseen positions add nothing.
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

        // Reads adapter, so setup must have run; with no data rows, nothing is loaded.
        if (adapter.getCount() == 0) {
            return;
        }
        if (footState == FootState.STATE_LOADDING || footState == FootState.STATE_NOMORE) {
            return;
        }
        // 判断界面显示的最后item的position是否等于itemcount总数-1也就是最后一个item的位置
        boolean isScrollEnd = false;
        // For example, a count of 15 with last visible position 14 counts as the end.
        if (view.getCount() - 1 == view.getLastVisiblePosition())
            isScrollEnd = true;

        // 判断滚动到底部
        if (isScrollEnd && footState == FootState.STATE_NONE && scrollState != 2) {
            // Load-more needs the footer, which exists only when the params enable it.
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
    public void setDataResult(UniversalListView.OnDataResultListener dataResult) {
        this.dataResultListener = dataResult;
    }

    /**
     * Shows one placeholder row of the given type instead of the data rows; the data adapter keeps
     * its rows. It uses emptyData and emptyAdapter from setup, so it must not run earlier.
     */
    public void setEmptyAdapter(EmptyLayout.EmptyType type) {
        emptyData.clear();
        listView.setAdapter(null);
        emptyAdapter.showIndeterminateProgress(false);
        Hashtable<String, Object> data = new Hashtable<>();
        // The single placeholder row carries the layout type under the key Type.
        data.put("Type", type);
        emptyData.add(data);
        emptyAdapter.replaceAll(emptyData);
        listView.setAdapter(emptyAdapter);
    }

    public void setOnULScrollListener(UniversalListView.OnULScrollListener listener) {
        this.scrollListener = listener;
    }

    private void initView(Context context) {
        this.context = context;
        listView = new ListView(context);
        // The divider is the shape_line drawable, 0.6 dp high, converted to pixels by
        // CommonUtils.dpToPx.
        listView.setDivider(context.getApplicationContext().getResources().getDrawable(R.drawable.shape_line));
        listView.setDividerHeight(CommonUtils.dpToPx(context, 0.6f));
        listView.setOnScrollListener(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(lParams);
        this.addView(listView);
    }

    public UniversalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public UniversalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Must be called before the view is used. It prepares the params, creates the empty-layout
     * pieces and registers this view as the adapter's footer provider. A null adapter throws
     * NullPointerException, after params.prepare() has already run.
     */
    public void setup(UniversalListParams params, LoadMoreAdapter<Map<String, Object>> adapter, boolean reloadWhenPulling) {
        params.prepare();
        if (adapter == null) {
            throw new NullPointerException("requestParam or adapter can not be null.");
        }
        this.requestParam = params;
        this.adapter = adapter;
        emptyAdapter = new EmptyAdapter(context);
        listView.setAdapter(adapter);
        emptyData = new ArrayList<>();
        adapter.setChangeLoadMoreView(this);
        setPullToRefresh(params.isPullToRefresh());
        if (params.isLoadMoreEnabled()) {
            // The data adapter's indeterminate progress is switched on only when load-more is
            // enabled.
            adapter.showIndeterminateProgress(true);
            footView = new FootView(context);
        }

        // Every pull resets to the first page, whatever reloadWhenPulling says.
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                reload();
            }
        });
        // reloadWhenPulling decides only whether setup fetches page 1 itself. When it is false,
        // nothing is requested: rows already in the adapter are shown, or the params' empty type
        // if the adapter holds none. With no empty type set, the empty adapter is attached as it
        // is.
        if (reloadWhenPulling) {
            reload();
        } else {
            if (pageIndex == 1) {
                if (adapter.getAllData().size() <= 0 && params.getEmptyType() != null) {
                    setEmptyAdapter(params.getEmptyType());
                    return;
                }
                footState = FootState.STATE_NONE;
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Reads requestParam without a null check, so setup must have run. The page number goes as a
     * string into the map from getParams only when a page key is set. The fifth argument is true
     * when reload is true or the params ask for refresh.
     */
    private void requestData(boolean reload) {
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
     * TAGTYPE. For example, keys x and y giving 1 and 2 rows return 3 rows: one tagged x and two
     * tagged y.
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

    /**
     * Told when a first page has been shown (refreshFinished) or has failed (refreshError).
     */
    public interface IRefreshListener {
        void refreshError(ErrorInfo error);

        void refreshFinished();

        /** Why a first page failed: the result's code and its message at that time. */
        class ErrorInfo {
            public final ResultCode code;
            public final String message;

            /**
             * A null code, as when handleResult never reported one, gives an empty message instead
             * of failing.
             */
            public ErrorInfo(ResultCode code) {
                this.code = code;
                this.message = code == null ? "" : code.getMessage();
            }
        }
    }

    @Deprecated
    public interface OnDataResultListener {
        void onResult(ApiResult apiResult);
    }

    /**
     * Receives this list's scroll events unchanged, plus the estimated pixel distance computed in
     * onScroll.
     */
    public interface OnULScrollListener {
        void onScrolledDistance(int distance);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }
}
