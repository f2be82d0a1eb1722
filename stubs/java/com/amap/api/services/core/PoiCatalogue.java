// Stand-in for the AMap SDKs: the small local set of POIs that takes the place of the online POI data.
// The POI search answers from it, and the map view shows these POIs (labels, taps -> OnPOIClickListener).
// Not an SDK type. Positions are approximate public landmarks.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds a fixed, unmodifiable list of entries and filters it in list order. A null or blank
 * keyword or city matches every entry, and both are trimmed first. A city matches when either name
 * contains the other, when it equals the entry's city or area code, or when the two names are
 * equal after one suffix character is removed from both. toPoiItem copies an entry into a search
 * item with its city set.
 */
public final class PoiCatalogue {

    public static final class Entry {
        public final String id;
        public final String title;
        public final String type;
        public final String address;
        public final String city;
        public final String cityCode;
        public final String adCode;
        public final double latitude;
        public final double longitude;

        Entry(String id, String title, String type, String address, String city, String cityCode,
              String adCode, double latitude, double longitude) {
            this.id = id;
            this.title = title;
            this.type = type;
            this.address = address;
            this.city = city;
            this.cityCode = cityCode;
            this.adCode = adCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem(id, new LatLonPoint(latitude, longitude), title, address);
            item.setCityName(city);
            return item;
        }
    }

    private static final List<Entry> ENTRIES = Collections.unmodifiableList(Arrays.asList(
            new Entry("L0001", "天安门广场", "风景名胜;公园广场", "东城区东长安街", "北京市", "010", "110101", 39.903740, 116.397827),
            new Entry("L0002", "奥林匹克森林公园", "风景名胜;公园广场;公园", "朝阳区科荟路33号", "北京市", "010", "110105", 40.017200, 116.391500),
            new Entry("L0003", "朝阳公园", "风景名胜;公园广场;公园", "朝阳区朝阳公园南路1号", "北京市", "010", "110105", 39.944800, 116.479900),
            new Entry("L0004", "颐和园", "风景名胜;风景名胜", "海淀区新建宫门路19号", "北京市", "010", "110108", 39.999900, 116.275500),
            new Entry("L0005", "外滩", "风景名胜;风景名胜", "黄浦区中山东一路", "上海市", "021", "310101", 31.240300, 121.490500),
            new Entry("L0006", "世纪公园", "风景名胜;公园广场;公园", "浦东新区锦绣路1001号", "上海市", "021", "310115", 31.217400, 121.552300),
            new Entry("L0007", "西湖", "风景名胜;风景名胜", "西湖区龙井路1号", "杭州市", "0571", "330106", 30.242000, 120.150000),
            new Entry("L0008", "越秀公园", "风景名胜;公园广场;公园", "越秀区解放北路988号", "广州市", "020", "440104", 23.139200, 113.266900),
            new Entry("L0009", "深圳湾公园", "风景名胜;公园广场;公园", "南山区滨海大道", "深圳市", "0755", "440305", 22.514500, 113.952300),
            new Entry("L0010", "莲花山公园", "风景名胜;公园广场;公园", "福田区红荔路6030号", "深圳市", "0755", "440304", 22.554400, 114.059300),
            new Entry("L0011", "天府广场", "风景名胜;公园广场", "青羊区人民南路一段", "成都市", "028", "510105", 30.657400, 104.065800)
    ));

    private PoiCatalogue() {
    }

    public static List<Entry> all() {
        return ENTRIES;
    }

    /** Entries whose title, type or address contains the keyword and whose city matches (empty city: any). */
    public static List<Entry> find(String keyword, String city) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : ENTRIES) {
            if (matchesKeyword(e, keyword) && matchesCity(e, city)) {
                out.add(e);
            }
        }
        return out;
    }

    private static boolean matchesKeyword(Entry e, String keyword) {
        String k = keyword == null ? "" : keyword.trim();
        return k.isEmpty() || e.title.contains(k) || e.type.contains(k) || e.address.contains(k);
    }

    public static boolean matchesCity(Entry e, String city) {
        String c = city == null ? "" : city.trim();
        if (c.isEmpty()) {
            return true;
        }
        return e.city.contains(c) || c.contains(e.city) || c.equals(e.cityCode) || c.equals(e.adCode)
                || e.city.replace("市", "").equals(c.replace("市", ""));
    }
}
