package com.alnolin.train.bean;

import java.util.ArrayList;

/**
 * One text frame of the run-room socket, as Gson reads it: the frame type, the member it is
 * about (gameUser), the room roster (gameUsers, type 6) and the reported position or figures
 * (msg, type 5).
 */
public class RoomMessage {
    private int type;
    private GameUser gameUser;
    private ArrayList<GameUser> gameUsers;
    private Position msg;

    public int getType() {
        return type;
    }

    public GameUser getGameUser() {
        return gameUser;
    }

    public ArrayList<GameUser> getGameUsers() {
        return gameUsers;
    }

    public Position getMsg() {
        return msg;
    }

    /**
     * A member of the room; isowner is 1 for the one who created it.
     */
    public static class GameUser {
        private String user_id;
        private String username;
        private String icon_url;
        private int isowner;

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public int getIsowner() {
            return isowner;
        }
    }

    /**
     * Figures of a type 5 frame. The map room sends x = latitude, y = longitude, v = speed; the
     * team room x = kcal, y = incline, z = km, v = speed. nextIndex is the route point ahead.
     */
    public static class Position {
        private double x;
        private double y;
        private double z;
        private double v;
        private int nextIndex;

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }

        public double getV() {
            return v;
        }

        public int getNextIndex() {
            return nextIndex;
        }
    }
}
