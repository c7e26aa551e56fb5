/*
 * Tests HttpUtils.get and UpdateUtils.checkUpdate against a local HTTP server started fresh for
 * each test. The server records each request's User-Agent. It answers 200 with the current version
 * field only for the version JSON path and 404 otherwise, so each test sets version before making
 * its request. Update checks complete asynchronously, so the tests poll the main looper, the
 * latest dialog and the update log tag for a result.
 */
package com.selvovel.caibaxian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.selvovel.caibaxian.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private HttpServer server;
    private String base;
    private String userAgent;
    private String version;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the address
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            boolean found = exchange.getRequestURI().getPath().equals("/version/caibaxian.json");
            // version is read when each request arrives, not when the handler is registered.
            byte[] body = (found ? version : "missing").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getGivesContentOrCodeOrException() throws Exception {
        version = "{\"versioncode\":\"150\"}";
        HttpUtils.HttpGetResponse ok = HttpUtils.get(base + "/version/caibaxian.json");
        assertTrue(ok.success);
        assertEquals(version, ok.content);
        // The User-Agent carries the platform release and the code 147, which matches the
        // versioncode the update tests use for the up-to-date case.
        assertEquals("Android/" + Build.VERSION.RELEASE + " com.selvovel.caibaxian.webview/147", userAgent);

        HttpUtils.HttpGetResponse missing = HttpUtils.get(base + "/other.json");
        assertFalse(missing.success);
        assertEquals(404, missing.httpCode);

        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // request fails with an exception rather than an HTTP code.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpUtils.HttpGetResponse refused = HttpUtils.get("http://127.0.0.1:" + closedPort + "/");
        assertFalse(refused.success);
        assertNotNull(refused.exception);
    }

    /**
     * Returns true once any dialog exists and false once the update tag has logged exactly the
     * given message. It polls up to 100 times with 50 ms sleeps, about 5 seconds, before failing.
     */
    private static boolean waitFor(String logged) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() != null) return true;
            if (ShadowLog.getLogsForTag("update").stream().anyMatch(log -> log.msg.equals(logged))) return false;
            Thread.sleep(50);
        }
        throw new AssertionError("update check did not finish");
    }

    @Test
    public void newerVersionShowsDialogThatOpensDownload() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // versioncode 150 is above 147 and result is 1, so a dialog showing msg is expected.
        version = "{\"versioncode\":\"150\",\"result\":\"1\",\"msg\":\"新功能\",\"downurl\":\"https://down.example/app.apk\"}";
        UpdateUtils.checkUpdate(activity, base + "/version/caibaxian.json");
        assertTrue(waitFor(""));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新功能", shadowOf(dialog).getMessage().toString());
        // The positive button is expected to start an ACTION_VIEW intent for downurl.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://down.example/app.apk", started.getDataString());
    }

    @Test
    public void activityDestroyedBeforeAnswerShowsNoDialog() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        version = "{\"versioncode\":\"150\",\"result\":\"1\",\"msg\":\"m\",\"downurl\":\"d\"}";
        UpdateUtils.checkUpdate(controller.get(), base + "/version/caibaxian.json");
        // Waits until the background request has posted work to the main looper, then destroys the
        // activity before that work runs; no dialog may appear afterwards.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sameOrOtherResultShowsNoDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A versioncode equal to 147 counts as up to date and only logs the message awaited below.
        version = "{\"versioncode\":\"147\",\"result\":\"1\",\"msg\":\"m\",\"downurl\":\"d\"}";
        UpdateUtils.checkUpdate(activity, base + "/version/caibaxian.json");
        assertFalse(waitFor("已经是最新版本了"));

        // A newer code with result 3 logs msg instead of showing it.
        version = "{\"versioncode\":\"150\",\"result\":\"3\",\"msg\":\"停止更新\",\"downurl\":\"d\"}";
        UpdateUtils.checkUpdate(activity, base + "/version/caibaxian.json");
        assertFalse(waitFor("停止更新"));
        // Neither check may leave a dialog behind.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
