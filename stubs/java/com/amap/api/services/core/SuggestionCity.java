// Stand-in for the AMap search SDK (com.amap.api.services.core.SuggestionCity): a city where a keyword
// that found nothing in the asked city does have matches, with how many.
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;
    private final String cityCode;
    private final String adCode;
    private final int suggestionNum;

    public SuggestionCity(String cityName, String cityCode, String adCode, int suggestionNum) {
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.suggestionNum = suggestionNum;
    }
}
