// Stand-in for the Tencent IM SDK 4.x (old TIM API), com.tencent.imsdk.: a user's profile (a snapshot).
package com.tencent.imsdk;

public class TIMUserProfile {
    private final String nickName;
    private final String faceUrl;

    TIMUserProfile(String nickName, String faceUrl) {
        this.nickName = nickName;
        this.faceUrl = faceUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
