package com.syrovia.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.update.DzCheckUpdate;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import standin.cloud.CloudServer;

/**
 * Starts the cloud stand-in (standin.cloud.CloudServer) with the app's cloud_url and update URL pointed at it (the
 * start and the tests), and waits for its replies on the main looper.
 */
public class LocalCloud {
    public static CloudServer start() throws IOException {
        CloudServer cloud = new CloudServer();
        LoginManager.sCloudURL = cloud.url;
        DzCheckUpdate.URL_HEAD = cloud.url + "/app/";
        // The host (Robolectric) has no network unless told: the device is online, so the update check runs.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        System.out.println("cloud stand-in at " + cloud.url);
        return cloud;
    }

    /** Logs in, as the login page does, to a factory account the stand-in sets up. */
    static void logInFactory(CloudServer cloud, String name, String password) throws InterruptedException {
        cloud.addFactory(name, password);
        logIn(name, password);
    }

    /** Logs in, as the login page does. */
    public static void logIn(String name, String password) throws InterruptedException {
        LoginManager.login(null, name, StringUtils.encodePassword(password), false);
        waitFor(LoginManager::isLoginCloud);
    }

    /** Saves the label as Shelf.wdfx in the local labels' store, as the app's start loads it, and uploads it to the user. */
    public static String upload(LabelControl label, String userID) throws InterruptedException {
        LabelsManager.sLocalLabels.loadLabelInfos(AppConfig.localLabelPath);
        String file = AppConfig.localLabelPath + "Shelf.wdfx";
        assertTrue(label.saveToFile(file, false));
        boolean[] done = {false};
        LabelsManager.batchUploadLabels(RuntimeEnvironment.getApplication(), Arrays.asList(userID), LabelsManager.loadLabelInfo(file), () -> done[0] = true);
        waitFor(() -> done[0]);
        return file;
    }

    /** Runs the main looper until the condition holds (replies come from other threads); 30 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
