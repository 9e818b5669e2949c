/*
 * Tests the notifications screen against the local site server, which the Site rule starts fresh
 * for each test. The first test saves two regions under this device's OneSignal user id through
 * HttpRequest. It then opens the screen from MainActivity's menu and checks the listed rows, the
 * post a tap opens, and the region picker the menu opens with the token. The second test checks
 * the empty text when nothing is saved and the error toast when the server is down.
 */
package br.com.drarenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final Site site = new Site();

    /** Opens the notifications screen from the main screen's menu and waits for its answer. */
    private NotificationActivity open() throws InterruptedException {
        // Built without later(), so firstrun is true; the first-run picker started here is drained
        // on the next line before the menu click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.launcher(context)).setup().get();
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.notification);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The list request follows only the hidden webviewCobaia's page start, which is played
        // here against the server's url.
        Site.pageStarted(screen.findViewById(R.id.webviewCobaia), site.server.url());
        // The carregarLista spinner going GONE marks the answer as handled, whether it succeeded
        // or failed; the idle after it lays out the rows.
        Site.waitFor(() -> screen.findViewById(R.id.carregarLista).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void listsTheNotificationsOfTheSavedRegionsAndOpensTheTappedPost() throws Exception {
        OneSignal.startInit(context).init();
        // This device's user id, under which the two regions are saved below.
        String token = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        Map<String, String> form = new HashMap<>();
        form.put("auth", context.getString(R.string.auth));
        form.put("acao", "set_notificate");
        form.put("token", token);
        // Region ids 3 and 9; the count assertion below expects two notifications for them.
        form.put("categorys", "[{\"id\":3},{\"id\":9}]");
        boolean[] saved = new boolean[1];
        new HttpRequest(context).quest(site.server.url() + context.getString(R.string.requestPath), "POST", form, "save", new RequestsListener() {
            @Override
            public void onSuccess(String response) {
                saved[0] = true;
            }
        });
        Site.waitFor(() -> saved[0]);

        NotificationActivity screen = open();
        // A redirect starts the hidden page again: the list is not fetched twice.
        Site.pageStarted(screen.findViewById(R.id.webviewCobaia), site.server.url());
        // settle gives a second list request time to arrive, so a count still at 2 shows the list
        // was fetched only once.
        Site.settle();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.semnotificacoes).getVisibility());
        RecyclerView rv = screen.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 1 is the second row. Its time label must equal what RelativeTime produces for
        // its stored date, and that date is in the past, so the label starts with "há ".
        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Obras interditam avenida da orla", ((TextView) row.findViewById(R.id.texto)).getText().toString());
        String tempo = ((TextView) row.findViewById(R.id.tempo)).getText().toString();
        assertEquals(RelativeTime.obterTempoRelativo("02-11-2026 18:00:00", context), tempo);
        assertTrue(tempo.startsWith("há "));

        // Tapping the row's card opens MainActivity with that notification's post id, 102, as
        // id_post.
        row.findViewById(R.id.cardLst).performClick();
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(102, post.getIntExtra("id_post", 0));

        // On this screen, the notification menu item opens the region picker and passes the token
        // along.
        shadowOf(screen).clickMenuItem(R.id.notification);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelecionarRegiao.class.getName(), picker.getComponent().getClassName());
        assertEquals(token, picker.getStringExtra("token"));
    }

    @Test
    public void showsTheNoNotificationsTextWhenNoRegionIsSavedAndAnErrorWhenTheSiteFails() throws Exception {
        // With nothing saved, the list is empty and the no-notifications text is visible.
        NotificationActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.semnotificacoes).getVisibility());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter().getItemCount());

        // With the server stopped, open() still returns once the spinner hides; the empty text
        // stays INVISIBLE and an error toast shows instead.
        site.server.stop();
        screen = open();
        assertEquals(View.GONE, screen.findViewById(R.id.carregarLista).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.semnotificacoes).getVisibility());
        assertEquals("Erro. Verifique sua conecção e tente novamente!", ShadowToast.getTextOfLatestToast());
    }
}
