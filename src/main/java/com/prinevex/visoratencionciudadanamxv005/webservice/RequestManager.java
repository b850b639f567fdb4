package com.prinevex.visoratencionciudadanamxv005.webservice;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.prinevex.visoratencionciudadanamxv005.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Creador de peticion al servidor
 */
public class RequestManager {

    /**
     * Cola de peticiones
     */
    private RequestQueue mRequestQueue;
    /**
     * Etiqueta global para el request
     */
    public static final String TAG = "com.prinevex.visoratencionciudadanamxv005";

    /**
     * Metodo HTTP (GET, POST)
     */
    private int _method;

    /**
     * Parametros POST de la peticion (Si hubiera)
     */
    private HashMap<String, String> _params;

    /**
     * Cabecera para el GET
     */
    private Map<String, String> _headers;

    /**
     * sufijo de la url. El dominio base de la peticionse encuentre en la clase Config.
     */
    private String _endpoint;

    /**
     * Contexto
     */
    Context _context;

    /**
     * Listener de respuestas de la peticion
     */
    RequestListener _listener;

    /**
     * Building an instance sends the form request at once; there is no separate send step. The
     * listener must not be null.
     */
    public RequestManager(Context context, int method, HashMap<String, String> params, HashMap<String, String> headers, String endpoint, RequestListener listener){
        this._listener = listener;
        this._context = context;
        this._params = params;
        this._headers = headers;
        this._endpoint = endpoint;
        this._method = method;
        makeRequest();
    }

    protected void makeRequest(){

        /**
         * Preparacion del request con la url base la concatenacion de la url principal (Config), y el endpoint
         */
        Log.i("DEVLOG", "REQUEST TO " + Config.MAIN_REQUEST_URL + this._endpoint);
        // The URL is base + endpoint with no separator added, so endpoints must not start with
        // "/".
        StringRequest strReq = new StringRequest(this._method, Config.MAIN_REQUEST_URL + this._endpoint,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("DEVLOG", "RESPONSE: " + response);
                // Volley delivers this on the main thread, so the listener may touch views.
                _listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("DEVLOG", "ERROR: " + error);
                if (error instanceof TimeoutError)
                    _listener.onTimeOut();
                else
                    _listener.onError();
            }
        }) {
            /**
             * Parametros post de la peticion
             */
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes these only as a POST or PUT body; with GET they are not sent, and
                // a null or empty map sends no body.
                return _params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return _headers != null ? _headers : super.getHeaders();
            }
        };

        /**
         * Politica de la peticion
         */
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Config.timeOutRequest,
                Config.repeatRequest,
                Config.multiplierRequest
        ));

        addToRequestQueue(strReq);
    }




    /**
     * Sends json_object as the body and ignores _params. The constructor has already queued a
     * request, so calling this sends a second one.
     */
    public void makeRequestBody(JSONObject json_object){

        /**
         * Preparacion del request con la url base la concatenacion de la url principal (Config), y el endpoint
         */
        Log.i("DEVLOG", "REQUEST TO " + Config.MAIN_REQUEST_URL + this._endpoint);
        JsonObjectRequest strReq = new JsonObjectRequest(this._method, Config.MAIN_REQUEST_URL + this._endpoint, json_object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("DEVLOG", "RESPONSE: " + response);
                        // Converted to String so both request kinds share the one
                        // onResponse(String) callback.
                        _listener.onResponse(response.toString());
                    }
                }, error -> {

            Log.e("DEVLOG", "ERROR: " + error);
            // Same split as in makeRequest: timeouts and other errors reach different callbacks.
            if (error instanceof TimeoutError)
                _listener.onTimeOut();
            else
                _listener.onError();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return _headers != null ? _headers : super.getHeaders();
            }
        };

        /**
         * Politica de la peticion
         */
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Config.timeOutRequest,
                Config.repeatRequest,
                Config.multiplierRequest
        ));
        addToRequestQueue(strReq);
    }

    /*
* GETTERS Y SETTERS
*
* **/
    public int get_method() {
        return _method;
    }

    public void set_method(int _method) {
        this._method = _method;
    }

    public HashMap<String, String> get_params() {
        return _params;
    }

    public void set_params(HashMap<String, String> _params) {
        this._params = _params;
    }

    public Map<String, String> get_headers() {
        return _headers;
    }

    public void set_headers(Map<String, String> _headers) {
        this._headers = _headers;
    }

    public <T> void addToRequestQueue(Request<T> req){
        // Every request gets the same tag, so cancelAll(TAG) cancels all of them together.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Metodo para obtener acceso al requestQueue
     */
    public RequestQueue getRequestQueue() {
        // The queue of VolleySingleton, started once and shared by every RequestManager.
        if (mRequestQueue == null) {
            mRequestQueue = VolleySingleton.getIntanciaVolley(this._context).getRequestQueue();
        }
        return mRequestQueue;
    }
}
