/*
 * Maps training kinds to a type code, an icon resource and the fully qualified name of the
 * activity that opens them. Codes are not unique: RUN and RUN1 both use "1", and several constants
 * share one activity class, so neither code nor class name alone identifies a constant.
 */
package com.alnolin.commonbase.support;

import com.alnolin.commonbase.R;

public enum TrainType {

    /**
     * Arguments are code, type2, icon, activity class name, matching the constructor below, not
     * the field order.
     */
    RUN("1", "", R.drawable.icon_train_detail_min, "com.alnolin.train.activity.TrainRunActivity"),
    RUN1("1", "", R.drawable.icon_train_detail_min, "com.alnolin.train.activity.RunActivity"),
    RUN2("128", "", R.drawable.icon_train_detail_min, "com.alnolin.train.activity.TrainRun2Activity"),
    POWER("130", "", R.drawable.icon_train_power_min, "com.alnolin.train.activity.TrainPowerActivity"),
    BIKE("2", "", R.drawable.icon_train_detail_min, "com.alnolin.train.activity.TrainBikeActivity"),
    BIKE1("129", "", R.drawable.icon_bike_detail_min, "com.alnolin.train.activity.RunBikeActivity"),
    WEAR_FIT("101", "", R.drawable.icon_train_detail_min, "com.alnolin.train.activity.TrainBikeActivity"),
    ROWING("150", "", R.drawable.icon_train_detail_min, "com.alnolin.train.activity.TrainBikeActivity"),
    CIRCLE("151", "", R.drawable.icon_train_detail_min, "com.alnolin.train.activity.RunCircleActivity"),
    ROWING2("152", "", R.drawable.icon_train_detail_min, "com.alnolin.train.activity.TrainBikeActivity");
    private int img;
    private String type;

    private String type2;
    private String activityClass;

    TrainType(String type, String type2, int img, String activityClass) {
        this.img = img;
        this.type = type;
        this.type2 = type2;
        this.activityClass = activityClass;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public int getIma() {
        return img;
    }

    public String getType() {
        return type;
    }

    public String getType2() {
        return type2;
    }

    /**
     * Enum constants are single shared instances, so setting type2 changes it for every user of
     * that constant.
     */
    public void setType2(String type2) {
        this.type2 = type2;
    }
}
