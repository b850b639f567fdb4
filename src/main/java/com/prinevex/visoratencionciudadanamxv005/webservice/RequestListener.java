package com.prinevex.visoratencionciudadanamxv005.webservice;

/**
 * Listener procesador de la respuesta (Callback)
 */
public interface RequestListener {
    /**
     * Exactly one of these is called per request: onTimeOut for a TimeoutError, and onError for
     * every other failure.
     */
    public void onError();
    public void onResponse(String response);
    public void onTimeOut();
}
