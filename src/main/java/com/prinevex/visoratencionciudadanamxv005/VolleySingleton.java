package com.prinevex.visoratencionciudadanamxv005;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue shared by the image loads, the status update, the reports list and every
 * RequestManager, made from the application context.
 */
public class VolleySingleton {

    private static VolleySingleton intanciaVolley;
    private RequestQueue request;

    private VolleySingleton(Context context) {
        request = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getIntanciaVolley(Context context) {
        if (intanciaVolley == null) {
            intanciaVolley = new VolleySingleton(context);
        }
        return intanciaVolley;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        request.add(req);
    }

    public RequestQueue getRequestQueue() {
        return request;
    }
}
