/*
 * Holds app-wide settings and constants: the storage folder, network and Wi-Fi settings, screen
 * identifiers, drive strategy, command codes for the device link, navigation action names, search
 * points, music-screen keys and playback state. Most fields are public static and not final, so
 * any class can change them and every reader sees the change. getP41Data builds a six-byte command
 * from the shared head bytes, which is the same header ImageData puts at the front of every image
 * packet. Shorts are written big-endian, the ByteBuffer default.
 */
package com.ralsaza.util;

import android.os.Environment;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;

import java.nio.ByteBuffer;

public class ConsUtil {

    /**
     * APP信息
     */
    public static String appdirname = "ralsaza";
    /**
     * Built once when the class loads, so changing appdirname afterwards does not change this
     * path.
     */
    public static String dir_appname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appdirname;

    /**
     * wifi信息
     */
    public static String WIFI_NAME = "RalsaZa";
    public static String PASSWORD = "12345678";

    /**
     * tcp连接 IP地址
     */
    public static String ip = "192.168.43.10";
    public static int port = 8080;

    public static long timestamp = 0L;
    public static int second = 60;

    public static boolean IsDebug = false;

    public static boolean IsFullLight = true;
    public static boolean IsNeedUnderstander = true;
    public static boolean IsRing = false;

    /*当前所在的界面*/
    public static int WHICH_ACTIVITY = 0;
    /**
     * WHICH_ACTIVITY starts at Background (0) and is meant to hold one of these ten distinct
     * values, 0 to 9.
     */
    public static final int Background = 0;
    public static final int MainActivity = 1;
    public static final int SearchDestinationActivity = 2;
    public static final int SearchPhoneActivity = 3;
    public static final int NavigationActivity = 4;
    public static final int ChoseStrategyActivity = 5;
    public static final int MessageShowActivity = 6;
    public static final int MessageSendActivity = 7;
    public static final int SearchMsgPhoneActivity = 8;
    public static final int MusicListActivity = 9;

    public static int DriveStrategy = AMapNavi.DrivingDefault;

    public static boolean IsNetConnected = true;

    /**
     * T2通信操作
     */
    public static final int SendImage = 1;
    /**
     * ReturnCheckData is SendImage plus one, which matches the reply-code rule stated below.
     */
    public static final int ReturnCheckData = 2;
    /**
     * Each reply code is its request code plus one, for example CheckScreenLight 17 and
     * ReturnCheckScreenLight 18. SendImage is the command byte that ImageData writes.
     */
    public static final int CheckScreenLight = 17;
    public static final int ReturnCheckScreenLight = 18;
    public static final int CheckSensorLight = 33;
    public static final int ReturnCheckSensorLight = 34;
    public static final int SetScreenLight = 49;
    public static final int SendToAwake = 65;
    public static final int ReceiveAwaked = 66;


    /**
     * 图片滤波
     */
    /*最大持续时间*/
    public static final int FILTER_DURATION = 60 * 1000;
    /*滤波图片大小最大值*/
    public static final int FILTER_SIZE = 1024 * 1024;

    /**
     * 本地版本
     */
    public static String VERSION = "1.0";

    /**
     * 导航动作描述
     */
    public static final String[] strActions = {"无",					//0
            "自车",					//1
            "左转",					//2
            "右转",					//3
            "左前方行驶",			//4
            "右前方行驶",			//5
            "左后方行驶",			//6
            "右后方行驶",			//7
            "左转掉头",				//8
            "直行",					//9
            "到达途经点",			//10
            "进入环岛",				//11
            "驶出环岛",				//12
            "到达服务区",			//13
            "到达收费站",			//14
            "到达目的地",			//15
            "进入隧道",				//16
            "靠左",					//17
            "靠右",					//18
            "通过人行横道",			//19
            "通过过街天桥",			//20
            "通过地下通道",			//21
            "通过广场",				//22
            "到道路斜对面"			//23
    };

    /*搜索当前位置和目的地*/
    public static NaviLatLng currentLatLonPoint = new NaviLatLng();
    /**
     * Both search points are single shared objects, created empty when the class loads, so a
     * change made in place is seen by every reader.
     */
    public static NaviLatLng destinationLatLonPoint = new NaviLatLng();

    /**
     * 搜索城市的编码
     */
    public static String currentCity = "010";

    /*音乐界面参数的传递*/
    public static final String DATA_LIST = "data_list";
    public static final String PLAY_MODE = "play_mode";
    public static final String PLAYING_SONG_POSITION_IN_LIST = "playing_song_position_in_list";
    public static final String PLAYING_MUSIC_ITEM = "playing_music_item";
    /*判断音乐是否正在播放*/
    public static final String PLAYING_STATE = "playing_state";
    /**
     * Starts at State.Stopped and by convention holds one of the State constants 0 to 3; nothing
     * here enforces that range.
     */
    public static int mState = State.Stopped;
    /* 播放的状态 */
    public static class State {
        public static final int Stopped = 0;

        public static final int Preparing = 1;

        public static final int Playing = 2;

        public static final int Paused = 3;
    }

    public static final String REQUEST_PLAY_ID = "request_play_id";
    public static final String CURRENT_PLAY_POSITION = "current_play_position";
    //给定listview里面的点击条目信息传递的key
    public static final String CLICK_ITEM_IN_LIST = "click_item_in_list";

    //发送指令
    public static byte[] getP41Data() {
        // Six bytes hold the head, the SendToAwake (0x41) command and a zero short, so head must be
        // three bytes or put overflows.
        ByteBuffer byteBuffer = ByteBuffer.allocate(6);
        byteBuffer.put(ConsUtil.head);
        byteBuffer.put((byte) SendToAwake);
        byteBuffer.putShort((short) 0);
        // The buffer is allocated at exactly six bytes and filled completely, so the returned
        // backing array has no unused trailing bytes; each call returns a new array.
        return byteBuffer.array();
    }

    //head
    public static byte[] head = HEX
            .decodeHex("AA5533".toCharArray());
}
