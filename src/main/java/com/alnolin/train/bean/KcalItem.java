package com.alnolin.train.bean;

/**
 * A food-equivalent card of the home header: the food, how much of it today's calories are
 * ("0.50包") and its picture.
 */
public class KcalItem {
    private String name;
    private String num;
    private int drawPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getDrawPath() {
        return drawPath;
    }

    public void setDrawPath(int drawPath) {
        this.drawPath = drawPath;
    }
}
