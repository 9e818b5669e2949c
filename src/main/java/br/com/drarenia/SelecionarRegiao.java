/*
 * Lets the user pick regions for notifications and saves the picks. onCreate clears the static
 * regionList and loads site_url in a hidden WebView; the first page-start URL becomes the base for
 * every request. With a token extra, the saved selections are fetched first and then the full
 * region list, and a region is shown checked when its term_id appears among the saved cat_term_id
 * values. Check changes flow from RegionAdapter into regionList through changeMyListChecker, and
 * saveMyList posts the checked ids and opens MainActivity on success.
 */
package br.com.drarenia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

public class SelecionarRegiao extends AppCompatActivity {

    private RegionAdapter regionAdapter;
    /**
     * Static so RegionAdapter's listener can reach it through changeMyListChecker; it also keeps
     * rows from an earlier visit until clearList runs.
     */
    static List<RegionList> regionList = new ArrayList<>();
    private RecyclerView rv;
    private ProgressBar carregarLista;
    private WebView webViewCobaia;
    private String originalUrl;
    private HttpRequest getMyListRequest, getListRequest, saveListRequest;
    private String meuToken;
    /**
     * Loading dialog shown while saving; touch and back cannot dismiss it, so only the save
     * callbacks hide it.
     */
    private Dialog carregamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecionar_regiao);

        rv = findViewById(R.id.rvRegionList);
        carregarLista = findViewById(R.id.carregarLista);
        webViewCobaia = findViewById(R.id.webviewCobaia);
        carregamento = new Dialog(this);
        carregamento.setContentView(R.layout.loading);
        carregamento.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        carregamento.setCanceledOnTouchOutside(false);
        carregamento.setCancelable(false);

        rv.setLayoutManager(new LinearLayoutManager(this));
        regionAdapter = new RegionAdapter(this, regionList);
        rv.setAdapter(regionAdapter);

        getListRequest = new HttpRequest(SelecionarRegiao.this);
        getMyListRequest = new HttpRequest(SelecionarRegiao.this);
        saveListRequest = new HttpRequest(SelecionarRegiao.this);

        Intent it = getIntent();
        // Null when the caller passes no token extra; then no saved selections are fetched and
        // every region starts unchecked.
        meuToken = it.getStringExtra("token");

        // Clearing before the load starts keeps rows from an earlier visit out of the new list.
        clearList();
        getOriginalUrl();
    }

    public void showList(JSONArray regionsJson, JSONArray meuListaJson) throws JSONException {

        for (int i = 0; i < regionsJson.length(); i++) {
            JSONObject object = regionsJson.getJSONObject(i);

            // Scans the whole saved list for each region: a region is checked if any saved entry
            // has a cat_term_id equal to its term_id, so duplicates in the saved list change
            // nothing.
            boolean flag = false;
            if(meuListaJson != null) {
                for (int j = 0; j < meuListaJson.length(); j++) {
                    JSONObject myListObject = meuListaJson.getJSONObject(j);
                    if (myListObject.getInt("cat_term_id") == object.getInt("term_id"))
                        flag = true;
                }
            }
            regionList.add(new RegionList(object.getInt("term_id"), object.getString("name"), flag));
        }
        carregarLista.setVisibility(View.GONE);
        // Regions are appended, so the inserted range is the last regionsJson.length() positions;
        // after clearList with five regions, that is positions 0 to 4.
        regionAdapter.notifyItemRangeInserted(regionList.size() - regionsJson.length(), regionsJson.length());
    }

    public void clearList() {
        regionList.clear();
        carregarLista.setVisibility(View.VISIBLE);
        regionAdapter.notifyDataSetChanged();
    }

    /** A failed request or an unreadable answer hides the spinner and tells the user. */
    private void mostrarErro() {
        carregarLista.setVisibility(View.GONE);
        Toast.makeText(this, "Erro. Verifique sua conecção e tente novamente!", Toast.LENGTH_LONG).show();
    }

    public void getOriginalUrl() {
        webViewCobaia.getSettings().setJavaScriptEnabled(false);
        webViewCobaia.loadUrl(getString(R.string.site_url));
        webViewCobaia.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the first start is used; later ones, such as a redirect's, are ignored.
                if (originalUrl != null) return;
                originalUrl = url;
                // With a token, the saved list is fetched first, and getListRegion runs from its
                // success callback, so regions load only after the selections arrive. If that
                // request fails, the error is shown and regions are not requested.
                if(meuToken != null) getMyListRegion(url);
                else getListRegion(url, null);
            }
        });
    }

    public void getMyListRegion(String url) {

        Map<String, String> paramRegion = new HashMap<>();
        paramRegion.put("auth", getString(R.string.auth));
        // Asks for this token's saved categories; each element of the answer needs cat_term_id,
        // otherwise showList throws and mostrarErro runs.
        paramRegion.put("acao", "get_my_cat");
        paramRegion.put("token", meuToken);

        String metodoRequisicao = "POST";
        String tagRequisicao = "UU";

        getMyListRequest.quest(url + getString(R.string.requestPath), metodoRequisicao, paramRegion, tagRequisicao, new RequestsListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONArray jsonArray = new JSONArray(response);
                    getListRegion(url, jsonArray);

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

    public void getListRegion(String url, final JSONArray meuListaJson) {

        Map<String, String> paramRegion = new HashMap<>();
        paramRegion.put("auth", getString(R.string.auth));
        // This request carries no token. Each element of the answer needs term_id and name,
        // otherwise showList throws and mostrarErro runs; regions added before the bad element
        // stay in the list.
        paramRegion.put("acao", "get_region_list");

        String metodoRequisicao = "POST";
        String tagRequisicao = "TT";

        getListRequest.quest(url + getString(R.string.requestPath), metodoRequisicao, paramRegion, tagRequisicao, new RequestsListener() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONArray jsonArray = new JSONArray(response);
                    showList(jsonArray, meuListaJson);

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
     * Writes the checked state into the shared list by position, so the state survives row
     * recycling and is what saveMyList reads.
     */
    static void changeMyListChecker(int position, boolean check){
        RegionList r = regionList.get(position);
        r.setChecked(check);
        regionList.set(position, r);
    }

    public void saveMyList(View view) throws JSONException {

        // This local token comes from OneSignal, not from the intent extra, and it shadows the
        // field.
        String meuToken = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();

        JSONArray listCheckedRegion = new JSONArray();

        // Builds categorys as a JSON array of id objects for checked regions only: checked
        // term_ids 5 and 9 give [{"id":5},{"id":9}].
        for (int i = 0; i < regionList.size(); i++){

            JSONObject object = new JSONObject();

            RegionList r = regionList.get(i);

            if(r.isChecked()) {
                object.put("id", r.getTerm_id());
                listCheckedRegion.put(object);
            }
        }

        // With nothing checked, no request is sent and only a toast is shown.
        if(listCheckedRegion.length() == 0){
            Toast.makeText(this, "Por favor escolha uma região!", Toast.LENGTH_LONG).show();
        } else{

            carregamento.show();

            Map<String, String> paramSetNotification = new HashMap<>();
            paramSetNotification.put("auth", getString(R.string.auth));
            paramSetNotification.put("acao", "set_notificate");
            paramSetNotification.put("categorys", listCheckedRegion.toString());
            paramSetNotification.put("token", meuToken);

            String metodoRequisicao = "POST";
            String tagRequisicao = "FF";

            // The base is the originalUrl set by the first page start, and the response body is
            // only logged.
            saveListRequest.quest(originalUrl + getString(R.string.requestPath), metodoRequisicao, paramSetNotification, tagRequisicao, new RequestsListener() {
                @Override
                public void onSuccess(String response) {
                    Log.d("SALVO", response);
                    carregamento.hide();
                    // On success MainActivity is started, and this activity is not finished here.
                    startActivity(new Intent(SelecionarRegiao.this, MainActivity.class));
                }

                @Override
                public void onError() {
                    carregamento.hide();
                    Toast.makeText(SelecionarRegiao.this, "Erro. Verifique sua conecção e tente novamente!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
