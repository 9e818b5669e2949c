/*
 * Shows a three-item information list. The first item opens the site URL in an external viewer.
 * The second reports how long ago the stored ad-free moment was, or "Desativado", and tapping it
 * copies the OneSignal user id to the clipboard. The third is a fixed version label. The ad-free
 * moment lives in the "SEM_ADS" preferences file under the same key, and checkCanShowAds reads its
 * relative-time text to decide whether ads are currently suppressed.
 */
package br.com.drarenia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.onesignal.OneSignal;

public class InformacoesActivity extends AppCompatActivity {

    ListView lv;
    Toolbar toolbar;
    String usuarioID;
    String politicaPrivacidade;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Labels are built first and suffixed below; indexes 0, 1 and 2 must match the positions
        // the click listener tests.
        String[] itensMenu = {getString(R.string.politica_privacidade), getString(R.string.anuncios_bloqueados), getString(R.string.versao_do_app)};
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacoes);
        politicaPrivacidade = getString(R.string.site_url);
        usuarioID = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Mode 0 is MODE_PRIVATE. The default here is null, but the value is only formatted on the
        // branch where checkCanShowAds returned false, and that requires a stored value.
        pref = getApplicationContext().getSharedPreferences("SEM_ADS", 0);
        String tempoSemAnuncio = pref.getString("SEM_ADS", null);


        // With a stored moment from a few minutes ago, the label gets the relative text appended;
        // with nothing stored it reads "... Desativado".
        if (!checkCanShowAds()) {
            itensMenu[1] = itensMenu[1] + " " + RelativeTime.obterTempoRelativo(tempoSemAnuncio, this);
        } else {
            itensMenu[1] = itensMenu[1] + " Desativado";
        }

        itensMenu[2] = itensMenu[2] +" 1.0";

        lv = findViewById(R.id.lv);
        final ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itensMenu);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    abrirUrl(politicaPrivacidade);
                }

                if (position == 1) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the subscription id read in onCreate; "CÓDIGO: " is only
                    // the clip's label.
                    ClipData clip = ClipData.newPlainText("CÓDIGO: ", usuarioID);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(InformacoesActivity.this, getString(R.string.codigo_copiado), Toast.LENGTH_LONG).show();


                }
            }
        });
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; if no app can handle it, startActivity
     * throws ActivityNotFoundException.
     */
    public void abrirUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Returns true when no ad-free moment is stored (default "SEM") or when its relative text
     * contains none of "min", "horas", "hora" or "agora". Any of those words means the moment
     * still counts as recent, so it returns false.
     */
    public boolean checkCanShowAds() {
        pref = getApplicationContext().getSharedPreferences("SEM_ADS", 0);
        String tempoSemAnuncio = pref.getString("SEM_ADS", "SEM");
        Log.d("TEMPO", RelativeTime.obterTempoRelativo(tempoSemAnuncio, this));

        if (tempoSemAnuncio.equals("SEM")) {
            return true;
        }
        if (!RelativeTime.obterTempoRelativo(tempoSemAnuncio, this).contains("min") && !RelativeTime.obterTempoRelativo(tempoSemAnuncio, this).contains("horas")
                && !RelativeTime.obterTempoRelativo(tempoSemAnuncio, this).contains("hora") && !RelativeTime.obterTempoRelativo(tempoSemAnuncio, this).contains("agora")) {
            return true;
        } else {
            return false;
        }
    }
}
