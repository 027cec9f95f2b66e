/*
 * Constant endpoint pieces shared by the app's requests: callers join HOST with a path and an
 * encoded query, and send API_USERNAME and API_KEY in an ApiKey Authorization header. The system
 * properties acheradios.api.host and acheradios.problema.uri point HOST and URI_PROBLEMA elsewhere,
 * such as at the API stand-in in stubs/.
 */
package net.alnotec.acheradios;

public class RRZApi {

    public static final String HOST = System.getProperty("acheradios.api.host", "https://api.radios.example/r4api/v2");

    public static final String PATH_RADIO = "/radio/";
    public static final String PATH_PARTIDA = "/partida/";
    public static final String PATH_BUSCA = "/radio/busca/";
    public static final String PATH_COMENTARIO = "/comentario/";
    public static final String PATH_CATEGORIA = "/categoria/";
    public static final String PATH_CIDADE = "/cidade/";

    public static final String URI_PROBLEMA = System.getProperty("acheradios.problema.uri", "http://www.radios.example/problema/");

    /**
     * Kept as text because it goes straight into a query parameter; it caps each page of results.
     */
    public static final String API_LIMIT = "10";
    public static final String API_FORMAT = "json";
    public static final String API_USERNAME = "android";
    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * Instanciar sob hipótese alguma
     */
    private RRZApi() {

    }
}
