package br.com.drarenia;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Each call to quest replaces the listener of earlier calls, so success and error results go to
 * the listener of the latest call.
 */
public class HttpRequest {

    private JSONArray data;
    private static RequestQueue mQueue;
    private Context mCtx;
    private StringRequest request;
    private String url;
    private String tag;
    private List<listenerMethods> listeners = new ArrayList<>();

    public HttpRequest(Context mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * "POST" sends data as the form body through getParams. Any other method string becomes GET
     * with data appended as a query string of encoded values, e.g. {a=1, b=x y} gives
     * url + "?a=1&b=x%20y" in map iteration order. data must be non-null for GET.
     */
    public void quest(String request_url, final String method, final Map<String, String> data, String tag, listenerMethods listener) {
        url = request_url;
        this.tag = tag;
        listeners.clear();
        listeners.add(listener);
        // GET is the default for anything but "POST".
        int method_request = Request.Method.GET;

        // One queue, created by the first call, serves every call of every helper.
        if (mQueue == null) mQueue = Volley.newRequestQueue(mCtx);

        if (method.equals("POST")) {
            method_request = Request.Method.POST;
        } else {
            if (data.size() > 0) {

                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append("?");
                for (Map.Entry<String, String> entry : data.entrySet()) {

                    System.out.println(entry.getKey() + "/" + entry.getValue());
                    // The builder holds only "?" until the first pair is added, so this picks
                    // between no separator and "&".
                    if (stringBuilder.toString().equals("?")) {
                        stringBuilder.append(entry.getKey());
                        stringBuilder.append("=");
                        stringBuilder.append(Uri.encode(entry.getValue()));

                    } else {
                        stringBuilder.append("&");
                        stringBuilder.append(entry.getKey());
                        stringBuilder.append("=");
                        stringBuilder.append(Uri.encode(entry.getValue()));
                    }
                }

                url = url + stringBuilder;
            }
        }

        Log.d("URLJP:",url);


        this.request = new StringRequest(method_request, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                toOnSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
             toOnError();
            }
        }) {
            protected Map<String, String> getParams() {
                return data;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                return params;
            }
        };


        request.setTag(tag);
        mQueue.add(request);

    }


    /**
     * Re-queues the last built request unchanged. If quest has not run yet, there is no request
     * and this throws.
     */
    public void repetirQuest(){
        mQueue.add(this.request);
    }

    private void toOnSuccess(String response){
        for(listenerMethods ln : listeners){
            ln.onSuccess(response);
        }
    }

    private void toOnError(){
        for(listenerMethods ln : listeners){
            ln.onError();
        }
    }

    public void stopQuest(String tag) {
        if (mQueue != null) {
            mQueue.cancelAll(tag);
        }

    }
}
