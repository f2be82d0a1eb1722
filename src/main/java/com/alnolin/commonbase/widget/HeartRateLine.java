/*
 * Draws a scrolling pulse line. An array of y values is drawn as a path of evenly spaced points,
 * and a delayed task shifts the array one step left, writes a new spike at its tail every
 * pointsPerPulse ticks, and redraws. Counts and the tick delay come from XML attributes and
 * default to 5 pulses of 10 points and 100 ms. setHeight sets only the height of the next spike;
 * after it, spike heights are random.
 */
package com.alnolin.commonbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.alnolin.commonbase.R;

/***
 * 心率波动
 *
 */
public class HeartRateLine extends View{
    private Paint paint;
    /***
     * 重复波浪心跳的次数
     */
    private int pulses;
    /***
     * 每个波浪有多少个坐标点
     */
    private int pointsPerPulse;
    /***
     * 总的有多少个坐标点
     */
    private int totalPoints;
    /***
     * 坐标点总数组
     */
    private int[] points;
    /***
     * 第一次是否初始化
     */
    private boolean initialized = false;
    private int speed;
    private int tickCount ;
    private int peakOffset;
    private boolean tickPending = false;


    public HeartRateLine(Context context) {
        this(context,null);
    }

    public HeartRateLine(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public HeartRateLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.HeartRateLine);
        pulses = a.getInt(R.styleable.HeartRateLine_pulses, 5);
        pointsPerPulse = a.getInt(R.styleable.HeartRateLine_pointsOfEachPulse,10);
        speed = a.getInt(R.styleable.HeartRateLine_speed,100);
        a.recycle();
        paint = new Paint();
        paint.setColor(Color.parseColor("#B9B9C9"));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(15);
        paint.setStyle(Paint.Style.STROKE);
        totalPoints = pulses*pointsPerPulse;
        // Beyond totalPoints there is one extra pulse of slots, which holds the spike being
        // written before it scrolls in, plus one more slot. With the defaults that is 50 + 10 + 1
        // = 61 values.
        points = new int[totalPoints+pointsPerPulse+1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //每一小格的宽
        int smallWidth = getWidth()/(pulses*pointsPerPulse-1);
        // The baseline is set on the first draw because the height is only known after layout;
        // every point starts at mid-height.
        if(!initialized){
            for(int i=0;i<points.length;i++){
                points[i] = getHeight()/2;
            }
            initialized = true;
        }
        Path path = new Path();
        path.moveTo(0, getHeight()/2);
        for(int i = 0;i < points.length;i++){
            path.lineTo(smallWidth * i,points[i]);
        }
        canvas.drawPath(path,paint);
        // A draw schedules the next tick after speed ms unless one is already pending, which keeps
        // the line scrolling for as long as the view redraws.
        if(!tickPending){
        tickPending = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tickPending = false;
                // Each value moves one slot left, and the last slot keeps its old value.
                for(int i = 0;i < totalPoints+pointsPerPulse;i++){
                    points[i] = points[i+1];
                }
                // tickCount starts at 0, so with the defaults the first spike is written on the
                // 11th tick and then every 10 ticks. Each spike overwrites slots totalPoints
                // through totalPoints + pointsPerPulse - 1.
                if(tickCount == pointsPerPulse){
                    int peak = peakOffset;
                    for(int i = 0; i < pointsPerPulse; i++){
                        // Slot 1 of the pulse goes up by peak and slot 2 goes down by peak,
                        // because screen y grows downward; the other slots stay at mid-height.
                        if(i==1){
                            points[totalPoints + i] = getHeight()/2 - peak;
                        }else if(i == 2){
                            points[totalPoints + i] = getHeight()/2 + peak;
                        } else{
                            points[totalPoints + i] = getHeight()/2;
                        }
                    }
                    tickCount = 0;
                    // Later spikes get a random offset from 0 to just under height/7. For example,
                    // a 140 px view gives 0 to 19 px after truncation.
                    peakOffset = (int)(Math.random() * getHeight()/7);
                }
                tickCount++;
                invalidate();
            }
        },speed);
        }
    }

    public void setHeight(int height){
        // Half the given value becomes the offset for the next spike only.
        this.peakOffset = height/2;
    }

}
