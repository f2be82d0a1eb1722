// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption): settings of an
// AMapLocationClient. The interval (default 2000 ms) is the minimum time between platform GPS updates;
// the others are kept as given.
package com.amap.api.location;

public class AMapLocationClientOption {
    private AMapLocationPurpose locationPurpose;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000L;
    private boolean needAddress = true;
    private long httpTimeOut = 30000L;

    public AMapLocationClientOption() {
    }

    public void setLocationPurpose(AMapLocationPurpose purpose) {
        this.locationPurpose = purpose;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval < 1000L ? 1000L : interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeOut) {
        this.httpTimeOut = timeOut;
        return this;
    }

    long interval() {
        return interval;
    }

    public enum AMapLocationPurpose {
        Sport
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
