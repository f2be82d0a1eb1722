package com.alnolin.train.bean;

import java.io.Serializable;

/**
 * A preset map room: route number 1..8 (id), the server's room (gameroom_id), the map picture,
 * name, city and the route length in km. Handed to the map page under "MAP_DATA".
 */
public class GameRoom implements Serializable {
    private int id;
    private int gameroom_id;
    private int res;
    private String name;
    private String city;
    private float distance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGameroom_id() {
        return gameroom_id;
    }

    public void setGameroom_id(int gameroom_id) {
        this.gameroom_id = gameroom_id;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
