package com.alnolin.commonbase.widget.universallist.params;

import com.alnolin.commonbase.widget.EmptyLayout;
import com.alnolin.commonbase.widget.universallist.UniversalListView;
import com.ralrolor.projectframe.net.RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * What a list widget (UniversalListView, UniversalGridView, UniversalRecycleView) requests and how
 * it behaves. Paging, load more and pull to refresh are on unless switched off; prepare()
 * switches load more off for lists without paging.
 */
public class UniversalListParams {
    private String tag;
    private String url;
    private Map<String, Object> params = new HashMap<>();
    private String pageKey = "";
    private CharSequence[] listKeys = new CharSequence[0];
    private EmptyLayout.EmptyType emptyType;
    private boolean showLoading;
    private boolean useCache;
    private boolean refresh;
    private boolean pullToRefresh = true;
    private boolean loadMoreEnabled = true;
    private boolean pageable = true;
    private boolean immediate = true;
    private boolean gridLayout;
    private RequestCallback resultListener;
    private UniversalListView.IRefreshListener listener;

    /**
     * Request name, handed back as the result's task id.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTaskId() {
        return tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params == null ? new HashMap<>() : params;
    }

    /**
     * The live params; the widget puts the page number into them.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey == null ? "" : pageKey;
    }

    /**
     * Empty when no page number is sent.
     */
    public String getPageKey() {
        return pageKey;
    }

    /**
     * Keys of the lists in the answer whose rows are shown, in order.
     */
    public void setDataKeys(CharSequence... keys) {
        this.listKeys = keys == null ? new CharSequence[0] : keys;
    }

    public CharSequence[] getListKeys() {
        return listKeys;
    }

    public void setEmptyType(EmptyLayout.EmptyType emptyType) {
        this.emptyType = emptyType;
    }

    public EmptyLayout.EmptyType getEmptyType() {
        return emptyType;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setCacheEnabled(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setAutoRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefreshable(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public boolean isPullToRefresh() {
        return pullToRefresh;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setPageable(boolean pageable) {
        this.pageable = pageable;
    }

    /**
     * The widgets always load when bound; kept for the screens that say so.
     */
    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    /**
     * Sees every raw result before the list handles it.
     */
    public void setOnResultListener(RequestCallback listener) {
        this.resultListener = listener;
    }

    public RequestCallback getResultListener() {
        return resultListener;
    }

    /**
     * Told when a first page (the first load or a pull to refresh) has been shown or has failed.
     */
    public void setListener(UniversalListView.IRefreshListener listener) {
        this.listener = listener;
    }

    public UniversalListView.IRefreshListener getListener() {
        return listener;
    }

    public boolean isGridLayout() {
        return gridLayout;
    }

    /**
     * Called by the widgets before binding: without paging (or without a page key) no page number
     * is sent and there is no load more.
     */
    public void prepare() {
        if (!pageable) {
            pageKey = "";
        }
        if (pageKey.isEmpty()) {
            loadMoreEnabled = false;
        }
    }

    // Other names the callers use for the setters above.
    public void setTaskId(String tag) { setTag(tag); }
    public void setClassName(String tag) { setTag(tag); }
    public void setRequestTag(String tag) { setTag(tag); }
    public void setRequestParams(Map<String, Object> params) { setParams(params); }
    public void setListKeys(CharSequence... keys) { setDataKeys(keys); }
    public void setUseCache(boolean useCache) { setCacheEnabled(useCache); }
    public void setRefreshEnabled(boolean pullToRefresh) { setRefreshable(pullToRefresh); }
    public void setAutoLoad(boolean loadMoreEnabled) { setLoadMoreEnabled(loadMoreEnabled); }
    public void setAutoLoadMore(boolean loadMoreEnabled) { setLoadMoreEnabled(loadMoreEnabled); }
    public void setLoadMore(boolean loadMoreEnabled) { setLoadMoreEnabled(loadMoreEnabled); }
    public void setPagingEnabled(boolean pageable) { setPageable(pageable); }
    public void setPaging(boolean pageable) { setPageable(pageable); }
    public void setPageEnabled(boolean pageable) { setPageable(pageable); }
    public void setPaginated(boolean pageable) { setPageable(pageable); }
}
