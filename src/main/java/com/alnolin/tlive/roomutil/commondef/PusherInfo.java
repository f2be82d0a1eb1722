package com.alnolin.tlive.roomutil.commondef;

/**
 * A member who pushes a stream into the room (joint broadcasts), as handed to the room listener.
 */
public class PusherInfo {
    public String userID;
    public String userName;
    public String userAvatar;
}
