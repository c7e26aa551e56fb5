/*
 * Robolectric tests of MainActivity's WebView. They cover the settings and the first URL requested
 * on launch, remembering the last listed URL that finished loading, and moving to the next URL
 * 3000 ms after a load error. They also check the progress bar. Each start() builds a fresh
 * activity, but preferences persist across starts within one test, and the remember test relies on
 * that.
 */
package com.selvovel.caibaxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String A = "https://e.mirror-a.example/";
    private static final String B = "https://e.mirror-b.example/";

    /**
     * setup drives the activity through create, start and resume, so the first load has been
     * requested by the time the WebView is returned.
     */
    private static WebView start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.web_view);
    }

    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void launchSetsUpWebViewAndLoadsFirstMirror() {
        WebView webView = start();
        assertEquals(A, loaded(webView));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(100, webView.getSettings().getTextZoom());
    }

    @Test
    public void remembersListedMirrorThatLoaded() {
        WebView webView = start();
        // A finished URL outside the list is not stored, so a new activity still opens the first
        // one.
        webView.getWebViewClient().onPageFinished(webView, "https://unlisted.example/");
        assertEquals(A, loaded(start()));
        webView.getWebViewClient().onPageFinished(webView, B);
        assertEquals(B, loaded(start()));

        // A stored URL that is not in the list is ignored and the first URL is loaded. commit
        // writes synchronously, so the value is present for the next start.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.selvovel.caibaxian.data", Context.MODE_PRIVATE)
                .edit().putString("url", "https://gone.example/").commit();
        assertEquals(A, loaded(start()));
    }

    @Test
    public void errorFailsOverToNextMirrorUntilTheLast() {
        WebView webView = start();
        WebViewClient client = webView.getWebViewClient();
        // The last entry repeats because once the final URL fails, the next load is that same URL
        // again rather than a wrap back to the first.
        String[] next = {B, "https://e.mirror-c.example/", "https://h5.mirror-d.example/", "https://h5.mirror-e.example/",
                "https://h5.mirror-e.example/"};
        for (String url : next) {
            String failing = loaded(webView);
            client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "error", failing);
            client.onPageFinished(webView, failing);
            // Idling 2999 ms leaves the failing URL in place and one more millisecond triggers the
            // switch, which pins the delay at exactly 3000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
            assertEquals(failing, loaded(webView));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(url, loaded(webView));
        }
    }

    @Test
    public void progressBarShowsProgressAndHidesAt100() {
        WebView webView = start();
        // The progress bar is looked up as a sibling of the WebView within the same parent.
        ProgressBar bar = ((View) webView.getParent()).findViewById(R.id.progressBar);
        webView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        webView.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
