// Stand-in for the AMap search SDK (com.amap.api.services.route.BusRouteResult): result type of a route search the
// app never starts (it only appears in RouteSearch.OnRouteSearchListener); no content.
package com.amap.api.services.route;

public class BusRouteResult {
    BusRouteResult() {
    }
}
