/*
 * Stores app settings in the private SharedPreferences file named by sh_data_name, behind one
 * lazily created shared instance. getInstance must run before anything else, because it opens the
 * preferences and the single Editor that every other method uses. Each setter writes one key
 * through that Editor and calls commit(). Each getter reads the same key, with a fixed default for
 * when nothing has been saved. The settings are flags, counters, a first-launch marker kept as a
 * string, and a cached city name.
 */
package com.ralsaza.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences保存本地文件工具类 <br>
 */
public class SharedPreferencesUtil
{

    /**
     * Volatile so that the unlocked null check in getInstance sees an instance published by
     * another thread.
     */
    private static volatile SharedPreferencesUtil uniqueInstance; // 唯一实例
    /**
     * Set once, from the Context of the first getInstance call; Contexts passed on later calls are
     * ignored.
     */
    private static SharedPreferences saveInfo; // SharedPreferences对象
    /**
     * One Editor is shared by all setters, so each commit() writes every change pending on it, not
     * only the caller's key.
     */
    private static SharedPreferences.Editor saveEditor; // 用于保存数据的Editor
    private static final String sh_data_name = "user_data"; // 自定义本地文件名

    /**
     * These are the preference keys; renaming one leaves values saved under the old key unread.
     */
    private String isFirstLogin = "isFirstLogin";
    private String cacheCurrentCity = "cacheCurrentCity";
    private String isHudMode = "isHudMode";
    private String isNeedPre = "isNeedPre";
    private String isEmulateNav = "isEmulateNav";
    private String isPlayHint = "isPlayHint";
    private String awakeInt = "awakeInt";
    private String commandInt = "commandInt";
    private String navcommandInt ="navcommandInt";
    private String closeBackgroundCtrl = "closeBackgroundCtrl";
    private String closeMsgModule = "closeMsgModule";
    private String closePhoneModule = "closePhoneModule";
    private String closeMusicModule = "closeMusicModule";




    private SharedPreferencesUtil()
    {
    }

    /**
     * Checks for null outside the class lock and again inside it, so a thread that waited on the
     * lock does not build a second instance.
     */
    public static SharedPreferencesUtil getInstance(Context context)
    {
        if (uniqueInstance == null)
        {
            synchronized (SharedPreferencesUtil.class)
            {
                if (uniqueInstance == null)
                {
                    uniqueInstance = new SharedPreferencesUtil();
                    saveInfo = context.getSharedPreferences(sh_data_name, Context.MODE_PRIVATE);
                    saveEditor = saveInfo.edit();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * 设置是否为第一次启动
     */
    public boolean putIsFirstLogin(String isfirst)
    {
        saveEditor.putString(isFirstLogin, isfirst);
        // commit() writes synchronously on the calling thread and returns false if the write
        // failed.
        return saveEditor.commit();
    }

    /**
     * 获取是否第一次启动;
     */
    public String getIsFirstLogin()
    {
        // Null means no value has been stored yet.
        return saveInfo.getString(isFirstLogin, null);
    }

    /**
     * 设置是否为hud模式
     */
    public boolean putIsHudMode(boolean isHud)
    {
        saveEditor.putBoolean(isHudMode, isHud);
        return saveEditor.commit();
    }


    /**
     * 获取当前是否为hud模式
     */
    public boolean getIsHudMode()
    {
        return saveInfo.getBoolean(isHudMode, false);
    }



    /**
     * 设置是否为通过前置进行语音唤醒
     */
    public boolean putIsNeedPre(boolean ispre)
    {
        saveEditor.putBoolean(isNeedPre, ispre);
        return saveEditor.commit();
    }


    /**
     * 获取唤醒方式是否为前置
     */
    public boolean getIsNeedPre()
    {
        // Defaults to true when never stored, unlike most flags here.
        return saveInfo.getBoolean(isNeedPre, true);
    }





    /**
     * 设置是否进行模拟导航
     */
    public boolean putIsEmulateNav(boolean isemulate)
    {
        saveEditor.putBoolean(isEmulateNav, isemulate);
        return saveEditor.commit();
    }


    /**
     * 获取是否模拟导航
     */
    public boolean getIsEmulateNav()
    {
        return saveInfo.getBoolean(isEmulateNav, false);
    }

    /**
     * 设置是否有语音播报
     */
    public boolean putIsPlayHint(boolean isplay)
    {
        saveEditor.putBoolean(isPlayHint, isplay);
        return saveEditor.commit();
    }


    /**
     * 获取是否有语音播报
     */
    public boolean getIsPlayHint()
    {
        // Also true when never stored.
        return saveInfo.getBoolean(isPlayHint, true);
    }


    /**
     * 设置第几次机器人唤醒
     */
    public boolean putAwakeInt(int awakeint)
    {
        saveEditor.putInt(awakeInt, awakeint);
        return saveEditor.commit();
    }


    /**
     * 获取是robot的唤醒次数
     */
    public int getAwakeInt()
    {
        // Reads 0 until a count is stored.
        return saveInfo.getInt(awakeInt, 0);
    }

    /**
     * 设置第几次录音指令
     */
    public boolean putCommandInt(int commandint)
    {
        saveEditor.putInt(commandInt, commandint);
        return saveEditor.commit();
    }


    /**
     * 获取是robot的录音指令次数
     */
    public int getCommandInt()
    {
        // When unset, this count reads 60 rather than 0.
        return saveInfo.getInt(commandInt, 60);
    }


    /**
     * 设置开始导航时候第几次录音指令
     */
    public boolean putNavCommandInt(int navcommandint)
    {
        saveEditor.putInt(navcommandInt, navcommandint);
        return saveEditor.commit();
    }


    /**
     * 获取是robot的导航时候录音指令次数
     */
    public int getNavCommandInt()
    {
        // When unset, this count reads 80.
        return saveInfo.getInt(navcommandInt, 80);
    }


    /**
     * 设置是否关闭后台控制
     */
    public boolean putCloseBackgroundCtrl(boolean isClose)
    {
        saveEditor.putBoolean(closeBackgroundCtrl, isClose);
        return saveEditor.commit();
    }


    /**
     * 获取是否关闭后台控制
     */
    public boolean getCloseBackgroundCtrl()
    {
        return saveInfo.getBoolean(closeBackgroundCtrl, false);
    }

    /**
     * 存储当前城市
     */
    public boolean putCurrentCity(String currentCity)
    {
        saveEditor.putString(cacheCurrentCity, currentCity);
        return saveEditor.commit();
    }


    /**
     * 获取当前城市
     */
    public String getCurrentCity()
    {
        // Returns an empty string, not null, when no city has been stored.
        return saveInfo.getString(cacheCurrentCity, "");
    }


    /**
     * 设置是否关闭消息模块
     */
    public boolean putCloseMsgModule(boolean isClose)
    {
        saveEditor.putBoolean(closeMsgModule, isClose);
        return saveEditor.commit();
    }


    /**
     * 获取是否关闭消息模块
     */
    public boolean getCloseMsgModule()
    {
        // The three module flags read false until a setter stores true.
        return saveInfo.getBoolean(closeMsgModule, false);
    }

    /**
     * 设置是否关闭电话模块
     */
    public boolean putClosePhoneModule(boolean isClose)
    {
        saveEditor.putBoolean(closePhoneModule, isClose);
        return saveEditor.commit();
    }


    /**
     * 获取是否关闭电话模块
     */
    public boolean getClosePhoneModule()
    {
        return saveInfo.getBoolean(closePhoneModule, false);
    }


    /**
     * 设置是否关闭音乐模块
     */
    public boolean putCloseMusicModule(boolean isClose)
    {
        saveEditor.putBoolean(closeMusicModule, isClose);
        return saveEditor.commit();
    }


    /**
     * 获取是否关闭音乐模块
     */
    public boolean getCloseMusicModule()
    {
        return saveInfo.getBoolean(closeMusicModule, false);
    }





}
