// Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiSearch): keyword POI search.
// There is no online service here: the search answers from the stand-in's local POI catalogue
// (keyword in title/type/address, city filter, paging from page 0), asynchronously on the main looper,
// with code 1000 on success (1901, invalid parameter, for a query without keyword and type).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiCatalogue;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * searchPOIAsyn posts one task to the main looper and reads the listener only when that task runs,
 * so a listener set right after the call is still answered; if none is set by then, nothing is
 * reported. The keyword falls back to the category. A page starts at pageNum × pageSize, with a
 * negative page treated as 0: pageNum 1 with pageSize 20 starts at entry 20. Suggestion cities are
 * built only when a named city has no match.
 */
public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        mainHandler.post(() -> {
            OnPoiSearchListener l = listener;
            if (l == null) {
                return;
            }
            if (q == null || (isEmpty(q.keyword) && isEmpty(q.category))) {
                l.onPoiSearched(null, CODE_INVALID_PARAMETER);
                return;
            }
            l.onPoiSearched(search(q), CODE_SUCCESS);
        });
    }

    private static PoiResult search(Query q) {
        String keyword = isEmpty(q.keyword) ? q.category : q.keyword;
        List<PoiCatalogue.Entry> found = PoiCatalogue.find(keyword, q.city);
        int from = Math.max(0, q.pageNum) * q.pageSize;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + q.pageSize; i++) {
            page.add(found.get(i).toPoiItem());
        }
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (found.isEmpty() && !isEmpty(q.city)) {
            Map<String, List<PoiCatalogue.Entry>> byCity = new LinkedHashMap<>();
            for (PoiCatalogue.Entry e : PoiCatalogue.find(keyword, "")) {
                List<PoiCatalogue.Entry> list = byCity.get(e.city);
                if (list == null) {
                    list = new ArrayList<>();
                    byCity.put(e.city, list);
                }
                list.add(e);
            }
            for (List<PoiCatalogue.Entry> list : byCity.values()) {
                PoiCatalogue.Entry first = list.get(0);
                suggestions.add(new SuggestionCity(first.city, first.cityCode, first.adCode, list.size()));
            }
        }
        return new PoiResult(q, page, suggestions);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int size) {
            this.pageSize = size > 0 ? size : 20;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }
}
