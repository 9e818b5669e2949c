/*
 * Shows a list of notifications fetched from the server for this device. onCreate wires the list
 * to the static notificacoesList, clears it and loads site_url in a hidden WebView; the first
 * page-start URL becomes the base for a POST whose JSON array answer showNotifications appends to
 * the list. A failed request or an unreadable answer hides the spinner and shows a toast. The
 * device's OneSignal user id is sent with the request and is handed to SelecionarRegiao from the
 * menu.
 */
package br.com.drarenia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    private NotificacoesAdapter notificacoesAdapter;
    /**
     * Static, so it outlives the activity and keeps rows from an earlier visit until clearList
     * runs; the adapter reads this same list object.
     */
    static List<NotificacoesList> notificacoesList = new ArrayList<>();
    private RecyclerView rv;
    private ProgressBar carregarLista;
    private TextView semnotificacoes;
    private WebView webViewCobaia;
    /**
     * Base URL taken from the first page start; once it is set, later page starts do nothing, so
     * notifications are requested once per activity instance.
     */
    private String originalUrl;
    private HttpRequest getNotificationsRequest;

    private Toolbar toolbar;
    private String meuToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        toolbar = findViewById(R.id.toolbar);
        rv = findViewById(R.id.rv);
        carregarLista = findViewById(R.id.carregarLista);
        webViewCobaia = findViewById(R.id.webviewCobaia);
        semnotificacoes = findViewById(R.id.semnotificacoes);
        getNotificationsRequest = new HttpRequest(NotificationActivity.this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notificações");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv.setLayoutManager(new LinearLayoutManager(this));
        notificacoesAdapter = new NotificacoesAdapter(this, notificacoesList);
        rv.setAdapter(notificacoesAdapter);

        // OneSignal user id of this device; it is sent as token with the notifications request and
        // passed on to region selection.
        meuToken = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();

        // clearList must run before the load starts, so rows left in the static list from an
        // earlier visit are gone before the new answer is appended.
        clearList();
        getOriginalUrl();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The notification menu item opens region selection and passes the token as the "token"
        // extra.
        if (id == R.id.notification) {

            Intent it = new Intent(this, SelecionarRegiao.class);
            it.putExtra("token", meuToken);
            startActivity(it);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends one row per element, reading the keys title, date, cat_term_id and post_id. A
     * missing key throws before the adapter is told, and rows added before it stay. An empty
     * array shows the "no notifications" text.
     */
    public void showNotifications(JSONArray jsonArray) throws JSONException {
        if (jsonArray.length() == 0) {
            semnotificacoes.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            notificacoesList.add(new NotificacoesList(object.getString("title"), object.getString("date"), object.getInt("cat_term_id"), object.getInt("post_id")));
        }
        carregarLista.setVisibility(View.GONE);
        // The new rows are the last jsonArray.length() entries: after clearList with three
        // elements, size is 3 and the range covers positions 0 to 2.
        notificacoesAdapter.notifyItemRangeInserted(notificacoesList.size() - jsonArray.length(), jsonArray.length());
    }

    public void clearList() {
        semnotificacoes.setVisibility(View.INVISIBLE);
        notificacoesList.clear();
        carregarLista.setVisibility(View.VISIBLE);
        // The removed rows are not counted, so the adapter is told that everything changed.
        notificacoesAdapter.notifyDataSetChanged();
    }

    /** A failed request or an unreadable answer hides the spinner and tells the user. */
    private void mostrarErro() {
        carregarLista.setVisibility(View.GONE);
        Toast.makeText(this, "Erro. Verifique sua conecção e tente novamente!", Toast.LENGTH_LONG).show();
    }

    public void getNotifications(String url) {

        // Posts auth, acao and token to the base URL plus requestPath; the answer must be a JSON
        // array, otherwise mostrarErro runs.
        Map<String, String> paramRegion = new HashMap<>();
        paramRegion.put("auth", getString(R.string.auth));
        paramRegion.put("acao", "get_notificate_msg");
        paramRegion.put("token", meuToken);

        String metodoRequisicao = "POST";
        String tagRequisicao = "UU";

        getNotificationsRequest.quest(url + getString(R.string.requestPath), metodoRequisicao, paramRegion, tagRequisicao, new RequestsListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONArray jsonArray = new JSONArray(response);
                    showNotifications(jsonArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                    mostrarErro();
                }
            }

            @Override
            public void onError() {
                Log.d("REQUESTS::", "ERRO");
                mostrarErro();
            }
        });
    }

    /**
     * Loads site_url only to learn the URL the load starts with; that URL becomes the base for
     * requestPath. JavaScript is disabled because only the start URL is used, and later starts,
     * such as a redirect's, are ignored.
     */
    public void getOriginalUrl() {
        webViewCobaia.getSettings().setJavaScriptEnabled(false);
        webViewCobaia.loadUrl(getString(R.string.site_url));
        webViewCobaia.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (originalUrl != null) return;
                originalUrl = url;
                getNotifications(url);
            }
        });
    }
}
