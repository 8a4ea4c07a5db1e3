/*
 * Checks that Robolectric starts the manifest's MyApplication and what its startup sets up. The
 * first test idles the main looper before registering a handler, so the initialized signal must
 * reach a listener that arrives late. The second test creates a plain DzActivity and checks that
 * the labels' print listener is now MyGlobalManager's manager.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.DzApplication;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.view.DzActivity;
import com.syrovia.weida_label.manager.MyGlobalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The application named in the manifest starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void theManifestsApplicationStartsAndTellsALateListenerItIsInitialized() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // onCreate handed the cloud managers to DzApplication, to start with the first activity.
        assertEquals(MyGlobalManager.sGlobalManager, GlobalManager.sGlobalManager);

        // Idling first lets any initialization posted during startup finish, so the handler
        // registered next really is late.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> received = new ArrayList<>();
        // The handler records each message's what code, so the list shows exactly which messages a
        // late listener receives.
        DzApplication.piInitialized.register(new Handler(Looper.getMainLooper(), msg -> received.add(msg.what)));
        shadowOf(Looper.getMainLooper()).idle();
        // The registry is static and outlives the test, so the handler is removed before the
        // assertion can fail.
        DzApplication.piInitialized.unregisterAll();

        // Exactly one message, MSG_INITIALIZED, is expected: no duplicate and no other code.
        assertEquals(Arrays.asList(DzApplication.MSG_INITIALIZED), received);
    }

    @Test
    public void theFirstActivityStartsTheCloudManagers() {
        // Creating the activity alone is enough to trigger the cloud managers' start.
        Robolectric.buildActivity(DzActivity.class).create();

        // MyGlobalManager.init ran: the labels now take their fonts from it.
        assertEquals(MyGlobalManager.sGlobalManager, LabelParams.defaultParams.getPrintListener());
    }
}
