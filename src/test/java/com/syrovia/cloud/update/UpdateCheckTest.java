package com.syrovia.cloud.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syrovia.weida_label.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.Supplier;

/** The editor's update check, against an update server on 127.0.0.1 that offers version 2. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /** Runs the main looper until the value is there (the download runs on other threads); 10 s at most. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        T got = value.get();
        for (int i = 0; i < 500 && got == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            got = value.get();
        }
        return got;
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToThePackageInstaller() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean info = exchange.getRequestURI().getPath().endsWith("_V.html");
            byte[] body = (info ? "{\"versionCode\":2,\"versionName\":\"2.0\"}" : "apk").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        DzCheckUpdate.URL_HEAD = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The phone is online.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The editor checks 3 s after it opens; version 2 is newer than the manifest's 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AlertDialog offer = waitFor(ShadowAlertDialog::getLatestAlertDialog);
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            Intent install = waitFor(() -> shadowOf(main).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.syrovia.weida_label.fileprovider", install.getData().getAuthority());
        } finally {
            server.stop(0);
        }
    }
}
