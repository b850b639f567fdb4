/*
 * Holds the shared settings for Volley requests: RequestManager joins MAIN_REQUEST_URL with an
 * endpoint suffix to build each URL and passes the timeout, retry and multiplier values to
 * DefaultRetryPolicy.
 */
package com.prinevex.visoratencionciudadanamxv005.webservice;

import com.android.volley.Request;

public class Config {
    //METHODS
    public static final int METHOD_GET = Request.Method.GET;
    public static final int METHOD_POST = Request.Method.POST;

    //PARAMS REQUEST
    public static final int timeOutRequest = 10000;
    /**
     * With zero retries, a request that exceeds 10000 ms goes straight to onTimeOut.
     */
    public static final int repeatRequest = 0;
    public static final int multiplierRequest = 0;

    //BASE URL
    public static final String MAIN_REQUEST_URL =  "https://www.reportes-ciudad.example/atencionCiudadana/principal/reportaBaches/" ;

    //ENDPOINTS
    public static final String ENDPOINT_INICIAR_SESION =  "servidor/iniciarSesion.php";
    /**
     * The base URL already ends in a slash, so these paths must not start with one.
     */
    public static final String ENDPOINT_CONSULTAR_SERVIDOR_PUBLICO =  "servidor/consultarServidor.php";
    public static final String ENDPOINT_REGISTRAR_SERVIDOR_PUBLICO =  "servidor/confirmarEmailServidor.php";
    public static final String ENDPOINT_VALIDAR_CUENTA =  "servidor/vigenciaCuenta.php";
    public static final String ENDPOINT_CAMBIOS_SPINNER =  "servidor/verificarCambiosSpinner.php";
    public static final String ENDPOINT_CONSULTAR_REPORTES =  "servidor/consultarReportes.php";

}
