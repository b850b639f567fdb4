/*
 * Stand-in for the app's PHP web server, which cannot be had here. It serves the app's endpoints
 * over HTTPS on 127.0.0.1:443 (stubs/hosts points both of the app's server names at it), working
 * on the accounts, categories and reports of stubs/datos.json and the photos of stubs/fotos.
 * Changes live in memory; each call of iniciar starts again from the data file.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorReportes {

    private static final String BASE = "/atencionCiudadana/principal/reportaBaches/";
    /**
     * The licence date given to every account. This stands in for a licence server, which always
     * refuses: the date is already reached, whatever the account or the data.
     */
    private static final String LICENCIA = "2023-02-28";
    private static final char[] CLAVE = "changeit".toCharArray();

    private static HttpsServer servidor;
    private static JSONObject datos;
    /** Photos stored by solicitudesAtendidas.php, by their path under BASE. */
    private static final Map<String, byte[]> fotos = new HashMap<>();

    public static synchronized void iniciar() throws Exception {
        datos = new JSONObject(Files.readString(Path.of("stubs/datos.json")));
        fotos.clear();
        if (servidor != null) {
            return;
        }
        KeyStore llaves = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            llaves.load(in, CLAVE);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(llaves, CLAVE);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext(BASE, ServidorReportes::atender);
        servidor.start();
    }

    private static synchronized void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath().substring(BASE.length());
        byte[] cuerpo;
        String tipo = "application/json; charset=utf-8";
        if (ex.getRequestMethod().equals("GET")) {
            cuerpo = fotos.get(ruta);
            Path archivo = Path.of("stubs", ruta);
            if (cuerpo == null && Files.isRegularFile(archivo)) {
                cuerpo = Files.readAllBytes(archivo);
            }
            tipo = ruta.endsWith(".png") ? "image/png" : "image/jpeg";
        } else {
            Map<String, String> p = parametros(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            Object respuesta;
            try {
                respuesta = responder(ruta, p);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            if (respuesta instanceof String) {
                tipo = "text/plain; charset=utf-8";
            }
            cuerpo = respuesta == null ? null : respuesta.toString().getBytes(UTF_8);
        }
        if (cuerpo == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", tipo);
            ex.sendResponseHeaders(200, cuerpo.length);
            ex.getResponseBody().write(cuerpo);
        }
        ex.close();
    }

    private static Map<String, String> parametros(String cuerpo) {
        Map<String, String> p = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                p.put(URLDecoder.decode(par.substring(0, igual), UTF_8), URLDecoder.decode(par.substring(igual + 1), UTF_8));
            }
        }
        return p;
    }

    private static Object responder(String ruta, Map<String, String> p) throws JSONException {
        switch (ruta) {
            case "servidor/iniciarSesion.php":
                return iniciarSesion(p.get("correotel"), p.get("password"));
            case "servidor/consultarServidor.php": {
                JSONObject cuenta = buscar("servidores", "correo", p.get("correo"));
                return cuenta == null ? new JSONObject() : new JSONObject().put("idServidor", cuenta.get("idServidor"));
            }
            case "servidor/confirmarEmailServidor.php":
                return confirmarEmail(p);
            case "servidor/vigenciaCuenta.php": {
                JSONObject cuenta = buscar("servidores", "correo", p.get("correo"));
                return new JSONObject().put("fechaLicencia", LICENCIA)
                        .put("status", cuenta != null && cuenta.getBoolean("correoConfirmado") ? 1 : 0)
                        .put("statususer", cuenta != null && cuenta.getBoolean("atiendeReportes") ? 1 : 0);
            }
            case "servidor/verificarCambiosSpinner.php":
                return datos.getInt("versionCategorias");
            case "servidor/consultarCategorias.php":
                return datos.getJSONArray("categorias");
            case "servidor/consultarReportes.php":
                return consultarReportes(p.get("cate"), p.get("status"));
            case "servidor/solicitudesAtendidas.php":
                return atenderReporte(p);
            default:
                return null;
        }
    }

    private static JSONObject iniciarSesion(String correoTel, String password) throws JSONException {
        JSONObject cuenta = buscar("servidores", "correo", correoTel);
        if (cuenta == null) {
            cuenta = buscar("servidores", "telefono", correoTel);
        }
        JSONObject respuesta = new JSONObject().put("codigo", 0);
        if (cuenta == null) {
            return respuesta.put("mensaje", "Usuario no registrado");
        }
        if (!cuenta.getString("password").equals(password)) {
            return respuesta.put("mensaje", "Contraseña incorrecta");
        }
        respuesta.put("codigo", 1).put("mensaje", "Bienvenido " + cuenta.getString("nombre"));
        for (String campo : new String[]{"nombre", "apePat", "apeMat", "correo", "telefono", "area"}) {
            respuesta.put(campo, cuenta.get(campo));
        }
        return respuesta;
    }

    /**
     * With no idServidor, registers a new account whose email is still to be confirmed (id 1), or
     * answers id 2 for an email already registered. With a known idServidor, saves the profile
     * sent, its password aside, once it has a name, first surname and email (validar 1).
     */
    private static JSONObject confirmarEmail(Map<String, String> p) throws JSONException {
        JSONObject respuesta = new JSONObject().put("success", false).put("validar", 0);
        String idServidor = p.getOrDefault("idServidor", "");
        if (idServidor.isEmpty()) {
            if (buscar("servidores", "correo", p.get("email")) != null) {
                return respuesta.put("success", true).put("id", 2).put("mensaje", "El correo ya está registrado");
            }
            JSONArray servidores = datos.getJSONArray("servidores");
            servidores.put(new JSONObject().put("idServidor", String.valueOf(servidores.length() + 1))
                    .put("nombre", p.get("nombre")).put("apePat", p.get("apePat")).put("apeMat", p.get("apeMat"))
                    .put("correo", p.get("email")).put("password", p.get("password")).put("telefono", p.get("telefono"))
                    .put("area", p.get("area")).put("correoConfirmado", false).put("atiendeReportes", false));
            return respuesta.put("success", true).put("id", 1)
                    .put("mensaje", "Registro exitoso, confirme su correo desde su bandeja de entrada");
        }
        JSONObject cuenta = buscar("servidores", "idServidor", idServidor);
        if (cuenta != null && !p.get("nombre").isEmpty() && !p.get("apePat").isEmpty() && !p.get("email").isEmpty()) {
            cuenta.put("nombre", p.get("nombre")).put("apePat", p.get("apePat")).put("apeMat", p.get("apeMat"))
                    .put("correo", p.get("email")).put("telefono", p.get("telefono")).put("area", p.get("area"));
            respuesta.put("validar", 1);
        }
        return respuesta;
    }

    /**
     * Category "15" is every category; status is "Todos Los Reportes", "Atendidos" or "No Atendidos".
     * The reports found are listed under "usuario", which is left out when none is found.
     */
    private static JSONObject consultarReportes(String cate, String status) throws JSONException {
        JSONArray usuario = new JSONArray();
        JSONArray reportes = datos.getJSONArray("reportes");
        for (int i = 0; i < reportes.length(); i++) {
            JSONObject reporte = new JSONObject(reportes.getJSONObject(i).toString());
            String idCategoria = String.valueOf(reporte.remove("idCategoria"));
            String estatus = reporte.getString("estatus");
            if ((cate.equals("15") || cate.equals(idCategoria))
                    && (status.equals("Todos Los Reportes") || status.equals(estatus.equals("Atendido") ? "Atendidos" : "No Atendidos"))) {
                usuario.put(reporte.put("categoria", buscar("categorias", "idCategoria", idCategoria).getString("categoria")));
            }
        }
        return usuario.length() == 0 ? new JSONObject() : new JSONObject().put("usuario", usuario);
    }

    /**
     * A servant allowed to work on reports sets a citizen's report to Pendiente ("0") or Atendido
     * ("1") with a comment and a photo, which is then served at the report's urlImagenAtendido.
     */
    private static String atenderReporte(Map<String, String> p) throws JSONException {
        JSONObject cuenta = buscar("servidores", "idServidor", p.get("servidor"));
        JSONObject reporte = buscar("reportes", "idReporte", p.get("reporte"));
        if (cuenta == null || !cuenta.getBoolean("atiendeReportes") || reporte == null
                || !reporte.getString("idCiudadano").equals(p.get("ciudadano")) || p.get("imagen") == null) {
            return "sin cambios";
        }
        String foto = "atendidos/" + reporte.getString("idReporte") + ".jpg";
        fotos.put(foto, Base64.getMimeDecoder().decode(p.get("imagen")));
        reporte.put("estatus", "1".equals(p.get("estatus")) ? "Atendido" : "Pendiente")
                .put("comentarios", p.get("comentarios")).put("urlImagenAtendido", foto);
        return "registra";
    }

    /** The first entry of the list whose field, read as text, equals valor; null if none. */
    private static JSONObject buscar(String lista, String campo, String valor) throws JSONException {
        JSONArray filas = datos.getJSONArray(lista);
        for (int i = 0; i < filas.length(); i++) {
            if (filas.getJSONObject(i).get(campo).toString().equals(valor)) {
                return filas.getJSONObject(i);
            }
        }
        return null;
    }
}
