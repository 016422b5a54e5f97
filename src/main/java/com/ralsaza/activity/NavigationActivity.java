/*
 * Runs a turn-by-turn driving navigation screen on top of the AMap navigation SDK. At creation it
 * configures the map view, keeps calling startGPS until it succeeds, and requests a drive route
 * between the start and destination points held in ConsUtil. The navigator's callbacks then drive
 * the rest: a planned route triggers initNaviView and startNavi, and onStartNavi starts a
 * background loop that takes a map screenshot every 500 ms and shows a processed copy. Each
 * navigation or location update rebuilds the styled text fields and the turn icon through
 * updateView. Tapping the root layout mirrors the whole screen vertically, and that state is saved
 * as the HUD-mode preference.
 */
package com.ralsaza.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.ralsaza.R;
import com.ralsaza.app.BaseActivity;
import com.ralsaza.sms.SmsInfo;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.FontsUtil;
import com.ralsaza.util.ImageUtils;
import com.ralsaza.util.SharedPreferencesUtil;
import com.ralsaza.util.ToastUtil;
import com.ralsaza.voicecontrol.TTSPlayer;

import java.util.ArrayList;

/**
 * 文件描述
 * 显示导航界面的activity
 */
public class NavigationActivity extends BaseActivity implements View.OnClickListener,
        AMapNaviListener, AMapNaviViewListener, AMap.OnMapScreenShotListener {
    private static final String TAG = "NavigationActivity";
    private AMapNaviView aMapNaviView;
    private TextView textView_back;
    /**
     * These text fields are written twice: once with placeholder values by initNaviView, and then
     * on each update by updateView.
     */
    private TextView textView_speed, textView_des_distance, textView_time_remain,
            textView_next_distance, textView_current_roadName;
    /**
     * Hidden message banner that onReceivedSMS shows; tapping it hides it again and opens the
     * message screen.
     */
    private LinearLayout includeLayout;
    /**
     * imageView_guide shows the next-manoeuvre icon chosen by ChangeDrawable; imageView_navi shows
     * the processed map screenshot from onMapScreenShot.
     */
    private ImageView imageView_guide, imageView_navi;
    private RelativeLayout rl_main;
    /**
     * Always either 1 or -1; -1 means rl_main is drawn mirrored vertically, and onRotate keeps the
     * HUD-mode preference in step with it.
     */
    private float mScale = 1f;
    /**
     * Overwritten from each NaviInfo coordinate in updateView.
     */
    private NaviLatLng currentPostion = new NaviLatLng();
    private ProgressDialog mProgressDialog;
    /**
     * Set only by the route callbacks; startNavi does nothing while it is false.
     */
    private boolean mIsCalculateRouteSuccess = false;
    /**
     * Speed handed to the emulator, and the value shown as the current speed while emulated
     * navigation is on.
     */
    private int emulatorNaviSpeed = 50;
    private int FullLightColor = Color.WHITE;
    private int HalfLightColor = Color.rgb(0, 128, 129);
    /**
     * Picked again at the start of each updateView from ConsUtil.IsFullLight; initNaviView uses
     * whatever value it last held.
     */
    private int currentColor = FullLightColor;
    private NaviLatLng mNaviStart;
    private NaviLatLng mNaviEnd;
    /**
     * Each list holds exactly one point after caculateRoute, because it clears them before adding.
     */
    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    /**
     * Scratch length reused by every span block: it marks where the digits end and the unit text
     * begins, so each block must set it before its setSpan calls.
     */
    private int stringsize = 0;
    /**
     * The last bitmap shown in imageView_navi, held so it can be recycled once the next one
     * replaces it.
     */
    private Bitmap oldBitmap;
    private Thread cutscrThread;
    /**
     * Loop condition for cutscrThread; it is set in onStartNavi and cleared in finish and
     * onDestroy.
     */
    private boolean isNeedScreenShot = false;
    /**
     * Becomes true on the first successful startGPS call and is never reset, so later startGps
     * calls only show the success toast.
     */
    private boolean isGetGps = false;
    /**
     * One fixed Runnable instance, so the same reference that postDelayed queues on rl_main can be
     * removed again with removeCallbacks.
     */
    private final Runnable gpsRetry = new Runnable() {
        @Override
        public void run() {
            startGps();
        }
    };

    /**
     * The order matters: views must exist before listeners are attached, and the navigator
     * listener must be registered before initData asks for a route, or the route callbacks would
     * not reach this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        initView(savedInstanceState);
        setListener();
        initData();
    }

    /**
     * Left empty because setting up the map view needs the saved state Bundle; onCreate calls the
     * overload that takes it.
     */
    @Override
    protected void initView() {

    }

    /**
     * LOW_PROFILE only dims the system bar icons; the bars stay visible and touchable.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void HideVirtualKey() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * aMapNaviView.onCreate must get the saved state before the map is used; traffic is switched
     * on and 3D buildings off for the driving view.
     */
    protected void initView(Bundle savedInstanceState) {
        HideVirtualKey();
        textView_speed = (TextView) findViewById(R.id.textView_speed);
        textView_des_distance = (TextView) findViewById(R.id.textView_des_distance);
        textView_time_remain = (TextView) findViewById(R.id.textView_time_remain);
        textView_next_distance = (TextView) findViewById(R.id.textView_next_distance);
        textView_current_roadName = (TextView) findViewById(R.id.textView_current_roadName);
        textView_back = (TextView) findViewById(R.id.textView_back);
        // The back text is only made visible when the device manufacturer string matches; on other
        // devices the view keeps its layout visibility.
        if ("Meizu".equals(Build.MANUFACTURER)) {
            textView_back.setVisibility(View.VISIBLE);
        }
        imageView_guide = (ImageView) findViewById(R.id.imageView_guide);
        imageView_navi = (ImageView) findViewById(R.id.imageViewNavi);
        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        aMapNaviView = (AMapNaviView) findViewById(R.id.amapNaviView);
        includeLayout = (LinearLayout) findViewById(R.id.include_msg_come);
        aMapNaviView.onCreate(savedInstanceState);
        aMapNaviView.getMap().setTrafficEnabled(true);
        aMapNaviView.getMap().showBuildings(false);
    }

    @Override
    protected void setListener() {
        rl_main.setOnClickListener(this);
        includeLayout.setOnClickListener(this);
        textView_back.setOnClickListener(this);
        aMapNaviView.setAMapNaviViewListener(this);
        imageView_navi.setOnClickListener(this);
        // The navigator is an app-wide instance, so this listener stays registered until finish or
        // onDestroy removes it.
        AMapNavi.getInstance(this).setAMapNaviListener(this);
        // Speech output is started here and stopped in finish.
        TTSPlayer.ttsPlayer.startSpeaking(); //准备播放的语音
    }

    /**
     * Applies the view options before any navigation starts, then starts positioning and route
     * planning.
     */
    @Override
    protected void initData() {
        // setting of amapnaviview
        AMapNaviViewOptions tempOptions = new AMapNaviViewOptions();
        tempOptions.setNaviNight(true);
        tempOptions.setTrafficLayerEnabled(true);
        tempOptions.setTrafficLine(true);
        tempOptions.setReCalculateRouteForTrafficJam(true);
        tempOptions.setReCalculateRouteForYaw(true);
        // Hides the SDK's own built-in layout; the activity's own text fields and icon show the
        // guidance instead.
        tempOptions.setLayoutVisible(false);
        tempOptions.setCameraInfoUpdateEnabled(true);
        tempOptions.setCompassEnabled(true);
        tempOptions.setMonitorCameraEnabled(true);
        tempOptions.setRouteListButtonShow(true);
        tempOptions.setSettingMenuEnabled(true);
        tempOptions.setTrafficBarEnabled(true);
        // Automatic zoom is turned off, so the camera keeps the level fitZoom sets until a zoom
        // command changes it.
        tempOptions.setAutoChangeZoom(false);
        aMapNaviView.setViewOptions(tempOptions);
        startGps();
        caculateRoute();
    }

    public void startGps() {
        // This is tried again a second later until startGPS returns true, showing a toast on each
        // attempt. The success toast is shown once, after the first true result.
        if (!isGetGps) {
            ToastUtil.showShort(NavigationActivity.this, "启动导航定位中...");
            // On failure the retry is queued after 1000 ms; on success it is queued at 0 ms, so
            // the next run goes to the else branch and shows the success toast.
            isGetGps = AMapNavi.getInstance(NavigationActivity.this).startGPS(1000L, 0);
            rl_main.postDelayed(gpsRetry, isGetGps ? 0 : 1000); // 一次定位无效，稍后再试，保证GPS成功激活
        } else {
            ToastUtil.showShort(NavigationActivity.this, "启动导航定位成功！");
        }
    }

    /**
     * Builds the one-point start and end lists from the shared ConsUtil points and asks for a
     * drive route. The dialog is shown and then dismissed within this same call; the route result
     * itself arrives later through onCalculateRouteSuccess or onCalculateRouteFailure.
     */
    public void caculateRoute() {
        showProgressDialog();
        // ConsUtil.currentLatLonPoint is the same object that updateView keeps moving during GPS
        // navigation, so a later re-plan through this method starts from the latest fix.
        mNaviStart = ConsUtil.currentLatLonPoint;
        mNaviEnd = ConsUtil.destinationLatLonPoint;
        mStartPoints.clear();
        mEndPoints.clear();
        mStartPoints.add(mNaviStart);
        mEndPoints.add(mNaviEnd);
        calculateDriveRoute();
        dissmissProgressDialog();
    }

    /**
     * Reuses one dialog instance for the activity's lifetime and only refreshes its settings
     * before showing it.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        // Cancelable, so the user can dismiss it with back while planning is still in progress.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("正在规划路线...");
        mProgressDialog.show();
    }

    private void dissmissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A false return only raises a toast; nothing retries here, unlike the failure callback.
     */
    private void calculateDriveRoute() {
        boolean isSuccess = AMapNavi.getInstance(this).calculateDriveRoute(mStartPoints,
                mEndPoints, null, ConsUtil.DriveStrategy);
        if (!isSuccess) {
            ToastUtil.showShort(NavigationActivity.this, "路线计算失败,检查参数情况");
        }
    }

    // 启动模拟导航或实时导航
    private void startNavi() {
        // Guards against starting navigation without a planned path, for example after
        // onCalculateRouteFailure has cleared the flag.
        if (mIsCalculateRouteSuccess) {
            // The stored emulate preference picks the emulator mode, run at emulatorNaviSpeed;
            // otherwise real GPS navigation is used.
            if (SharedPreferencesUtil.getInstance(this).getIsEmulateNav()) {
                AMapNavi.getInstance(this).setEmulatorNaviSpeed(emulatorNaviSpeed);
                AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
            } else {
                AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
            }
        }
    }

    /**
     * Either argument may be null: onLocationChange passes only a location and onNaviInfoUpdate
     * only a NaviInfo. With a NaviInfo it rebuilds the road name, next-step distance and action,
     * remaining distance, remaining time and turn icon. The speed field is rebuilt on every call.
     * In each styled string the numeric part gets the number typeface at 1.5x size, and the unit
     * gets the char typeface in currentColor.
     */
    private void updateView(NaviInfo naviInfo, AMapNaviLocation aMapNaviLocation) {
        if (ConsUtil.IsFullLight) {
            currentColor = FullLightColor;
        } else currentColor = HalfLightColor;
        if (naviInfo != null) {
            SpannableString spannableString = new SpannableString(naviInfo.getCurrentRoadName());
            textView_current_roadName.setText(spannableString);
            textView_current_roadName.setTextColor(currentColor);
            int curStepRetainDistance = naviInfo.getCurStepRetainDistance();
            SpannableString spannableString1;
            // Below one kilometre the distance is shown in metres, e.g. 350 gives "350m" followed
            // by the action text; from 1000 up it switches to whole kilometres.
            if (curStepRetainDistance < 1000) {
                String strDistance = curStepRetainDistance + "";
                stringsize = strDistance.length();
                // naviInfo.m_Icon is used directly as an index into ConsUtil.strActions, so each
                // icon value the SDK reports must lie inside that array.
                spannableString1 = new SpannableString(strDistance + "m" + ConsUtil.strActions[naviInfo.m_Icon]);
                spannableString1.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new RelativeSizeSpan(1.5f), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // Only one character is styled as the unit here, which is the "m"; the action text
                // after it stays unstyled.
                spannableString1.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), stringsize, stringsize + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new ForegroundColorSpan(currentColor), stringsize, stringsize + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // Integer division truncates, e.g. 2500 m gives "2" and then "2km", with the
                // two-character span covering "km".
                String strDistance = curStepRetainDistance / 1000 + "";
                stringsize = strDistance.length();
                spannableString1 = new SpannableString(strDistance + "km" + ConsUtil.strActions[naviInfo.m_Icon]);
                spannableString1.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new RelativeSizeSpan(1.5f), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), stringsize, stringsize + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new ForegroundColorSpan(currentColor), stringsize, stringsize + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView_next_distance.setTextColor(currentColor);
            textView_next_distance.setText(spannableString1);
            String strRemainDis;
            // Kilometres are truncated and padded to three digits, e.g. 5432 m gives 5 and then
            // "005km", and 45678 m gives "045km".
            int PathRetainDistance = naviInfo.getPathRetainDistance() / 1000;
            if (PathRetainDistance < 10) {
                strRemainDis = "00" + PathRetainDistance;
            } else if (PathRetainDistance < 100) {
                strRemainDis = "0" + PathRetainDistance;
            } else {
                strRemainDis = "" + PathRetainDistance;
            }
            stringsize = strRemainDis.length();
            SpannableString spannableString2 = new SpannableString(strRemainDis + "km");
            spannableString2.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(new RelativeSizeSpan(1.5f), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), stringsize, stringsize + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString2.setSpan(new ForegroundColorSpan(currentColor), stringsize, stringsize + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView_des_distance.setText(spannableString2);
            currentPostion.setLatitude(naviInfo.getCoord().getLatitude());
            currentPostion.setLongitude(naviInfo.getCoord().getLongitude());
            // Adding 59 seconds before dividing rounds any partial minute up, e.g. 3725 s becomes
            // 3784, so hour = 1 and min = (3784 - 3600) / 60 = 3, shown as "01h03m".
            int time = 59 + naviInfo.getPathRetainTime();
            int hour = time / 3600;
            int min = (time - hour * 3600) / 60;
            String strHour, strMin;
            if (hour < 10) strHour = "0" + hour;
            else strHour = "" + hour;
            if (min < 10) strMin = "0" + min;
            else strMin = "" + min;
            SpannableString spannableString3 = new SpannableString(strHour + "h" + strMin + "m");
            // The offsets follow the layout hours, "h", minutes, "m": the hour digits, then one
            // unit character, then the minute digits, then one more unit character.
            spannableString3.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, strHour.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new RelativeSizeSpan(1.5f), 0, strHour.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), strHour.length(), strHour.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ForegroundColorSpan(currentColor), strHour.length(), strHour.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), strHour.length() + 1, strHour.length() + strMin.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new RelativeSizeSpan(1.5f), strHour.length() + 1, strHour.length() + strMin.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), strHour.length() + strMin.length() + 1, strHour.length() + strMin.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ForegroundColorSpan(currentColor), strHour.length() + strMin.length() + 1, strHour.length() + strMin.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView_time_remain.setText(spannableString3);
            // The turn icon is only refreshed when a NaviInfo arrives, not on location-only
            // updates.
            ChangeDrawable(naviInfo.m_Icon);
        }
        String strSpeed;
        // In emulated mode the shown speed is always the fixed emulator speed, padded to three
        // digits, e.g. 50 gives "050".
        if (SharedPreferencesUtil.getInstance(this).getIsEmulateNav()) {
            if (emulatorNaviSpeed < 10) {
                strSpeed = "00" + emulatorNaviSpeed;
            } else if (emulatorNaviSpeed < 100) {
                strSpeed = "0" + emulatorNaviSpeed;
            } else {
                strSpeed = emulatorNaviSpeed + "";
            }
        } else {
            float speed;
            // During GPS navigation a null location, as passed from onNaviInfoUpdate, makes the
            // speed read "000".
            if (aMapNaviLocation != null) {
                speed = aMapNaviLocation.getSpeed();
                // Writes the fix back into the shared ConsUtil point, which caculateRoute later
                // reads as the route start.
                ConsUtil.currentLatLonPoint.setLatitude(aMapNaviLocation.getCoord().getLatitude());
                ConsUtil.currentLatLonPoint.setLongitude(aMapNaviLocation.getCoord().getLongitude());
            } else {
                speed = 0;
            }
            // Rounds to the nearest whole number, e.g. 12.6 becomes 13 and is shown as "013".
            int speedint = (int) (0.5f + speed);
            if (speedint < 10) {
                strSpeed = "00" + speedint;
            } else if (speedint < 100) {
                strSpeed = "0" + speedint;
            } else {
                strSpeed = speedint + "";
            }
        }
        // The four-character span after the digits covers exactly "km/h".
        SpannableString spannableString = new SpannableString(strSpeed + "km/h");
        spannableString.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, strSpeed.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, strSpeed.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), strSpeed.length(), strSpeed.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(currentColor), strSpeed.length(), strSpeed.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView_speed.setText(spannableString);
    }

    /**
     * Maps the SDK's manoeuvre icon code to a drawable: white variants in full-light mode and blue
     * variants otherwise. Codes outside 0 to 23 keep the starting value, the white car icon, in
     * both modes.
     */
    private void ChangeDrawable(int icon) {
        int drawableId = R.drawable.ic_my_car_white;
        if (ConsUtil.IsFullLight) {
            switch (icon) {
                case 0: //直行
                    drawableId = R.drawable.ic_straight_white;
                    break;
                case 1: //开始点
                    drawableId = R.drawable.ic_my_car_white;
                    break;
                case 2: //左转
                    drawableId = R.drawable.ic_turn_left_white;
                    break;
                case 3: //右转
                    drawableId = R.drawable.ic_turn_right_white;
                    break;
                case 4: //左前方转向
                    drawableId = R.drawable.ic_left_front_drive_white;
                    break;
                case 5: //右前方转向
                    drawableId = R.drawable.ic_right_front_drive_white;
                    break;
                case 6: //左后方转向
                    drawableId = R.drawable.ic_left_rear_drive_white;
                    break;
                case 7: //右后方转向
                    drawableId = R.drawable.ic_right_rear_drive_white;
                    break;
                case 8: //掉头
                    drawableId = R.drawable.ic_turn_around_white;
                    break;
                case 9: //进入直行
                    drawableId = R.drawable.ic_straight_white;
                    break;
                case 10: //中途点
                    drawableId = R.drawable.ic_arrive_passing_point_white;
                    break;
                case 11: //进入环岛
                    drawableId = R.drawable.ic_arrive_roundabout_white;
                    break;
                case 12: //驶出环岛点
                    drawableId = R.drawable.ic_out_roundabout_white;
                    break;
                case 13: //服务区
                    drawableId = R.drawable.ic_service_area_white;
                    break;
                case 14: //收费站
                    drawableId = R.drawable.ic_tollgate_white;
                    break;
                case 15: //目的点
                    drawableId = R.drawable.ic_destination_white;
                    break;
                case 16: //进入隧道
                    drawableId = R.drawable.ic_tunnel_white;
                    break;
                case 17: //靠左行驶/道路出现分岔，保持在左侧的道路
                    drawableId = R.drawable.ic_keep_left_white;
                    break;
                case 18: //靠右行驶
                    drawableId = R.drawable.ic_keep_right_white;
                    break;
                case 19: //通过道路两侧
                    drawableId = R.drawable.ic_throught_sidewalk_white;
                    break;
                case 20: //通过人形天桥
                    drawableId = R.drawable.ic_through_overpass_white;
                    break;
                case 21: //通过地下通道
                    drawableId = R.drawable.ic_through_underpass_white;
                    break;
                case 22: //从广场通过
                    drawableId = R.drawable.ic_through_square_white;
                    break;
                case 23:
                    drawableId = R.drawable.ic_go_to_road_opposite_white;
                    break;
                // Unknown codes leave drawableId at its initial white car icon.
                default:
                    break;
            }
        } else {
            switch (icon) {
                case 0: //直行
                    drawableId = R.drawable.ic_straight_blue;
                    break;
                case 1: //开始点
                    drawableId = R.drawable.ic_my_car_blue;
                    break;
                case 2: //左转
                    drawableId = R.drawable.ic_turn_left_blue;
                    break;
                case 3: //右转
                    drawableId = R.drawable.ic_turn_right_blue;
                    break;
                case 4: //左前方转向
                    drawableId = R.drawable.ic_left_front_drive_blue;
                    break;
                case 5: //右前方转向
                    drawableId = R.drawable.ic_right_front_drive_blue;
                    break;
                case 6: //左后方转向
                    drawableId = R.drawable.ic_left_rear_drive_blue;
                    break;
                case 7: //右后方转向
                    drawableId = R.drawable.ic_right_rear_drive_blue;
                    break;
                case 8: //掉头
                    drawableId = R.drawable.ic_turn_around_blue;
                    break;
                case 9: //进入直行
                    drawableId = R.drawable.ic_straight_blue;
                    break;
                case 10: //中途点
                    drawableId = R.drawable.ic_arrive_passing_point_blue;
                    break;
                case 11: //进入环岛
                    drawableId = R.drawable.ic_arrive_roundabout_blue;
                    break;
                case 12: //驶出环岛点
                    drawableId = R.drawable.ic_out_roundabout_blue;
                    break;
                case 13: //服务区
                    drawableId = R.drawable.ic_service_area_blue;
                    break;
                case 14: //收费站
                    drawableId = R.drawable.ic_tollgate_blue;
                    break;
                case 15: //目的点
                    drawableId = R.drawable.ic_destination_blue;
                    break;
                case 16: //进入隧道
                    drawableId = R.drawable.ic_tunnel_blue;
                    break;
                case 17: //靠左行驶/道路出现分岔，保持在左侧的道路
                    drawableId = R.drawable.ic_keep_left_blue;
                    break;
                case 18: //靠右行驶
                    drawableId = R.drawable.ic_keep_right_blue;
                    break;
                case 19: //通过道路两侧
                    drawableId = R.drawable.ic_throught_sidewalk_blue;
                    break;
                case 20: //通过人形天桥
                    drawableId = R.drawable.ic_through_overpass_blue;
                    break;
                case 21: //通过地下通道
                    drawableId = R.drawable.ic_through_underpass_blue;
                    break;
                case 22: //从广场通过
                    drawableId = R.drawable.ic_through_square_blue;
                    break;
                case 23:
                    drawableId = R.drawable.ic_go_to_road_opposite_blue;
                    break;
                default:
                    break;
            }
        }
        // This is called from updateView inside a navigation callback, so the view is set there.
        imageView_guide.setImageResource(drawableId);
    }

    /**
     * Asynchronous: the bitmap is delivered later to onMapScreenShot(Bitmap), since this activity
     * is the listener passed in.
     */
    private void screenShot() {
        aMapNaviView.getMap().getMapScreenShot(this);
    }

    /**
     * The map view keeps its own state in the same Bundle, which initView(Bundle) hands back to
     * it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapNaviView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This flips the view only when it disagrees with the preference. For example, with mScale
        // = 1 (not mirrored) and HUD mode stored as true, both sides of == are true, so onRotate
        // mirrors it; if mScale = -1 and HUD is true, false == true fails and nothing changes.
        if ((mScale == 1f) == SharedPreferencesUtil.getInstance(this).getIsHudMode()) {
            onRotate();
        }
        // Records this screen as the current one in shared state that other code reads.
        ConsUtil.WHICH_ACTIVITY = ConsUtil.NavigationActivity;
        aMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle calls are forwarded to the map view, which does not follow the activity by
        // itself.
        aMapNaviView.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy without finish (rotation, reclaim) also ends the GPS retries and the
        // screenshot loop and lets go of the navigator; the map view is destroyed.
        rl_main.removeCallbacks(gpsRetry);
        isNeedScreenShot = false;
        AMapNavi.getInstance(this).removeAMapNaviListener(this);
        aMapNaviView.onDestroy();
    }

    /**
     * Tears down in order: the interrupt wakes the screenshot thread from its sleep, and the
     * cleared flag ends its loop. Pending GPS retries are dropped before navigation, GPS and
     * speech are stopped and the listener is removed.
     */
    @Override
    public void finish() {
        if (cutscrThread != null) {
            cutscrThread.interrupt();
        }
        isNeedScreenShot = false;
        rl_main.removeCallbacks(gpsRetry);
        AMapNavi.getInstance(this).stopNavi();
        AMapNavi.getInstance(this).stopGPS();
        TTSPlayer.ttsPlayer.stopSpeaking(); //停止播放的语音
        AMapNavi.getInstance(this).removeAMapNaviListener(this);
        super.finish();
    }

    /**
     * rl_main toggles the mirror, the back text closes the screen, and the banner opens messages;
     * any other registered view, such as imageView_navi, falls through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main:
                onRotate();
                break;
            case R.id.textView_back:
                finish();
                break;
            case R.id.include_msg_come:
                turnToMsg();
                break;
            default:
                break;
        }
    }

    /**
     * Negating the scale alternates between 1 and -1, so two calls restore the normal view. The
     * preference written afterwards is what onResume compares against.
     */
    private void onRotate() {
        mScale = -mScale;
        rl_main.setScaleY(mScale);
        rl_main.requestLayout();
        if (mScale == 1f) {
            SharedPreferencesUtil.getInstance(this).putIsHudMode(false);
        } else {
            SharedPreferencesUtil.getInstance(this).putIsHudMode(true);
        }
    }

    @Override
    public void onArriveDestination() {
        TTSPlayer.ttsPlayer.playText("到达目的地");
    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
    }

    /**
     * The failure is spoken and shown, with its error code, in the next-distance field, and then
     * planning starts again from the current ConsUtil points. This repeats for as long as planning
     * keeps failing.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {
        TTSPlayer.ttsPlayer.playText("路径计算出错，重新规划");
        mIsCalculateRouteSuccess = false;
        ToastUtil.showShort(NavigationActivity.this, "路径规划出错" + errorCode);
        dissmissProgressDialog();
        textView_next_distance.setText("路径规划出错" + errorCode + "，重新规划");
        caculateRoute(); //再次规划过
    }

    /**
     * The path must be read from the navigator before startNavi, since initNaviView needs its
     * total length and time for the placeholder display.
     */
    @Override
    public void onCalculateRouteSuccess() {
        dissmissProgressDialog();
        mIsCalculateRouteSuccess = true;
        AMapNaviPath naviPath = AMapNavi.getInstance(this).getNaviPath();
        initNaviView(naviPath);
        startNavi();
    }

    /**
     * Fills the fields before the first navigation update arrives: a road placeholder, "0m" with a
     * straight-ahead action, total distance and time prefixed with "-", and a zero speed. Unlike
     * updateView, the values here are not zero-padded.
     */
    private void initNaviView(AMapNaviPath naviPath) {
        SpannableString spannableString = new SpannableString("无名道路");
        textView_current_roadName.setText(spannableString);
        textView_current_roadName.setTextColor(currentColor);

        String strDistance = "0";
        stringsize = strDistance.length();
        SpannableString spannableString1 = new SpannableString(strDistance + "m直行");
        spannableString1.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new RelativeSizeSpan(1.5f), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), stringsize, stringsize + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new ForegroundColorSpan(currentColor), stringsize, stringsize + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView_next_distance.setTextColor(currentColor);
        textView_next_distance.setText(spannableString1);

        // Whole kilometres of the full route with a leading dash, e.g. 12345 m gives "-12km"; the
        // dash falls inside the number-styled span.
        String strRemainDis = "-" + naviPath.getAllLength() / 1000;
        stringsize = strRemainDis.length();
        SpannableString spannableString2 = new SpannableString(strRemainDis + "km");
        spannableString2.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new RelativeSizeSpan(1.5f), 0, stringsize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), stringsize, stringsize + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new ForegroundColorSpan(currentColor), stringsize, stringsize + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView_des_distance.setText(spannableString2);

        // Rounded up to the minute the same way as in updateView, e.g. 3700 s becomes 3759, so
        // hour = 1 and min = 2, shown as "-1h2m".
        int time = 59 + naviPath.getAllTime();
        int hour = time / 3600;
        int min = (time - hour * 3600) / 60;
        String strHour = "-" + hour;
        String strMin = "" + min;
        SpannableString spannableString3 = new SpannableString(strHour + "h" + strMin + "m");
        spannableString3.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, strHour.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new RelativeSizeSpan(1.5f), 0, strHour.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), strHour.length(), strHour.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ForegroundColorSpan(currentColor), strHour.length(), strHour.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), strHour.length() + 1, strHour.length() + strMin.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new RelativeSizeSpan(1.5f), strHour.length() + 1, strHour.length() + strMin.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), strHour.length() + strMin.length() + 1, strHour.length() + strMin.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ForegroundColorSpan(currentColor), strHour.length() + strMin.length() + 1, strHour.length() + strMin.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView_time_remain.setText(spannableString3);

        String strSpeed = "0";
        SpannableString sp = new SpannableString(strSpeed + "km/h");
        sp.setSpan(FontsUtil.getInstance(this).getMyNumTypefaceSpan(), 0, strSpeed.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(1.5f), 0, strSpeed.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(FontsUtil.getInstance(this).getMyCharTypefaceSpan(), strSpeed.length(), strSpeed.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(currentColor), strSpeed.length(), strSpeed.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView_speed.setText(sp);

    }

    @Override
    public void onEndEmulatorNavi() {
        TTSPlayer.ttsPlayer.playText("导航结束");
    }

    /**
     * Each guidance text from the navigator is read aloud as it arrives, whatever its type.
     */
    @Override
    public void onGetNavigationText(int type, String text) {
        TTSPlayer.ttsPlayer.playText(text);
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // 只刷新速度和当前位置
        updateView(null, location);
        // Debug-only logging of the map's zoom range and current zoom, here and in
        // onNaviInfoUpdate.
        if (ConsUtil.IsDebug)
            Log.e("onLocationChange", "max:" + aMapNaviView.getMap().getMaxZoomLevel() + " min:" + aMapNaviView.getMap().getMinZoomLevel()
                    + " current" + aMapNaviView.getMap().getCameraPosition().zoom);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo navinfo) {
        // With a null location in GPS mode, this call also resets the shown speed to "000".
        updateView(navinfo, null);
        if (ConsUtil.IsDebug)
            Log.e("onNaviInfoUpdate", "max:" + aMapNaviView.getMap().getMaxZoomLevel() + " min:" + aMapNaviView.getMap().getMinZoomLevel()
                    + " current" + aMapNaviView.getMap().getCameraPosition().zoom);
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeIds) {
        //多路径
    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    /**
     * Re-plans for traffic with the fastest-time strategy rather than ConsUtil.DriveStrategy. The
     * dialog stays up until a route callback dismisses it.
     */
    @Override
    public void onReCalculateRouteForTrafficJam() {
        TTSPlayer.ttsPlayer.playText("前方路线拥堵，路线重新规划");
        showProgressDialog();
        AMapNavi.getInstance(this).reCalculateRoute(AMapNavi.DrivingFastestTime);
    }

    /**
     * A yaw re-plan reuses the configured ConsUtil.DriveStrategy from the current position known
     * to the navigator.
     */
    @Override
    public void onReCalculateRouteForYaw() {
        TTSPlayer.ttsPlayer.playText("您已偏航，路线重新规划");
        showProgressDialog();
        AMapNavi.getInstance(this).reCalculateRoute(ConsUtil.DriveStrategy);
    }

    /**
     * Starts the screenshot loop and sets the fixed zoom. Each call creates a new thread, and all
     * of them share the one isNeedScreenShot flag.
     */
    @Override
    public void onStartNavi(int type) {
        isNeedScreenShot = true;
        cutscrThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop checks the flag once per pass; clearing it in finish or onDestroy ends
                // the thread after at most one more screenshot request.
                while (isNeedScreenShot) {
                    try {
                        screenShot();
                        // Roughly two screenshot requests per second; an interrupt during the
                        // sleep is only logged, and the loop goes on if the flag is still set.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        cutscrThread.start();
        fitZoom();
    }

    /**
     * Zoom level 16 is applied at navigation start and in resumeNavi; with auto zoom off it stays
     * until a zoom command changes it.
     */
    private void fitZoom() {
        if (aMapNaviView != null) {
            aMapNaviView.getMap().moveCamera(CameraUpdateFactory.zoomTo(16f));
        }
    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLockMap(boolean isLock) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onNaviCancel() {

    }

    /**
     * Returning false leaves back handling to the SDK's default behaviour.
     */
    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int mapMode) {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    /**
     * The previous bitmap is recycled only after the image view has been given the new one, so the
     * view never draws a recycled bitmap. The processed copy returned by ImageUtils becomes the
     * one tracked for the next swap.
     */
    @Override
    public void onMapScreenShot(Bitmap mapBitmap) {
        Bitmap bitmap = ImageUtils.processMapBitmap(mapBitmap);
        imageView_navi.setImageBitmap(bitmap);
        if (oldBitmap != null)
            oldBitmap.recycle();
        oldBitmap = bitmap;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
    }

    /**
     * Zooms the navigation camera in one level and confirms it with a toast; zoomoutGlobalRoad
     * below does the reverse.
     */
    @Override
    public void zoominGlobalRoad() {
        super.zoominGlobalRoad();
        if (aMapNaviView != null) {
            aMapNaviView.getMap().moveCamera(CameraUpdateFactory.zoomIn());
            ToastUtil.showShort(NavigationActivity.this, "放大");
        }
    }

    @Override
    public void zoomoutGlobalRoad() {
        super.zoomoutGlobalRoad();
        if (aMapNaviView != null) {
            aMapNaviView.getMap().moveCamera(CameraUpdateFactory.zoomOut());
            ToastUtil.showShort(NavigationActivity.this, "缩小");
        }
    }

    /**
     * Switches the navigation view to the whole-route overview; resumeNavi returns it to the
     * locked, car-following view.
     */
    @Override
    public void showGlobalRoad() {
        super.showGlobalRoad();
        aMapNaviView.displayOverview();
    }

    /**
     * Returning to lock mode is followed by fitZoom, so the camera goes back to level 16.
     */
    @Override
    public void resumeNavi() {
        super.resumeNavi();
        aMapNaviView.recoverLockMode();
        fitZoom();
    }

    /**
     * Opens messages the same way a tap on the banner does.
     */
    @Override
    public void showMessage() {
        turnToMsg();
    }

    /**
     * The banner is hidden first, so it is not still showing when the user comes back from the
     * message screen.
     */
    private void turnToMsg() {
        hideMsgCome();
        startActivity(new Intent(this, MessageShowActivity.class));
    }

    private void showMsgCome() {
        includeLayout.setVisibility(View.VISIBLE);
    }

    private void hideMsgCome() {
        includeLayout.setVisibility(View.GONE);
    }

    /**
     * The base class handles the SMS first; here only the banner is shown, and opening it is left
     * to a tap or showMessage.
     */
    @Override
    public void onReceivedSMS(SmsInfo smsInfo) {
        super.onReceivedSMS(smsInfo);
        showMsgCome();
    }
}
