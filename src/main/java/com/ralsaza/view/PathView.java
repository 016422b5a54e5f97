/*
 * Draws a navigation route scaled to fit the view, with start and end markers, the travelled track
 * and a red dot for the current position. setData stores the route and clears the track.
 * getEdgeAndScale turns latitude and longitude into pixel offsets once the view has a size, and
 * onMeasure reruns it for a route set earlier. updatePostion converts each new position with the
 * same bounds and scale and appends it to the track. onDraw paints only these cached pixel values.
 */
package com.ralsaza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.amap.api.navi.model.NaviLatLng;
import com.ralsaza.util.CommonUtil;
import com.ralsaza.util.ConsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 绘制导航路线及已走过的轨迹
 */
public class PathView extends View
{

    private List<NaviLatLng> arrayNaviLatlng;
    /**
     * Travelled points in pixels, one per updatePostion call since the last setData; each keeps
     * the scale that was in force when it was added.
     */
    private List<CacheLatLng> arrayCurrentLatlng = new ArrayList<>();
    private NaviLatLng naviLatLng;


    /**
     * Size inside the padding; it is 0 before onMeasure, which makes getEdgeAndScale skip the
     * pixel conversion.
     */
    private int viewHeight;
    private int viewWidth;
    private double maxLat;
    private double maxlng;
    private double minLat;
    private double minLng;

    private Paint mPaint = new Paint();

    /**
     * Canvas position of (minLng, minLat): x is offsetX plus the longitude offset and y is offsetY
     * minus the latitude offset, so north is drawn up.
     */
    int offsetX = 0;
    int offsetY = 0;

    private int lineWidth;
    private int lineHeight;


    /**
     * The Full colours are used when ConsUtil.IsFullLight is set, and the Half colours otherwise.
     */
    private int FullLightColor = Color.WHITE;
    private int HalfLightColor = Color.CYAN;

    private int lineColor = FullLightColor;

    private int startendColor = FullLightColor;
    private int currentPointColor = Color.RED;

    private int FullPassedColor =0XFF666666;
    private int HalfPassedColor = 0XFF0C4743;




    private int passLineColor = FullPassedColor;



    private float rectPaintWidth = 1f;
    private float linePaintWidth = 3f;

    private int padding = 20;
    /**
     * Degrees per pixel; it stays 1 until the view is measured, so offsets computed before that
     * are raw degrees.
     */
    private double mScale = 1;

    private Context mContext;

    private List<CacheLatLng> cacheLatlngArray = new ArrayList<CacheLatLng>();
    private CacheLatLng cacheCurrentPostion = new CacheLatLng();

    public PathView(Context context)
    {
        super(context);
        mContext = context;
        mPaint.setAntiAlias(true);
    }

    public PathView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(ConsUtil.IsFullLight){
            lineColor = FullLightColor;
            startendColor = FullLightColor;
            passLineColor = FullPassedColor;
        }else{
            lineColor = HalfLightColor;
            startendColor = HalfLightColor;
            passLineColor = HalfPassedColor;
        }
        DrawLine(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The left padding is used for both sides of both axes.
        padding = getPaddingLeft();
        viewWidth = MeasureSpec.getSize(widthMeasureSpec) - padding * 2;
        viewHeight = MeasureSpec.getSize(heightMeasureSpec) - padding * 2;
        // A route set before the view was measured is scaled now.
        if (arrayNaviLatlng != null)
        {
            getEdgeAndScale();
            cacheCurrentPostion.lat = (float) ((naviLatLng.getLatitude() - minLat) / mScale);
            cacheCurrentPostion.lng = (float) ((naviLatLng.getLongitude() - minLng) / mScale);
        }
    }

    /**
     * Keeps the caller's list itself; an empty list makes getEdgeAndScale throw at get(size - 1).
     */
    public void setData(List<NaviLatLng> arrayNaviLatlng)
    {
        if (arrayNaviLatlng != null)
        {
            this.arrayNaviLatlng = arrayNaviLatlng;


            // The route is converted only if the view has already been measured. Otherwise
            // onMeasure converts it.
            getEdgeAndScale();
            naviLatLng = arrayNaviLatlng.get(0);

            cacheCurrentPostion.lat = (float) ((naviLatLng.getLatitude() - minLat) / mScale);
            cacheCurrentPostion.lng = (float) ((naviLatLng.getLongitude() - minLng) / mScale);


            arrayCurrentLatlng.clear();

            invalidate();
        }
    }

    /**
     * Before any setData the bounds are 0 and the scale is 1, so the position is stored in raw
     * degrees.
     */
    public void updatePostion(NaviLatLng naviLatLng)
    {
        this.naviLatLng = naviLatLng;
        cacheCurrentPostion.lat = (float) ((this.naviLatLng.getLatitude() - minLat) / mScale);
        cacheCurrentPostion.lng = (float) ((this.naviLatLng.getLongitude() - minLng) / mScale);

        // A new object is stored because cacheCurrentPostion is reused by every update.
        CacheLatLng bean = new CacheLatLng();
        bean.lat = cacheCurrentPostion.lat;
        bean.lng = cacheCurrentPostion.lng;
        arrayCurrentLatlng.add(bean);
        invalidate();
    }


    private void getEdgeAndScale()
    {
        ArrayList<Double> latArray = new ArrayList<Double>();
        ArrayList<Double> lngArray = new ArrayList<Double>();
        int size = arrayNaviLatlng.size();

        for (int i = 0; i < size; i++)
        {
            latArray.add(arrayNaviLatlng.get(i).getLatitude());
            lngArray.add(arrayNaviLatlng.get(i).getLongitude());
        }

        Collections.sort(latArray);
        Collections.sort(lngArray);
        maxLat = latArray.get(size - 1);
        maxlng = lngArray.get(size - 1);

        minLat = latArray.get(0);
        minLng = lngArray.get(0);
        // When the view is unmeasured, only the bounds change; the scale, offsets and pixel route
        // keep their old values.
        if (viewWidth != 0 && viewHeight != 0)
        {
            double heightReange = maxLat - minLat;
            double widthRange = maxlng - minLng;

            double xScale = widthRange / viewWidth;
            double yScale = heightReange / viewHeight;
            // The larger degrees-per-pixel ratio makes the route fit both axes: 0.02° by 0.01° in
            // 400 by 400 pixels gives xScale 0.00005 and yScale 0.000025, so the route spans 400
            // by 200 pixels.
            mScale = xScale > yScale ? xScale : yScale;


            lineWidth = (int) (widthRange / mScale);
            lineHeight = (int) (heightReange / mScale);

            // Width-limited case: the route is left-aligned and centred vertically; with padding
            // 20 the example gives offsetY (400 + 40 + 200) / 2 = 320, so the route runs from y
            // 320 up to 120 within the 440-pixel height.
            if (mScale == xScale)
            {
                offsetX = padding;
                offsetY = (viewHeight + padding * 2 + lineHeight) / 2;
            } else
            {
                // Height-limited case: the route is centred horizontally, with the lowest latitude
                // on the bottom padding line.
                offsetX = (viewWidth + padding * 2 - lineWidth) / 2;
                offsetY = viewHeight + padding;
            }

            Log.e("test", "offsetX:" + offsetX + "  offsetY:" + offsetY + "  viewHeight:" + viewHeight + "  viewWidth:" + viewWidth + "  mScale:" + mScale + "  xScale:" + xScale + "  lineWidth:" + lineWidth + "  lineHeight:" + lineHeight);
            cacheLatlngArray.clear();

            for (int i = 0; i < size; i++)
            {
                CacheLatLng cacheLatLng = new CacheLatLng();
                cacheLatLng.lat = (float) ((arrayNaviLatlng.get(i).getLatitude() - minLat) / mScale);
                cacheLatLng.lng = (float) ((arrayNaviLatlng.get(i).getLongitude() - minLng) / mScale);

                cacheLatlngArray.add(cacheLatLng);
            }


        }
    }


    private void DrawLine(Canvas canvas)
    {
        if (cacheLatlngArray != null)
        {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(lineColor);
            mPaint.setStrokeWidth(CommonUtil.dip2px(mContext, linePaintWidth));
            int size = cacheLatlngArray.size();

            for (int i = 0; i < size - 1; i++)
            {
                canvas.drawLine(offsetX + cacheLatlngArray.get(i).lng, offsetY - cacheLatlngArray.get(i).lat, offsetX + cacheLatlngArray.get(i + 1).lng, offsetY - cacheLatlngArray.get(i + 1).lat, mPaint);
            }

            //绘制已经走过的路径
            int currentArraySize = arrayCurrentLatlng.size();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(passLineColor);
            // At least two updates are needed before a travelled segment appears.
            for (int i = 0; i < currentArraySize - 1; i++)
            {
                canvas.drawLine(offsetX + arrayCurrentLatlng.get(i).lng, offsetY - arrayCurrentLatlng.get(i).lat, offsetX + arrayCurrentLatlng.get(i + 1).lng, offsetY - arrayCurrentLatlng.get(i + 1).lat, mPaint);
            }


            // Marker radii are plain pixels: 8 for the start, and 10 for the end with a black
            // centre of 3.
            if (size > 0)
            {
                mPaint.setColor(startendColor);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(offsetX + cacheLatlngArray.get(0).lng, offsetY - cacheLatlngArray.get(0).lat, 8, mPaint);
                canvas.drawCircle(offsetX + cacheLatlngArray.get(size - 1).lng, offsetY - cacheLatlngArray.get(size - 1).lat, 10, mPaint);

                mPaint.setColor(Color.BLACK);
                canvas.drawCircle(offsetX + cacheLatlngArray.get(size - 1).lng, offsetY - cacheLatlngArray.get(size - 1).lat, 3, mPaint);
            }

            // The current position is drawn last, above the route and the markers.
            mPaint.setColor(currentPointColor);
            canvas.drawCircle(offsetX + cacheCurrentPostion.lng, offsetY - cacheCurrentPostion.lat, 8, mPaint);

        }
    }


    /**
     * Pixel offsets from the route's minimum corner, kept as floats for Canvas.
     */
    private class CacheLatLng
    {
        float lat;
        float lng;
    }


}
