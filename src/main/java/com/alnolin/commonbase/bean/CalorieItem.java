package com.alnolin.commonbase.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One row of "calorieList": the calories burnt on one day. BarChart draws one bar per row.
 */
public class CalorieItem {
    /**
     * Day of the total, yyyy-MM-dd.
     */
    @SerializedName(value = "date", alternate = {"day", "create_time"})
    private String date;
    @SerializedName(value = "calorie", alternate = {"kcal", "total_calorie"})
    private float calorie;

    public String getDate() {
        return date;
    }

    public float getCalorie() {
        return calorie;
    }
}
