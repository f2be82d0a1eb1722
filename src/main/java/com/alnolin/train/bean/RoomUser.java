package com.alnolin.train.bean;

import com.amap.api.maps.model.Marker;

import java.io.Serializable;

/**
 * A member of a run room as the room pages show it: who (from the room socket's gameUser) and
 * the last figures reported for them. The map page keeps the member's marker here.
 */
public class RoomUser implements Serializable {
    private String user_id;
    private String username;
    private String icon_url;
    private String distance;// 公里
    private String speed;// 公里/小时
    private String cal;// 千卡
    private String incline;// 坡度
    private transient Marker marker;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getCal() {
        return cal;
    }

    public void setCal(String cal) {
        this.cal = cal;
    }

    public String getIncline() {
        return incline;
    }

    public void setIncline(String incline) {
        this.incline = incline;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
