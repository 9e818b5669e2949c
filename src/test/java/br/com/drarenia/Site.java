/*
 * JUnit rule and static helpers shared by the tests. As a rule, it starts a SiteServer before each
 * test and stops it after. Its static helpers start a server, play a WebView page start, and poll
 * the main looper. Tests call pageStarted, then waitFor on a view or list condition, then settle
 * when they must show that nothing more arrives.
 */
package br.com.drarenia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import site.SiteServer;

/** Test helper: the site stand-in on this machine for each test, the hidden WebView's page start, and Volley's waits. */
final class Site extends ExternalResource {

    /**
     * Set in before(); tests read url() from it or stop it mid-test to make requests fail.
     */
    SiteServer server;

    @Override
    protected void before() throws Exception {
        server = start(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
    }

    static SiteServer start(Context context) throws Exception {
        // Built from the app's own requestPath and auth strings, so the requests the app builds
        // reach the path and carry the auth the server is given.
        return new SiteServer(context.getString(R.string.requestPath), context.getString(R.string.auth), 0);
    }

    /** Plays the WebView's part, which Robolectric's WebView never does: its page starts at url. */
    static void pageStarted(WebView view, String url) {
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
    }

    /** Idles the main looper, where Volley hands its answers, until done holds or 10 s pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep followed by an idle, about 10 s. It returns quietly on
        // timeout, so the caller's next assertion is what fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper for a second, so that an answer that should not come would have come. */
    static void settle() throws InterruptedException {
        // Reuses waitFor with a clock condition, so the looper keeps being idled through the whole
        // second.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
