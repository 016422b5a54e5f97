/*
 * Drives the app's messaging and calling screens end to end under Robolectric. Host starts the
 * app, follows one activity into the next and speaks phrases; results are read back from views,
 * toasts, the text-to-speech shadow and the SMS and telecom shadows. Messages and contacts are
 * written into the host's content stores before or during a test, and Host.idle or tap runs queued
 * main-thread work before each check. Results between activities are passed by hand with
 * receiveResult, since each screen is built on its own and Robolectric does not route them.
 */
package com.ralsaza.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.VoiceWakeuper;
import com.ralsaza.R;
import com.ralsaza.activity.MainActivity;
import com.ralsaza.activity.MessageSendActivity;
import com.ralsaza.activity.MessageShowActivity;
import com.ralsaza.activity.SearchMsgPhoneActivity;
import com.ralsaza.activity.SearchPhoneActivity;
import com.ralsaza.bean.PersonBean;
import com.ralsaza.host.Host;
import com.ralsaza.host.Telephony;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Reading, replying, picking contacts, calling, SMS arrival and incoming calls. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    /**
     * The counters are static in Telephony.CallControl and would otherwise carry counts over from
     * earlier tests.
     */
    @Before
    public void resetCalls() {
        Telephony.CallControl.answered = 0;
        Telephony.CallControl.ended = 0;
    }

    /** Each SMS a moment after the one before, as they arrive. */
    private static void sms(String... addressBody) throws InterruptedException {
        // Arguments come in address and body pairs: sms("a", "x", "b", "y") inserts two inbox
        // rows, and an odd count fails on the missing body.
        for (int i = 0; i < addressBody.length; i += 2) {
            Host.addSms(addressBody[i], addressBody[i + 1]);
            Thread.sleep(5);
        }
    }

    private static void tap(Activity a, int id) {
        // Idling after the click lets the handlers the click posted run before the caller checks
        // anything.
        a.findViewById(id).performClick();
        Host.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertShown(Activity show, String address, String body) {
        assertEquals(address, text(show, R.id.lblMsgTitle));
        assertEquals(body, text(show, R.id.lblMsgContent));
    }

    private static List<String> spoken() {
        // Every utterance of the most recently created TextToSpeech, in order, so count can tell
        // how often a line was repeated.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getSpokenTextList();
    }

    private static MessageShowActivity openMessages(MainActivity home) {
        tap(home, R.id.ll_wechat);
        return Host.follow(home);
    }

    @Test
    public void messageScreenShowsNewestAndStepsOlderAndNewer() throws Exception {
        // The messages are inserted oldest first, so the screen opens on the last one.
        sms("10010", "最早", "10011", "中间", "10012", "最新");
        MainActivity home = Host.startApp().get();
        MessageShowActivity show = openMessages(home);
        assertShown(show, "10012", "最新");

        // imgNext steps to older messages. Past the oldest it only shows a toast, and one more tap
        // wraps round to the newest.
        tap(show, R.id.imgNext);
        assertShown(show, "10011", "中间");
        tap(show, R.id.imgNext);
        assertShown(show, "10010", "最早");
        tap(show, R.id.imgNext);
        assertEquals("没有找到对应的信息", ShadowToast.getTextOfLatestToast());
        tap(show, R.id.imgNext);
        assertShown(show, "10012", "最新");

        Host.say("小乐你好");
        Host.say("下一条");
        // Spoken commands move through the messages the same way as the buttons: one step older,
        // then one step back to the newest.
        assertShown(show, "10011", "中间");
        Host.say("上一条");
        assertShown(show, "10012", "最新");

        // a message arriving while it is shown replaces it
        sms("10013", "刚到");
        // idle delivers what the insert queued on the main thread before the screen is read.
        Host.idle();
        assertShown(show, "10013", "刚到");
        Host.say("播报");
        assertTrue(spoken().contains("刚到"));
    }

    @Test
    public void emptyInboxSaysSo() {
        MessageShowActivity show = openMessages(Host.startApp().get());
        // With no rows, the title is blank and the body shows the placeholder text.
        assertShown(show, "", "你没有短信息！");
    }

    @Test
    public void spokenReplyIsSentToTheSenderAndBothScreensClose() throws Exception {
        sms("10086", "今晚吃什么");
        MainActivity home = Host.startApp().get();
        Host.say("小乐你好");
        Host.say("短信");
        MessageShowActivity show = Host.follow(home);
        Host.say("回复");
        MessageSendActivity send = Host.follow(show);
        // The send screen is built from the intent that the message screen started, and its title
        // names the sender it answers.
        assertEquals("回复短信给 10086", text(send, R.id.lblMsgTitle));
        Host.say("吃火锅");
        assertEquals("吃火锅", text(send, R.id.lblMsgContent));
        Host.say("发送");

        // The SmsManager shadow keeps the parameters of the last text sent, which is how the
        // recipient and body are checked.
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("吃火锅", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // A direct send checks that the sent-status intent carries the recipient in its phone
        // extra.
        SmsUtil.sendMsg(send, "10010", "好的");
        assertEquals("10010", shadowOf(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent())
                .getSavedIntent().getStringExtra("phone"));
        assertTrue(send.isFinishing());
        // The reply screen's result is handed to the message screen by hand, and on receiving it
        // that screen closes too.
        shadowOf(show).receiveResult(send.getIntent(), shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        assertTrue(show.isFinishing());
    }

    @Test
    public void sendingNeedsRecipientAndTextAndPickerFindsContactsByPartOfName() {
        // Four of the five names contain the searched character, more than one page holds.
        String[][] contacts = {{"张三", "13800000001"}, {"李四", "13800000002"}, {"张三丰", "13800000003"},
                {"小张", "13800000004"}, {"张飞", "13800000005"}};
        for (String[] c : contacts) {
            Host.addContact(c[0], c[1]);
        }
        MessageShowActivity show = openMessages(Host.startApp().get());
        tap(show, R.id.lbl_reply);
        MessageSendActivity send = Host.follow(show);
        assertEquals("请选择联系人", text(send, R.id.lblMsgTitle));
        tap(send, R.id.lbl_send);
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        tap(send, R.id.lblMsgTitle);
        SearchMsgPhoneActivity picker = Host.follow(send);
        ((EditText) picker.findViewById(R.id.editText_destination)).setText("王");
        ListView list = picker.findViewById(R.id.listView_destination);
        // A search with no matches leaves the list empty and shows the empty view.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.emptyView).getVisibility());

        ((EditText) picker.findViewById(R.id.editText_destination)).setText("张");
        // Pages hold three names in insertion order: 张三, 张三丰 and 小张 first, with 张飞 alone on page
        // two. The previous arrow is hidden on the first page and the next arrow on the last.
        assertPage(list, "张三", "张三丰", "小张");
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.imageView_previous).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.imageView_next).getVisibility());
        tap(picker, R.id.imageView_next);
        assertPage(list, "张飞");
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.imageView_next).getVisibility());
        Host.say("小乐你好");
        Host.say("上一页");
        assertPage(list, "张三", "张三丰", "小张");
        // Picking the third entry of the current page returns 小张's number, 13800000004, as the
        // phone extra with RESULT_OK.
        Host.say("选择三");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("13800000004", shadowOf(picker).getResultIntent().getStringExtra("phone"));

        // The picker's result is passed to the send screen, which then shows the chosen number in
        // its title.
        shadowOf(send).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("发短信给 13800000004", text(send, R.id.lblMsgTitle));
        tap(send, R.id.lbl_send);
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        // With an empty body nothing reaches the SmsManager, so there are no last-sent parameters,
        // and the screen stays open.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertFalse(send.isFinishing());
    }

    @Test
    public void spokenNameOnThePickerListsContactsAndAPickReturnsTheNumber() {
        Host.addContact("周芷若", "13700000001");
        Host.addContact("赵敏", "13700000002");
        MessageShowActivity show = openMessages(Host.startApp().get());
        tap(show, R.id.lbl_reply);
        MessageSendActivity send = Host.follow(show);
        tap(send, R.id.lblMsgTitle);
        SearchMsgPhoneActivity picker = Host.follow(send);
        Host.say("小乐你好");
        // On the picker, a spoken name fills the search the way typing does.
        Host.say("周芷若");
        assertPage(picker.findViewById(R.id.listView_destination), "周芷若");
        Host.say("选择一");
        assertEquals("13700000001", shadowOf(picker).getResultIntent().getStringExtra("phone"));
    }

    private static void assertPage(ListView list, String... names) {
        // Checks only the visible page: the adapter count and the Name of each PersonBean, in
        // order.
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((PersonBean) list.getAdapter().getItem(i)).Name);
        }
    }

    @Test
    public void spokenNameFindsContactsAndAPickDials() {
        Host.addContact("王小明", "13900000001");
        Host.addContact("王小红", "13900000002");
        Host.addContact("刘小红", "13900000003");
        MainActivity home = Host.startApp().get();
        Host.say("小乐你好");
        Host.say("电话");
        SearchPhoneActivity search = Host.follow(home);
        Host.say("王小");
        ListView list = search.findViewById(R.id.listView_destination);
        // The spoken part of a name matches the two contacts that contain it and leaves out 刘小红.
        assertPage(list, "王小明", "王小红");

        // Position 1 is the second row, 王小红, so the call goes to that contact's number as an
        // ACTION_CALL tel: URI.
        shadowOf(list).performItemClick(1);
        Intent call = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    @Test
    public void newInboxRowShowsTheBannerAndItsTapOpensMessages() throws Exception {
        sms("10010", "旧的");
        MainActivity home = Host.startApp().get();
        View banner = home.findViewById(R.id.include_msg_come);
        // A row already present at start does not raise the banner; only a row inserted later
        // does.
        assertEquals(View.GONE, banner.getVisibility());

        sms("10086", "新的");
        Host.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        tap(home, R.id.include_msg_come);
        assertEquals(View.GONE, banner.getVisibility());
        // The tap is checked through the next started activity rather than by following it.
        assertEquals(MessageShowActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ringingLowersRingAndAnnouncesCallerUntilIdleAndVoiceAnswers() {
        Host.startApp();
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // Ring volume 5 is the value the app must lower to 0 while the phone rings and put back
        // afterwards.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        Host.idle();
        assertTrue(ConsUtil.IsRing);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("您有电话来自10086", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        int announced = count(spoken(), "您有电话来自10086");
        // Advancing the clock 3 s adds exactly one more announcement of the same caller.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(announced + 1, count(spoken(), "您有电话来自10086"));

        Host.say("小乐你好");
        Host.say("接电话");
        // Answering goes through the telecom shadow, is counted once, and must not draw the
        // not-understood prompt.
        assertEquals(1, Telephony.CallControl.answered);
        assertFalse("no not-understood hint", spoken().contains("没听懂，请再说一遍"));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertFalse(ConsUtil.IsRing);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        int after = count(spoken(), "您有电话来自10086");
        // Once the call is off-hook, 6 s of clock time bring no further announcement.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(after, count(spoken(), "您有电话来自10086"));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
        // Said while the second call rings; the telecom shadow counts the hang-up.
        Host.say("拒接");
        assertEquals(1, Telephony.CallControl.ended);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(ConsUtil.IsRing);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void aStoppedSmsServiceNoLongerWatchesCalls() {
        // The service is created and destroyed before any call, so a ringing state afterwards must
        // leave IsRing false.
        Robolectric.buildService(SmsService.class).create().destroy();
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertFalse(ConsUtil.IsRing);
    }

    @Test
    public void behindOtherAppsVolumeIsRestoredAndVoicePausedInFrontMaxedAndResumed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        // With the close-background setting on, starting the app raises music volume to the
        // maximum.
        SharedPreferencesUtil.getInstance(app).putCloseBackgroundCtrl(true);
        Host.startApp();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        inFront(app, false);
        // SmsService polls once a second on its own thread.
        for (long end = System.currentTimeMillis() + 5000; (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 4
                || VoiceWakeuper.hear("")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Going behind other apps also sets WHICH_ACTIVITY to 0.
        assertEquals(0, ConsUtil.WHICH_ACTIVITY);
        assertFalse("voice paused", VoiceWakeuper.hear(""));

        inFront(app, true);
        for (long end = System.currentTimeMillis() + 5000; (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max
                || !VoiceWakeuper.hear("")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue("voice resumed", VoiceWakeuper.hear(""));
    }

    private static void inFront(Application app, boolean front) {
        // The activity manager shadow then reports a single process, the app's own, with
        // foreground or background importance.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 0, null);
        process.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private static int count(List<String> list, String s) {
        int n = 0;
        for (String x : list) {
            // Counts exact matches only, so an announcement naming another number is not counted.
            n += x.equals(s) ? 1 : 0;
        }
        return n;
    }
}
