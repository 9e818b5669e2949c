/*
 * Tests the information screen's three-row list: the labels it builds, and what a tap on each row
 * does. A tap on the first row opens the site URL through a view intent. A tap on the second
 * copies the OneSignal user id to the clipboard and shows a toast. The ad-free row reads the
 * SEM_ADS preference as relative time. open() builds a fresh activity each time, so a preference
 * written after the first open shows only in the second.
 */
package br.com.drarenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InformacoesActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ListView open() {
        return Robolectric.buildActivity(InformacoesActivity.class, new Intent(context, InformacoesActivity.class)).setup().get().findViewById(R.id.lv);
    }

    @Test
    public void rowsReadThePolicyTheAdFreeTimeAndTheVersionAndTheirTapsOpenTheSiteAndCopyTheCode() {
        // Initialising OneSignal first gives a user id, which the copy tap needs and the assertion
        // below expects to be non-null.
        OneSignal.startInit(context).init();
        ListView lv = open();
        assertEquals("Política de privacidade", lv.getItemAtPosition(0));
        assertEquals("Sem anúncios: Desativado", lv.getItemAtPosition(1));
        assertEquals("Versão do app: 1.0", lv.getItemAtPosition(2));

        // With a null view, performItemClick just passes the position to the list's click
        // listener.
        lv.performItemClick(null, 0, 0);
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(context.getString(R.string.site_url), site.getDataString());

        lv.performItemClick(null, 1, 1);
        String code = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        assertNotNull(code);
        assertEquals(code, context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.codigo_copiado), ShadowToast.getTextOfLatestToast());

        // Stored in the same dd-MM-yyyy HH:mm:ss format the app reads; one hour ago gives "há 1
        // hora", as RelativeTimeTest also shows.
        String hourAgo = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000L));
        context.getSharedPreferences("SEM_ADS", 0).edit().putString("SEM_ADS", hourAgo).commit();
        assertEquals("Sem anúncios: há 1 hora", open().getItemAtPosition(1));
    }
}
