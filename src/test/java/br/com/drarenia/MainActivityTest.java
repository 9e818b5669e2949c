package br.com.drarenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static Intent launcher(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private String loadedUrl(Intent intent) {
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webviewPrincipal)).getLastLoadedUrl();
    }

    @Test
    public void firstRunOpensTheRegionPickerThenLaterRunsLoadTheSite() {
        Activity first = Robolectric.buildActivity(MainActivity.class, launcher(context)).setup().get();
        assertEquals(SelecionarRegiao.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertFalse(context.getSharedPreferences("FIRST", 0).getBoolean("firstrun", true));
        assertNull(shadowOf((WebView) first.findViewById(R.id.webviewPrincipal)).getLastLoadedUrl());
        assertNull(shadowOf(first).getLastRequestedPermission());

        String site = context.getString(R.string.site_url);
        assertEquals(site, loadedUrl(launcher(context)));
        assertEquals(site + "?p=42", loadedUrl(launcher(context).putExtra("id_post", 42)));
        Activity later = Robolectric.buildActivity(MainActivity.class, launcher(context)).setup().get();
        assertNotNull(shadowOf(later).getLastRequestedPermission());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(later).getLastRequestedPermission().requestedPermissions[0]);
    }
}
