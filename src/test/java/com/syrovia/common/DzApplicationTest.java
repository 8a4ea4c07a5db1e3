/*
 * Runs DzApplication as the Robolectric application and checks three things it sets up. First, the
 * initialized message still reaches a handler registered after it was sent. Second, a hello
 * broadcast goes to the log client, and the records the log server broadcasts back are saved in
 * order to Log.bin. Third, setLanguage switches the resources' locale, stores the choice and
 * notifies registered handlers. recorder builds the handlers, each keeping the what of every
 * message it gets.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * MyApplication (the manifest's application) needs the cloud area and does not build yet; its base
 * class DzApplication runs here as the application.
 */
@RunWith(RobolectricTestRunner.class)
public class DzApplicationTest {

    private static Handler recorder(List<Integer> received) {
        // The callback returns add's result, true, so every message counts as handled.
        return new Handler(Looper.getMainLooper(), msg -> received.add(msg.what));
    }

    @Test
    public void initializedReachesAHandlerRegisteredAfterItWasSent() {
        // Start-up finishes before the splash registers.
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> received = new ArrayList<>();
        // piInitialized is registered with after start-up has already sent the message, and it
        // still delivers it to this late handler.
        DzApplication.piInitialized.register(recorder(received));
        shadowOf(Looper.getMainLooper()).idle();
        // unregisterAll keeps this handler from receiving messages in later tests.
        DzApplication.piInitialized.unregisterAll();

        assertEquals(Arrays.asList(DzApplication.MSG_INITIALIZED), received);
    }

    @Test
    public void startsTheLogClientWhichKeepsWhatTheLogServerSends() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first broadcast the application sent at start-up is the hello to the log client.
        Intent hello = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.syrovia.log.client.ACTION_SEND", hello.getAction());
        Logger2.LogPayload info = hello.getParcelableExtra(Logger2.extraKey);
        // The hello's payload sets field b to Log.WARN.
        assertEquals(Log.WARN, JSON.parseObject(info.json).getIntValue("b"));

        // Two records arrive as log-server broadcasts, in this order.
        for (String json : new String[]{"{\"a\":95}", "{\"a\":91}"}) {
            Intent record = new Intent("com.syrovia.log.server.ACTION_SEND");
            record.putExtra(Logger2.extraKey, new Logger2.LogPayload(json));
            app.sendBroadcast(record);
        }
        // Advancing the main looper's clock by 200 ms runs work that was posted with a delay up to
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        String saved = FileUtils.readText(DzApplication.getDataPath(true) + "/Log.bin");
        // The records are saved as one JSON array, in the order they arrived.
        assertEquals("[{\"a\":95},{\"a\":91}]", saved);
    }

    @Test
    public void setLanguageSwitchesTheResourcesSavesItAndTellsTheHandlers() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> received = new ArrayList<>();
        Handler handler = recorder(received);
        DzApplication.piLanguageChanged.register(handler);

        DzApplication.setLanguage(DzApplication.Language.TRADITIONAL_CHINESE);
        shadowOf(Looper.getMainLooper()).idle();
        DzApplication.piLanguageChanged.unregister(handler);

        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
        // The instance's language code and the stored setting change along with the resources'
        // locale.
        assertEquals("tc", DzApplication.getInstance().language);
        assertEquals("TRADITIONAL_CHINESE", DzApplication.configStore.get("language", ""));
        // Registered handlers get exactly one language-changed message.
        assertEquals(Arrays.asList(DzApplication.MSG_LANGUAGE_CHANGED), received);

        // The store outlives this test's application; later tests start from the system language.
        DzApplication.setLanguage(DzApplication.Language.AUTO);
    }
}
