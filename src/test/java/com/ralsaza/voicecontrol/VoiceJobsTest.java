/*
 * Each test boots the app through Host.startApp and plays the user's part with Host.say, or with
 * SpeechRecognizer.hear followed by Host.idle. It then checks up to three results: what the
 * TextToSpeech shadow has spoken, which activity the home screen started next, and the prompt
 * shown in textView1. Any setting a test needs, such as the play-hint preference or the contacts,
 * is written before Host.startApp is called.
 */
package com.ralsaza.voicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.ralsaza.R;
import com.ralsaza.activity.MainActivity;
import com.ralsaza.activity.SearchDestinationActivity;
import com.ralsaza.host.Host;
import com.ralsaza.util.ConsUtil;
import com.ralsaza.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The voice loop (wake word, dictation, hints, goodbye), speech out and the lexicon
 * upload, from the app's start with the user speaking through Host.say.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    /**
     * These are the exact texts the app speaks or shows, and the assertions compare them whole, so
     * any change to the app's wording has to be copied here.
     */
    private static final String SERVICE_HINT = "我在，请说";
    private static final String NOT_UNDERSTOOD = "没听懂，请再说一遍";
    private static final String GOODBYE = "再见";
    private static final String WAKE_PROMPT = "请说\"小乐你好\"";

    /** What the synthesizer has spoken through Android's TextToSpeech. */
    private static List<String> spoken() {
        // No TextToSpeech has been created until the first speech, so a test that has heard
        // nothing yet gets an empty list instead of a null instance.
        if (ShadowTextToSpeech.getLastTextToSpeechInstance() == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
    }

    private static void assertOpensSearch(MainActivity home) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each check sees
        // only the activities started since the previous check.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchDestinationActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String prompt(MainActivity home) {
        return ((TextView) home.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void wakeWordSpeaksServiceHintThenDictationTakesCommands() {
        MainActivity home = Host.startApp().get();

        Host.say("导航");
        assertNull("before the wake word only the wake-up listens", shadowOf(home).getNextStartedActivity());
        // Nothing is spoken before the wake word either.
        assertTrue(spoken().isEmpty());

        Host.say("小乐你好");
        assertEquals(Arrays.asList(SERVICE_HINT), spoken());
        // The service hint has already finished by the time Host.say returns, so dictation is open
        // for the next command.
        assertTrue(TTSPlayer.ttsPlayer.isfinish);

        Host.say("导航");
        assertOpensSearch(home);
    }

    @Test
    public void unknownCommandOnHomeSpeaksNotUnderstoodAndKeepsListening() {
        MainActivity home = Host.startApp().get();
        Host.say("小乐你好");

        Host.say("打开空调");
        // The not-understood reply comes after the service hint, and dictation stays open, so the
        // next command needs no new wake word.
        assertEquals(Arrays.asList(SERVICE_HINT, NOT_UNDERSTOOD), spoken());
        assertNull(shadowOf(home).getNextStartedActivity());

        Host.say("导航");
        assertOpensSearch(home);
    }

    @Test
    public void aSentenceHandedOverInFragmentsIsOneCommand() {
        MainActivity home = Host.startApp().get();
        Host.say("小乐你好");

        // The recognizer hands "导航" over in two pieces. Host.idle runs the main looper, so the
        // joined sentence is matched once and opens the search screen without another spoken
        // reply.
        SpeechRecognizer.hear("导", "航");
        Host.idle();
        assertEquals(Arrays.asList(SERVICE_HINT), spoken());
        assertOpensSearch(home);
    }

    @Test
    public void goodbyeSpeaksAndGoesBackToWakeWord() {
        MainActivity home = Host.startApp().get();
        Host.say("小乐你好");

        Host.say("小乐再见");
        assertEquals(Arrays.asList(SERVICE_HINT, GOODBYE), spoken());
        // After the goodbye, the prompt goes back to asking for the wake word.
        assertEquals(WAKE_PROMPT, prompt(home));
        Host.say("导航");
        assertNull("after goodbye only the wake word is listened for", shadowOf(home).getNextStartedActivity());

        Host.say("小乐你好");
        Host.say("导航");
        assertOpensSearch(home);
    }

    @Test
    public void silentDictationWindowEndsInWakeWordListening() {
        MainActivity home = Host.startApp().get();
        Host.say("小乐你好");

        // The window's clock is the wall clock, which the host cannot run on: the last command
        // is set back past the window, then the silent dictation session times out (vad_bos).
        ConsUtil.timestamp -= (ConsUtil.second + 1) * 1000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(WAKE_PROMPT, prompt(home));
        Host.say("导航");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void playHintOffSpeaksNoHintAndListensAtOnce() {
        // The preference is written before Host.startApp, so the app reads it with hints turned
        // off from the start.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putIsPlayHint(false);
        MainActivity home = Host.startApp().get();

        Host.say("小乐你好");
        Host.say("打开空调");
        Host.say("导航");
        assertOpensSearch(home);
        Host.say("小乐再见");
        // With hints off, the app speaks no service hint, no not-understood reply and no goodbye.
        assertTrue(spoken().isEmpty());

        // Even without the goodbye being spoken, the loop still goes back to the wake word.
        assertEquals(WAKE_PROMPT, prompt(home));
        Host.say("导航");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void spokenTextPausesListeningUntilItEnds() {
        MainActivity home = Host.startApp().get();
        Host.say("小乐你好");

        TTSPlayer.ttsPlayer.playText("您有电话来自10086");
        // Right after playText, the speech has not finished; the looper has not run yet.
        assertFalse(TTSPlayer.ttsPlayer.isfinish);
        // Host.say runs the looper, so the speech finishes during this call, and the command heard
        // while it was speaking is dropped.
        Host.say("导航");
        assertNull("nothing listens while speaking", shadowOf(home).getNextStartedActivity());
        // Index 1 holds this text because index 0 is the service hint spoken at the wake word.
        assertEquals("您有电话来自10086", spoken().get(1));
        assertTrue(TTSPlayer.ttsPlayer.isfinish);

        Host.say("导航");
        assertOpensSearch(home);
    }

    @Test
    public void contactsAndUserWordsReachTheLexicon() throws Exception {
        // The contacts are added before the app starts, so they are in the lexicon upload made at
        // start.
        Host.addContact("张三", "13800000001");
        Host.addContact("李四", "13800000002");
        Host.startApp();

        // The path is resolved against the JVM's working directory, so this test expects to run
        // from the module root.
        String userWords = new String(Files.readAllBytes(Paths.get("src/main/assets/userwords.txt")),
                StandardCharsets.UTF_8);
        List<String> uploads = new ArrayList<>();
        // Each lexicon upload is read back as one log message under the tag SpeechRecognizer.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechRecognizer")) {
            uploads.add(item.msg);
        }
        // The contact names are expected in the order they were added, one per line.
        assertTrue(uploads.toString(), uploads.contains("updateLexicon contact: 张三\n李四"));
        assertTrue(uploads.contains("updateLexicon userword: " + userWords));
        // Every command the other tests speak must appear in quotes in the user-word file.
        for (String command : new String[] {"小乐你好", "小乐再见", "导航", "短信", "选择一", "播报"}) {
            assertTrue(command, userWords.contains("\"" + command + "\""));
        }
    }
}
