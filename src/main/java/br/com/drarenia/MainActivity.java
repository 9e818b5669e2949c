/*
 * Hosts the site in a WebView and adds app behaviour on top of it: banner and interstitial ads
 * gated by an ad-free moment stored in "SEM_ADS", OneSignal pushes that relaunch this activity
 * with extras, file downloads through DownloadManager, and pull-to-refresh. On the very first run,
 * onCreate sends the user to SelecionarRegiao instead of loading the site. Later runs load the
 * home page, or a post whose id arrives as the "id_post" extra. The WebViewClient records the
 * first started URL as home and marks each overridden navigation as home or not; onPageFinished
 * uses that flag to toggle the up button and try an interstitial.
 */
package br.com.drarenia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private WebView webviewPrincipal;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences pref;
    private Toolbar toolbar;
    /**
     * Set by shouldOverrideUrlLoading and read by onPageFinished; it starts true, so the first
     * page shows no up button and no interstitial.
     */
    private boolean isHome = true;
    /**
     * Holds the URL of the first page that started loading, captured once while primeiro is true.
     */
    private String URL = "";
    private boolean primeiro = true;
    /**
     * carregarPost lets the post redirect in onPageStarted run only once per activity instance;
     * loadContent clears it when it loads the post itself.
     */
    private boolean carregarPost = true;
    private AdView mAdView;
    private AdView mAdView2;
    private ImageView logo;
    private Dialog erroAoCarregar;
    private Dialog carregamento;
    private LinearLayout recarregar;
    private SharedPreferences prefUrl;
    private String currentUrl;
    /**
     * Alternates across non-home page finishes, so an interstitial is tried at most on every other
     * one (see showInterstitialAds).
     */
    private boolean showInterstitial = true;
    /**
     * Post id from the "id_post" extra; it is 0 when the extra is absent and is set by
     * loadContent.
     */
    private int postId;
    private SwipeRefreshLayout pullToRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdView = findViewById(R.id.bannerAd);
        mAdView2 = findViewById(R.id.bannerAd2);
        webviewPrincipal = findViewById(R.id.webviewPrincipal);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        toolbar = findViewById(R.id.toolbar);
        logo = findViewById(R.id.logo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        // On the first run this starts the region screen and skips loadContent, so the WebView
        // stays empty in this instance.
        checkIsFirstTime();
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));

        // Opened notifications go to NotificationOpenHandler, which starts this activity again
        // with extras that loadContent and the end of onCreate read.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenHandler(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        carregamento = new Dialog(this);
        carregamento.setContentView(R.layout.loading_popup);
        carregamento.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        carregamento.setCanceledOnTouchOutside(false);
        carregamento.setCancelable(false);


        erroAoCarregar = new Dialog(this);
        erroAoCarregar.setContentView(R.layout.error_popup);
        erroAoCarregar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // The reload button lives inside the error dialog's layout, so it is found through the
        // dialog rather than the activity.
        recarregar = erroAoCarregar.findViewById(R.id.recarregar);
        pullToRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        webviewPrincipal.getSettings().setJavaScriptEnabled(true);
        webviewPrincipal.getSettings().setDomStorageEnabled(true);
        // A fixed user agent string is sent with every page request; the download listener
        // forwards whatever agent it receives.
        webviewPrincipal.getSettings().setUserAgentString("AndroidWebView");

        webviewPrincipal.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!URL.contains(url) && primeiro == false) {
                    isHome = false;
                } else {
                    isHome = true;
                }
                // The URL is loaded here, so returning true keeps the WebView from loading it again.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                Log.d("TTG", url);
                // The first page start fixes the home URL for the rest of the activity's life.
                if (primeiro == true) {
                    URL = url;
                    primeiro = false;
                }

                // When postId is positive, this reloads the started URL with "?p=" appended
                // (postId 42 gives url + "?p=42"). It then clears the flag, so the page start this
                // triggers does not append again.
                if (carregarPost == true) {
                    if (postId > 0) {
                        webviewPrincipal.loadUrl(url + "?p=" + postId);
                        carregarPost = false;
                    }
                }
                // Each page start turns the spinner on and posts another timer that hides the
                // loading dialog after 20 s.
                pullToRefresh.setRefreshing(true);
                limitTimeToLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                pullToRefresh.setRefreshing(false);

                if (!isHome) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    // Only non-home pages may show an interstitial.
                    showInterstitialAds();
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }
        });

        webviewPrincipal.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // On API 23 and above, the download is enqueued only if storage permission is
                // already granted. Otherwise permission is requested with code 1, and this
                // download is not started again.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        //Code for Download File
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                        // The WebView's cookies and the given user agent are copied into the
                        // request so the server sees the same session. The same guessed file name
                        // serves as the notification title and as the file name in the public
                        // Downloads folder.
                        String cookies = CookieManager.getInstance().getCookie(url);

                        request.setMimeType(mimetype);
                        request.addRequestHeader("cookie", cookies);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.setDescription("Downloading file...");
                        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                URLUtil.guessFileName(url, contentDisposition,
                                        mimetype));
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Toast.makeText(getApplicationContext(), "Baixando Arquivo", Toast.LENGTH_LONG).show();
                    } else { //Please request Permission code
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                webviewPrincipal.loadUrl(getString(R.string.site_url));

            }
        });

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onRefresh() {
                // The spinner is cleared here and turned back on by onPageStarted when the reload
                // begins.
                pullToRefresh.setRefreshing(false);
                webviewPrincipal.reload();
            }
        });

        recarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carregamento.dismiss();
                webviewPrincipal.reload();
            }
        });

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webviewPrincipal.loadUrl(getString(R.string.site_url));
            }
        });

        showBannerAds();

        // A "msg" push opened this activity: its title and text are shown to the user.
        if (getIntent().getIntExtra("alerta", 0) == 1) {
            new AlertDialog.Builder(this).setTitle(getIntent().getStringExtra("titulo"))
                    .setMessage(getIntent().getStringExtra("texto")).setPositiveButton("OK", null).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.notification:
                Intent it = new Intent(this, NotificationActivity.class);
                startActivity(it);
                return true;
            case R.id.informacoes:
                Intent it2 = new Intent(this, InformacoesActivity.class);
                startActivity(it2);
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void checkIsFirstTime() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("FIRST", MODE_PRIVATE);
        // The default true marks a fresh install; commit writes synchronously, so the flag is
        // stored before this method returns.
        if (preferences.getBoolean("firstrun", true)) {
            Intent regiao = new Intent(this, SelecionarRegiao.class);
            startActivity(regiao);

            preferences.edit().putBoolean("firstrun", false).commit();
        } else {
            loadContent();
        }
    }

    public void loadContent() {
        // A default of 0 means no post. A positive id opens the post through the site's "?p="
        // query, so 7 gives site_url + "?p=7".
        postId = getIntent().getIntExtra("id_post", 0);
        if (postId > 0) {
            webviewPrincipal.loadUrl(getString(R.string.site_url) + "?p=" + postId);
            // Clearing the flag keeps onPageStarted from appending a second "?p=" to the post URL.
            carregarPost = false;
        } else {
            webviewPrincipal.loadUrl(getString(R.string.site_url));
        }
        checkPermision();
    }

    public void checkPermision() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Asks for write permission with request code 1, the same code the download listener
            // uses.
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //Please request Permission code
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    public void showBannerAds() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height of the default display in physical pixels: 1920 chooses the second banner, and
        // 1280 is the smallest height that does.
        int height = metrics.heightPixels;

        // Only one banner is made visible and loaded; when ads are suppressed, neither is shown.
        if (checkCanShowAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            if (height >= 1280) {
                mAdView2.setVisibility(View.VISIBLE);
                mAdView2.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.loadAd(adRequest);
            }
        }
    }

    public void showInterstitialAds() {
        // When the flag is set, an ad is requested and shown as soon as it loads, which clears the
        // flag; when the flag is clear, this call only sets it again. If loading fails, the flag
        // stays set and the next non-home page tries again.
        if (showInterstitial) {
            if (checkCanShowAds()) {
                AdRequest adRequestInterstitial = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequestInterstitial);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            showInterstitial = false;
                        }
                    }
                });
            }
        } else {
            showInterstitial = true;
        }
    }

    public void limitTimeToLoad() {
        // Hides, but does not dismiss, the loading dialog 20000 ms after each page start; earlier
        // timers are not cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                carregamento.hide();
            }
        }, 20000);
    }

    /**
     * Uses the same rule as the information screen: ads are allowed when no ad-free moment is
     * stored, or when its relative text contains none of "min", "horas", "hora" or "agora".
     * Otherwise both banners are hidden and false is returned.
     */
    public boolean checkCanShowAds() {
        pref = getApplicationContext().getSharedPreferences("SEM_ADS", 0);
        String tempoSemAnuncio = pref.getString("SEM_ADS", "SEM");

        if (!tempoSemAnuncio.equals("SEM")) {
            if (RelativeTime.obterTempoRelativo(tempoSemAnuncio, this).contains("min") || RelativeTime.obterTempoRelativo(tempoSemAnuncio, this).contains("horas")
                    || RelativeTime.obterTempoRelativo(tempoSemAnuncio, this).contains("hora") || RelativeTime.obterTempoRelativo(tempoSemAnuncio, this).contains("agora")) {
                mAdView.setVisibility(View.GONE);
                mAdView2.setVisibility(View.GONE);
                return false;
            }
        }
        return true;
    }

    /**
     * An inner class, so it can call this activity's startActivity; the stored context only serves
     * as the package context for the intents it builds.
     */
    class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

        private Context aplication;

        NotificationOpenHandler(Context application){
            this.aplication = application;
        }
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String titulo = result.notification.payload.title;
            String texto = result.notification.payload.body;
            Log.d("PUSHDATA",data + " "+texto);
            // A push without additional data opens nothing here.
            if (data == null) return;

            try {
                // "postagem" is checked before "msg", so a push with both keys opens the post.
                // getInt throws JSONException when "id_post" is missing or not a number; that is
                // caught below and nothing opens.
                if(data.has("postagem")){
                    int postId = data.getInt("id_post");
                    Intent it = new Intent(aplication, MainActivity.class);
                    it.putExtra("id_post",postId);
                    startActivity(it);
                }else if(data.has("msg")){
                    // The title and body travel as extras and are shown by the alert at the end of
                    // onCreate.
                    Intent it = new Intent(aplication, MainActivity.class);
                    it.putExtra("alerta",1);
                    it.putExtra("titulo",titulo);
                    it.putExtra("texto",texto);
                    startActivity(it);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
