/*
 * Drives a first launch from start to finish and prints the result. It starts the local site
 * server, builds MainActivity, follows the activity that MainActivity starts into a second
 * activity, and plays that screen's hidden WebView starting a page. It then waits until
 * SelecionarRegiao's static region list fills and prints each region with its check mark.
 */
package br.com.drarenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/**
 * The start, not a test of the suite: runs the app in its host, Robolectric, as a user opens it
 * against the site stand-in, and prints the regions of the screen the first run opens.
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SiteServer server = Site.start(context);
        // setup() runs create, start and resume. With a fresh first-run flag, MainActivity starts
        // another screen instead of loading the site, and the next line picks that screen up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.launcher(context)).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started screen's class is resolved by name from the intent, so these lines work for
        // whichever activity MainActivity launches.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Robolectric's WebView never starts pages by itself, and the region list fills only after
        // this call plays the page start.
        Site.pageStarted(screen.findViewById(R.id.webviewCobaia), server.url());
        // Polls for up to ten seconds; if the list never fills, the loop below prints nothing
        // instead of failing.
        Site.waitFor(() -> !SelecionarRegiao.regionList.isEmpty());
        for (RegionList region : SelecionarRegiao.regionList) {
            System.out.println((region.isChecked() ? "[x] " : "[ ] ") + region.getName());
        }
        server.stop();
    }
}
