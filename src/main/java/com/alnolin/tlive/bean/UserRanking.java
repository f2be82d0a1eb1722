package com.alnolin.tlive.bean;

/**
 * One row of the live treadmill-distance ranking: a room member and the distance (km) reported
 * with room message 24. Sorting puts the longest distance first.
 */
public class UserRanking implements Comparable<UserRanking> {
    private String userId;
    private String userName;
    private String icon;
    private float distance;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo(UserRanking other) {
        return Float.compare(other.distance, distance);
    }
}
