/*
 * Draws a navigation route as a zoomed mini map centred on the car. setData takes the route's
 * latitude/longitude points, finds their bounding box and a degrees-per-pixel scale, and turns
 * every point into pixel offsets from the minimum corner. Each updatePostion call converts the new
 * position the same way, adds it to the passed trail, works out a heading and shifts the drawing
 * so the car sits at the horizontal centre. onDraw paints the route, the trail, start and end dots
 * and a rotated marker from this shared state. onMeasure must run before setData, because the
 * scale is only computed once the inner size is known.
 */
package com.ralsaza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.amap.api.navi.model.NaviLatLng;
import com.ralsaza.R;
import com.ralsaza.util.CommonUtil;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathZoomView extends View{
	private static String TAG = "PathZoomView";
    private Context mContext;
    private List<NaviLatLng> arrayNaviLatlng;
    /**
     * Positions from updatePostion, in the same pixel units as cacheLatlngArray; drawn as the
     * passed trail and cleared by setData.
     */
    private List<CacheLatLng> arrayCurrentLatlng = new ArrayList<CacheLatLng>();
    private int viewWidth;
    private int viewHeight;
    private int lineWidth;
    private int lineHeight;
    private Paint mPaint = new Paint();

    private int bmpWidth;
    private int bmpHeight;
    private Bitmap bmp_white;
    private Bitmap bmp_blue;
    private Matrix matrix;
    /**
     * Marker heading in degrees clockwise from north, set by updatePostion and used as the bitmap
     * rotation.
     */
    private double carDriveDegree ;

    private NaviLatLng naviLatLng;
    private double maxLat;
    private double maxlng;
    private double minLat;
    private double minLng;

    /**
     * Pixel position from the previous update, used to derive the heading. It starts at 0,0 and
     * setData does not reset it, so the first heading points away from the minimum corner.
     */
    private float cachePrePostionX;
    private float cachePrePostionY;
    

    /**
     * Screen anchor for the route's minimum longitude and latitude before the car-centring shift;
     * set by getEdgeAndScale.
     */
    float offsetX = 0;
    float offsetY = 0;
    
    private boolean isXscale = true;
    /**
     * The scale that would fit the whole route inside the view is divided by this, so the route is
     * drawn three times larger and only the part around the car is visible.
     */
    private double mZoomScale = 3;

    /**线路已通过过的偏移量**/
    float PointOffsetX = 0;
    /**
     * Subtracted from every x and added to every y. With PointOffsetX = lng - centerX + offsetX,
     * the current x = offsetX - PointOffsetX + lng reduces to centerX.
     */
    float PointOffsetY = 0;
    
    /**
     * Centre of the full view, taken before padding is removed.
     */
    float centerX = 0;
    float centerY = 0;
    
    private int FullLightColor = Color.WHITE;
    private int HalfLightColor = Color.rgb(0x00, 0xFF, 0xFF);
	private int lineColor = FullLightColor;
	private int startendColor = FullLightColor;
	private int currentPointColor = Color.RED;
	
	private int FullPassedColor = Color.rgb(0x66, 0x66, 0x66);
    private int HalfPassedColor = Color.rgb(0x0C, 0x47, 0x43);
    private int passLineColor = FullPassedColor;
    
    private float rectPaintWidth = 1;
    private float linePaintWidth = 6;
    private int padding = 20;

    /*****经纬度差值缩放倍数********/
    private double mScale = 1;
    
    /*****经纬度缓存数组********/
    private List<CacheLatLng> cacheLatlngArray = new ArrayList<CacheLatLng>();
    /**
     * Current position in pixel units, set by setData and updatePostion.
     */
    private CacheLatLng cacheCurrentPostion = new CacheLatLng();

    /**
     * A point as pixel offsets from minLat/minLng: lat grows upward on screen, lng to the right.
     */
    private class CacheLatLng {
        float lat ;
        float lng ;
    }

    public PathZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    public PathZoomView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    /**
     * The white bitmap's size serves as the crop and rotation pivot for both markers.
     */
    private void init() {
        mPaint.setAntiAlias(true);
        bmp_white = ImageUtils.readDrawable(mContext, R.drawable.ic_location_marker_white).getBitmap();
        bmp_blue = ImageUtils.readDrawable(mContext, R.drawable.ic_location_marker_blue).getBitmap();
        bmpWidth = bmp_white.getWidth();
        bmpHeight = bmp_white.getHeight();
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line, dot and trail colours are chosen again on every frame, so a change to
        // ConsUtil.IsFullLight shows on the next redraw.
        if (ConsUtil.IsFullLight) {
        	lineColor = FullLightColor;
            startendColor = FullLightColor;
            passLineColor = FullPassedColor;
			
		} else {
			lineColor = HalfLightColor;
	        startendColor = HalfLightColor;
	        passLineColor = HalfPassedColor;
		}
        DrawLine(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the left padding is read; it is used for all four sides. viewWidth and viewHeight
        // become the inner size after the centre is taken.
        padding = getPaddingLeft();
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        centerX = viewWidth / 2f;
        centerY = viewHeight / 2f;
        viewWidth-=(padding*2);
        viewHeight-=(padding*2);
    }


    /**
     * A null list is ignored. The list needs at least one point, because getEdgeAndScale and
     * get(0) index into it. The car starts at the first point.
     */
    public void setData(List<NaviLatLng> arrayNaviLatlng) {

        if (arrayNaviLatlng != null) {
            this.arrayNaviLatlng = arrayNaviLatlng;
            getEdgeAndScale();
            naviLatLng = arrayNaviLatlng.get(0);
            cacheCurrentPostion .lat = (float)((naviLatLng.getLatitude()-minLat)/mScale);
            cacheCurrentPostion . lng = (float)((naviLatLng.getLongitude()-minLng)/mScale);
            arrayCurrentLatlng.clear();
            invalidate();
        }
    }
    /**
     * Call after setData. Otherwise minLat, minLng and mScale still hold their defaults, and the
     * position is not converted against this route.
     */
    public void updatePostion (NaviLatLng naviLatLng) {
        this.naviLatLng = naviLatLng;
        cacheCurrentPostion . lat = (float)((this.naviLatLng.getLatitude()-minLat)/mScale);
        cacheCurrentPostion . lng = (float)((this.naviLatLng.getLongitude()-minLng)/mScale);
        float degreeOffsetX = (cacheCurrentPostion .lng - cachePrePostionX);
        float degreeOffsetY = (cacheCurrentPostion.lat - cachePrePostionY);
        if (ConsUtil.IsDebug) {
            Log.e(TAG,"degreeOffsetX:"+degreeOffsetX+"  degreeOffsetY:"+degreeOffsetY+" cacheCurrentPostion.lng:"+cacheCurrentPostion.lng
                    +"  cacheCurrentPostion.lat:"+cacheCurrentPostion.lat+" cachePrePostionX:"+cachePrePostionX+"  cachePrePostionY:"+cachePrePostionY);
        }
        // Heading is in degrees clockwise from north with latitude up, the sense setRotate turns
        // on screen. For dx=1, dy=1 it is 90-45=45; for dx=-1, dy=1 it is 270-(-45)=315. A dx of
        // 0 gives 180 when moving south and 0 otherwise, including no movement.
        if (degreeOffsetX > 0) {

            carDriveDegree  = 90 - Math.toDegrees(Math.atan(degreeOffsetY/degreeOffsetX));
        }else if (degreeOffsetX < 0) {
            carDriveDegree  = 270 - Math.toDegrees(Math.atan(degreeOffsetY/degreeOffsetX));
        }else {
            carDriveDegree  = degreeOffsetY < 0 ? 180 : 0;
        }
        if (ConsUtil.IsDebug) {
            Log.e(TAG,"carDriveDegree:"+carDriveDegree);
        }
        cachePrePostionX = cacheCurrentPostion .lng;
        cachePrePostionY = cacheCurrentPostion .lat;

        // A copy is stored, because cacheCurrentPostion is overwritten on the next update.
        CacheLatLng bean = new CacheLatLng();
        bean.lat = cacheCurrentPostion .lat;
        bean.lng = cacheCurrentPostion.lng;
        arrayCurrentLatlng.add(bean);
        // In the width-limited case the y terms cancel too, so the car lands at centerX, centerY.
        // In the other branch, y comes out at offsetY - centerY.
        if(isXscale) {
            PointOffsetX = cacheCurrentPostion.lng - centerX + offsetX;
            PointOffsetY = cacheCurrentPostion.lat + centerY - offsetY;
        }else {
            PointOffsetX = cacheCurrentPostion.lng - centerX + offsetX;
            PointOffsetY = cacheCurrentPostion.lat - centerY ;
        }
        invalidate();
    }
    /**
     * 获取行程对应的包络矩形
     */
    private void getEdgeAndScale() {
        // Sorting is used only to read the minimum and maximum of each axis.
        ArrayList<Double> latArray = new ArrayList<Double>();
        ArrayList<Double> lngArray = new ArrayList<Double>();
        int size = arrayNaviLatlng.size();
        for (int i = 0;i < size;i ++) {

            latArray.add(arrayNaviLatlng.get(i).getLatitude());
            lngArray.add(arrayNaviLatlng.get(i).getLongitude());
        }

        Collections.sort(latArray);
        Collections.sort(lngArray);

        maxLat = latArray.get(size - 1);
        maxlng = lngArray.get(size - 1);
        minLat = latArray.get(0);
        minLng = lngArray.get(0);
        // Until onMeasure has given a size, only the bounds are stored. mScale keeps its earlier
        // value and the pixel cache is not rebuilt.
        if(viewWidth==0||viewHeight==0) return;

        double height = (maxLat-minLat);
        double width = (maxlng - minLng) ;
        double xScale = width / viewWidth;
        double yScale = height / viewHeight;
        // The larger of the two degrees-per-pixel ratios fits both axes. Example: 0.03 by 0.01
        // degrees in 600 by 400 px gives xScale 0.00005 and yScale 0.000025; after the zoom,
        // mScale is about 0.0000167, so lineWidth is 1800 and lineHeight is 600.
        mScale = xScale > yScale ? xScale : yScale;
        mScale = mScale / mZoomScale;
        lineWidth =(int)(width / mScale);
        lineHeight =(int)(height / mScale);
        // When width limits the scale, the route starts at the left padding and is centred
        // vertically, with its bottom half its height below mid-view. Otherwise it is centred
        // horizontally and its bottom sits on the lower padding edge.
        if (xScale >= yScale) {
            isXscale = true;
            offsetX = padding ;
            offsetY = (viewHeight+padding*2+lineHeight)/2;
        }else {
            isXscale = false;
            offsetX = (viewWidth+padding*2-lineWidth)/2;
            offsetY = viewHeight+padding ;
        }
        if (ConsUtil.IsDebug) {
            Log.e("test", "offsetX:"+offsetX+"  offsetY:"+offsetY+"  viewHeight:"+viewHeight+"  viewWidth:"+viewWidth+"  mScale:"+mScale+"  xScale:"+xScale+"  lineWidth:"+lineWidth+"  lineHeight:"+lineHeight);
        }
        // Each route point is converted to pixels once here, so drawing does no degree arithmetic.
        cacheLatlngArray.clear();
        for (int i = 0;i < size;i ++) {
            CacheLatLng cacheLatLng = new CacheLatLng();
            cacheLatLng.lat = (float)((arrayNaviLatlng.get(i).getLatitude()-minLat)/mScale);
            cacheLatLng.lng = (float)((arrayNaviLatlng.get(i).getLongitude()-minLng)/mScale);
            cacheLatlngArray.add(cacheLatLng);
        }
    }

    /**
     * Screen x is offsetX - PointOffsetX + lng, and screen y is offsetY + PointOffsetY - lat,
     * because screen y grows downward while latitude grows upward.
     */
    private void DrawLine(Canvas canvas){
        if(cacheLatlngArray != null){
            mPaint.setColor(lineColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(CommonUtil.dip2px(mContext, linePaintWidth));
            int size = cacheLatlngArray.size();
            // A segment is skipped when its start point falls outside the margins: 20dp inside
            // left and right, 50dp above the bottom, and padding at the top. Only the start point
            // is tested, so a kept segment may reach past them.
            for (int i = 0;i < size-1;i ++) {
            	if(offsetX - PointOffsetX + cacheLatlngArray.get(i).lng>(viewWidth-padding-CommonUtil.dip2px(mContext, 20))) 
            		continue;
            	if(offsetX - PointOffsetX + cacheLatlngArray.get(i).lng<(padding+CommonUtil.dip2px(mContext, 20))) 
            		continue;
            	if(offsetY + PointOffsetY - cacheLatlngArray.get(i).lat>(viewHeight-padding-CommonUtil.dip2px(mContext, 50))) 
            		continue;
            	if(offsetY + PointOffsetY - cacheLatlngArray.get(i).lat<padding) 
            		continue;
            	canvas.drawLine(offsetX - PointOffsetX + cacheLatlngArray.get(i).lng,
                        offsetY + PointOffsetY - cacheLatlngArray.get(i).lat,
                        offsetX - PointOffsetX + cacheLatlngArray.get(i + 1).lng,
                        offsetY + PointOffsetY - cacheLatlngArray.get(i + 1).lat, mPaint);
            }
            // The passed trail is drawn after the route, in passLineColor, so it covers the route
            // where they overlap.
            int currentArraySize = arrayCurrentLatlng.size();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(passLineColor);
            for (int i = 0;i < currentArraySize-1;i ++) {
            	if(offsetX - PointOffsetX + arrayCurrentLatlng.get(i).lng>(viewWidth-padding-CommonUtil.dip2px(mContext, 20))) 
            		continue;
            	if(offsetX - PointOffsetX + arrayCurrentLatlng.get(i).lng<(padding+CommonUtil.dip2px(mContext, 20))) 
            		continue;
            	if(offsetY + PointOffsetY - arrayCurrentLatlng.get(i).lat>(viewHeight-padding-CommonUtil.dip2px(mContext, 50))) 
            		continue;
            	if(offsetY + PointOffsetY - arrayCurrentLatlng.get(i).lat<padding) 
            		continue;
            	canvas.drawLine(offsetX - PointOffsetX + arrayCurrentLatlng.get(i).lng,
                        offsetY + PointOffsetY - arrayCurrentLatlng.get(i).lat,
                        offsetX - PointOffsetX + arrayCurrentLatlng.get(i + 1).lng,
                        offsetY + PointOffsetY - arrayCurrentLatlng.get(i + 1).lat, mPaint);
            }
            // Both end dots have a 12 px radius. The end dot also gets a black 5 px centre so it
            // can be told apart from the start.
            if (size > 0) {
                /**起点**/
            	mPaint.setColor(startendColor);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(offsetX - PointOffsetX + cacheLatlngArray.get(0).lng,
                                 offsetY + PointOffsetY - cacheLatlngArray.get(0).lat,
                                12, mPaint);
                /**终点**/
                canvas.drawCircle(offsetX - PointOffsetX + cacheLatlngArray.get(size - 1).lng,
                        offsetY + PointOffsetY - cacheLatlngArray.get(size - 1).lat,
                        12, mPaint);

                
                mPaint.setColor(Color.BLACK);
                canvas.drawCircle(offsetX - PointOffsetX + cacheLatlngArray.get(size - 1).lng,
                        offsetY + PointOffsetY - cacheLatlngArray.get(size - 1).lat,
                        5, mPaint);
            }
           

            /**车的位置**/
            matrix.reset();
            // The marker turns about its own centre. A new bitmap is created on every draw.
            matrix.setRotate((float)carDriveDegree, bmpWidth / 2, bmpHeight / 2);
            Bitmap dstbmp;
            if (ConsUtil.IsFullLight) {
            	dstbmp = Bitmap.createBitmap(bmp_white, 0, 0, bmpWidth, bmpHeight, matrix, true);
			}else {
				dstbmp = Bitmap.createBitmap(bmp_blue, 0, 0, bmpWidth, bmpHeight, matrix, true);
			}
            
            if (ConsUtil.IsDebug) {
            	Log.e(TAG, "" + carDriveDegree);
			}
            // Centring uses the rotated bitmap's size, because rotating enlarges its bounds. The
            // marker's centre lands on the current position.
            canvas.drawBitmap(dstbmp,
            		offsetX - PointOffsetX + cacheCurrentPostion.lng - dstbmp.getWidth() / 2,
                    offsetY + PointOffsetY - cacheCurrentPostion.lat - dstbmp.getHeight() / 2,
                    mPaint);
        }
    }

}
