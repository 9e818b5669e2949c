/*
 * Tests the region picker against the local site server. Once the hidden WebView's page starts,
 * the picker fills the static SelecionarRegiao.regionList with twelve regions. It lets rows be
 * checked and saved, and with a token extra it shows the saved regions checked. regionList is
 * static, so its content carries over between picker instances within a test. open() waits until
 * the list holds exactly twelve regions and asserts that count.
 */
package br.com.drarenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelecionarRegiaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final Site site = new Site();

    /** Opens the picker with this intent and waits for the stand-in's regions. */
    private SelecionarRegiao open(Intent intent) throws InterruptedException {
        SelecionarRegiao picker = Robolectric.buildActivity(SelecionarRegiao.class, intent).setup().get();
        Site.pageStarted(picker.findViewById(R.id.webviewCobaia), site.server.url());
        // If the wait times out, the assertion below reports the size the list actually reached.
        Site.waitFor(() -> SelecionarRegiao.regionList.size() == 12);
        assertEquals(12, SelecionarRegiao.regionList.size());
        return picker;
    }

    private static void check(SelecionarRegiao picker, int row) {
        // Idling first lays out the rows, so the view holder for the position exists.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = picker.findViewById(R.id.rvRegionList);
        ((CheckBox) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.regionCheckBox)).performClick();
    }

    private static void save(SelecionarRegiao picker) {
        // The save control is found by position, as the last child of the list's parent layout.
        ViewGroup screen = (ViewGroup) picker.findViewById(R.id.rvRegionList).getParent();
        screen.getChildAt(screen.getChildCount() - 1).performClick();
    }

    @Test
    public void firstRunPickerSavesTheCheckedRegionsAndATokenShowsThemChecked() throws Exception {
        // A fresh first run: MainActivity starts the picker, and the picker is opened from that
        // very intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.launcher(context)).setup().get();
        SelecionarRegiao picker = open(shadowOf(main).getNextStartedActivity());
        for (RegionList region : SelecionarRegiao.regionList) assertFalse(region.isChecked());
        // Position 5 holds Região Metropolitana, so the list keeps the order the server gives.
        assertEquals("Região Metropolitana", SelecionarRegiao.regionList.get(5).getName());

        check(picker, 0);
        check(picker, 2);
        // Saving rows 0 and 2 sends them and, once the answer comes, starts MainActivity; waitFor
        // polls for that start.
        save(picker);
        Intent[] next = new Intent[1];
        Site.waitFor(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        // The id under which the save was made; passed as token, it makes the picker check rows 0
        // and 2 and no others.
        String token = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        SelecionarRegiao again = open(new Intent(context, SelecionarRegiao.class).putExtra("token", token));
        for (int i = 0; i < 12; i++) assertEquals(i == 0 || i == 2, SelecionarRegiao.regionList.get(i).isChecked());

        // A redirect starts the hidden page again: the regions are not listed twice.
        Site.pageStarted(again.findViewById(R.id.webviewCobaia), site.server.url());
        // settle gives a repeated list request time to land, and the size must still be 12.
        Site.settle();
        assertEquals(12, SelecionarRegiao.regionList.size());
    }

    @Test
    public void aFailedRequestForTheSavedOrTheListedRegionsHidesTheSpinnerAndShowsTheError() throws Exception {
        String url = site.server.url();
        // The URL is kept before stopping, so the hidden page still starts at the now dead
        // address.
        site.server.stop();
        // Runs once with a token, so the saved-regions request fails, and once without, so the
        // region-list request fails; reset clears the toast left by the previous round.
        for (Intent intent : new Intent[] {new Intent(context, SelecionarRegiao.class).putExtra("token", "abc"), new Intent(context, SelecionarRegiao.class)}) {
            ShadowToast.reset();
            SelecionarRegiao picker = Robolectric.buildActivity(SelecionarRegiao.class, intent).setup().get();
            Site.pageStarted(picker.findViewById(R.id.webviewCobaia), url);
            Site.waitFor(() -> picker.findViewById(R.id.carregarLista).getVisibility() == View.GONE);
            assertEquals("Erro. Verifique sua conecção e tente novamente!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savingNothingCheckedOnlyAsksAndAFailedSaveShowsTheError() throws Exception {
        // Saving with nothing checked only shows a toast asking for a region and opens no dialog.
        OneSignal.startInit(context).init();
        SelecionarRegiao picker = open(new Intent(context, SelecionarRegiao.class));
        save(picker);
        assertEquals("Por favor escolha uma região!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        check(picker, 1);
        // Stopped after a row is checked, so the save itself fails: the error toast shows and
        // MainActivity is not started.
        site.server.stop();
        save(picker);
        Site.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Erro"));
        assertEquals("Erro. Verifique sua conecção e tente novamente!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void aRecycledRowKeepsTheRegionItShowedBefore() throws Exception {
        SelecionarRegiao picker = open(new Intent(context, SelecionarRegiao.class));
        check(picker, 0);
        RecyclerView rv = picker.findViewById(R.id.rvRegionList);
        // Scrolling 5000 px pushes row 0 out of view so its holder is recycled, yet the check
        // stays recorded in regionList.
        rv.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rv.findViewHolderForAdapterPosition(0));
        assertTrue(SelecionarRegiao.regionList.get(0).isChecked());
    }
}
