/*
 * Tests MainActivity under Robolectric. It covers the first-run flag in the FIRST preferences
 * choosing between the region picker and loading the site, and the routes of the menu items. It
 * also covers the toolbar's up arrow, downloads gated by the storage permission, banners and
 * dialogs governed by screen height and the SEM_ADS preference, and opened OneSignal pushes.
 * later() marks the first run as done before building the activity, and follow() plays a link load
 * and finish on the WebView client. Every WebView callback is called by hand because Robolectric's
 * WebView loads nothing.
 */
package br.com.drarenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The intent the home-screen launcher would use, so activities built from it start as the app
     * normally does.
     */
    static Intent launcher(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private final String site = context.getString(R.string.site_url);

    /** A later run: the region picker was seen once. */
    private MainActivity later(Intent intent) {
        // commit() writes synchronously, so the flag is in place before the activity below is
        // built.
        context.getSharedPreferences("FIRST", 0).edit().putBoolean("firstrun", false).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static WebView web(Activity main) {
        return main.findViewById(R.id.webviewPrincipal);
    }

    /** Plays the WebView opening a link from the page and finishing it. */
    private static void follow(Activity main, String url) {
        // The return value of shouldOverrideUrlLoading is ignored: the page is then reported
        // finished either way, and idling runs whatever the client posted to the main thread
        // before any assertion.
        shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), url);
        shadowOf(web(main)).getWebViewClient().onPageFinished(web(main), url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean upArrow(MainActivity main) {
        // DISPLAY_HOME_AS_UP is one bit of the display options, so it is masked out instead of
        // compared.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void firstRunOpensTheRegionPickerThenLaterRunsLoadTheSite() {
        // The preferences are fresh and firstrun defaults to true, so this build is the first run.
        Activity first = Robolectric.buildActivity(MainActivity.class, launcher(context)).setup().get();
        assertEquals(SelecionarRegiao.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertFalse(context.getSharedPreferences("FIRST", 0).getBoolean("firstrun", true));
        // The first run loads no URL and requests no permission; it only starts the picker and
        // clears the flag.
        assertNull(shadowOf(web(first)).getLastLoadedUrl());
        assertNull(shadowOf(first).getLastRequestedPermission());

        // The flag is now false, so this second build loads the site root and requests
        // WRITE_EXTERNAL_STORAGE.
        Activity later = Robolectric.buildActivity(MainActivity.class, launcher(context)).setup().get();
        assertEquals(site, shadowOf(web(later)).getLastLoadedUrl());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(later).getLastRequestedPermission().requestedPermissions[0]);
        // An id_post extra of 42 turns the load into the site URL followed by ?p=42.
        assertEquals(site + "?p=42", shadowOf(web(later(launcher(context).putExtra("id_post", 42)))).getLastLoadedUrl());
    }

    @Test
    public void menuOpensTheNotificationsAndTheInformationScreens() {
        MainActivity main = later(launcher(context));
        shadowOf(main).clickMenuItem(R.id.notification);
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.informacoes);
        assertEquals(InformacoesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesAfterTheFirstShowTheUpArrowAndTheUpArrowAndLogoLoadTheSite() {
        MainActivity main = later(launcher(context));
        WebViewClient client = shadowOf(web(main)).getWebViewClient();
        // The root page starting and finishing gives no up arrow; only a page followed from it
        // does.
        client.onPageStarted(web(main), site, null);
        client.onPageFinished(web(main), site);
        assertFalse(upArrow(main));
        follow(main, site + "noticia/1");
        assertTrue(upArrow(main));

        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's navigation button is one of its ImageButton children, so clicking them
        // presses the up arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The up arrow and then the logo each bring the WebView back to the site root.
        assertEquals(site, shadowOf(web(main)).getLastLoadedUrl());
        follow(main, site + "noticia/2");
        main.findViewById(R.id.logo).performClick();
        assertEquals(site, shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    public void aDownloadAsksForStorageUntilGrantedThenGoesToTheDownloadManagerWithTheCookies() {
        // No later() here: firstrun stays true, yet the WebView still has its download listener.
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher(context)).setup().get();
        DownloadListener downloads = shadowOf(web(main)).getDownloadListener();
        ShadowDownloadManager manager = shadowOf(context.getSystemService(DownloadManager.class));
        String file = site + "arquivos/edital.pdf";
        downloads.onDownloadStart(file, "AndroidWebView", "attachment; filename=edital.pdf", "application/pdf", 10);
        // Without the permission, nothing is queued and WRITE_EXTERNAL_STORAGE is requested
        // instead.
        assertEquals(0, manager.getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cookie set for the file's URL must travel in the request's cookie header.
        CookieManager.getInstance().setCookie(file, "sessao=abc");
        downloads.onDownloadStart(file, "AndroidWebView", "attachment; filename=edital.pdf", "application/pdf", 10);
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        // The title is edital.pdf, the file name that both the URL and the content disposition
        // carry.
        assertEquals("edital.pdf", request.getTitle().toString());
        assertTrue(request.getRequestHeaders().contains(new Pair<>("cookie", "sessao=abc")));
    }

    @Test
    public void bannerFitsTheScreenAndAdsPauseForADayOfAdFreeTime() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        MainActivity main = later(launcher(context));
        // At the default screen height, the first banner shows and the second stays gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerAd).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bannerAd2).getVisibility());
        // Starting at the root page and then following three pages shows two dialogs; ShadowDialog
        // keeps counting across activities within this test, which the next check relies on.
        shadowOf(web(main)).getWebViewClient().onPageStarted(web(main), site, null);
        for (int page = 1; page <= 3; page++) follow(main, site + "noticia/" + page);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // An ad-free time of now hides the banner, and following a page adds no dialog, so the
        // count stays at 2.
        context.getSharedPreferences("SEM_ADS", 0).edit().putString("SEM_ADS", format.format(new Date())).commit();
        main = later(launcher(context));
        assertEquals(View.GONE, main.findViewById(R.id.bannerAd).getVisibility());
        shadowOf(web(main)).getWebViewClient().onPageStarted(web(main), site, null);
        follow(main, site + "noticia/1");
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // At two days old, the ad-free time no longer holds; on a screen 1300dp tall, the second
        // banner shows instead of the first.
        context.getSharedPreferences("SEM_ADS", 0).edit().putString("SEM_ADS", format.format(new Date(System.currentTimeMillis() - 2 * 86400000L))).commit();
        RuntimeEnvironment.setQualifiers("h1300dp");
        main = later(launcher(context));
        assertEquals(View.GONE, main.findViewById(R.id.bannerAd).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerAd2).getVisibility());
    }

    /**
     * Builds an opened push as OneSignal would deliver it: a null data leaves additionalData null,
     * and otherwise the JSON string is parsed.
     */
    private static OSNotificationOpenResult push(String data, String title, String body) throws JSONException {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data == null ? null : new JSONObject(data);
        result.notification.payload.title = title;
        result.notification.payload.body = body;
        return result;
    }

    @Test
    public void openedPushesOpenTheirPostOrShowTheirMessage() throws JSONException {
        MainActivity main = later(launcher(context));
        // Drains any activity already queued, so each read below sees only what the push started.
        shadowOf(main).getNextStartedActivity();
        // postagem with id_post starts an activity carrying id_post 7; postagem without id_post,
        // or no data at all, starts nothing.
        OneSignal.notificationOpenedHandler.notificationOpened(push("{\"postagem\":1,\"id_post\":7}", "Nova", "Post"));
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("id_post", 0));
        OneSignal.notificationOpenedHandler.notificationOpened(push("{\"postagem\":1}", "Nova", "Post"));
        assertNull(shadowOf(main).getNextStartedActivity());
        OneSignal.notificationOpenedHandler.notificationOpened(push(null, "Nova", "Sem dados"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A msg push starts an activity, and building it as a later run shows an alert with the
        // push's title and body.
        OneSignal.notificationOpenedHandler.notificationOpened(push("{\"msg\":1}", "Aviso", "Rua fechada hoje"));
        later(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso", shadowOf(dialog).getTitle().toString());
        assertEquals("Rua fechada hoje", shadowOf(dialog).getMessage().toString());
    }
}
