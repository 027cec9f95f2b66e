/*
 * Stand-in for the app's REST API and its site (stubs/api): the real ones can't be had here. A
 * small HTTP server on this machine that answers the requests the app sends, Tastypie-style
 * ({"meta": {...}, "objects": [...]}), from the data files in stubs/api/data: radios (filtered,
 * searched, paged, one by slug), comments (listed and posted), matches, the problem report, logos
 * and crests, and each radio's stream (a plain WAV stream, or an HLS playlist for one radio).
 * Ratings and comment totals are worked out from the comments, so a posted comment counts at once.
 */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    public static final String API_PATH = "/r4api/v2";

    private static final Pattern RADIO = Pattern.compile(API_PATH + "/radio/([a-z0-9-]+)/");
    private static final Pattern PROBLEMA = Pattern.compile("/problema/([a-z0-9-]+)/");
    private static final Pattern STREAM = Pattern.compile("/stream/([a-z0-9-]+)");
    private static final Pattern HLS = Pattern.compile("/hls/([a-z0-9-]+)/(playlist\\.m3u8|segment0\\.ts)");
    private static final Pattern MEDIA = Pattern.compile("/media/([a-z0-9_-]+\\.png)");
    private static final Pattern API_KEY = Pattern.compile("ApiKey [^:\\s]+:\\S+");
    private static final byte[] WAV = wav();

    private static ApiServer forApp;

    private final Path data;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private HttpServer server;
    private int port;
    private final List<JsonObject> radios = new ArrayList<>();
    private final List<JsonObject> comentarios = new ArrayList<>();
    private final List<JsonObject> partidas = new ArrayList<>();
    private final Map<String, JsonObject> times = new HashMap<>();
    private final List<String> problemas = Collections.synchronizedList(new ArrayList<String>());

    private ApiServer(int port, Path data) throws IOException {
        this.data = data;
        this.port = port;
        for (JsonElement radio : read("radios.json").getAsJsonArray()) {
            radios.add(radio.getAsJsonObject());
        }
        for (JsonElement comentario : read("comentarios.json").getAsJsonArray()) {
            comentarios.add(comentario.getAsJsonObject());
        }
        JsonObject futebol = read("partidas.json").getAsJsonObject();
        for (JsonElement time : futebol.getAsJsonArray("times")) {
            times.put(time.getAsJsonObject().get("nome").getAsString(), time.getAsJsonObject());
        }
        for (JsonElement partida : futebol.getAsJsonArray("partidas")) {
            partidas.add(partida.getAsJsonObject());
        }
        partidas.sort((a, b) -> a.get("data").getAsString().compareTo(b.get("data").getAsString()));
        start();
    }

    /**
     * The server the app in this JVM talks to: started once, on a free port, with the system
     * properties that RRZApi reads pointed at it. Call before the app's first request.
     */
    public static synchronized ApiServer forApp() throws IOException {
        if (forApp == null) {
            forApp = new ApiServer(0, Paths.get(System.getProperty("stubs.api.data", "stubs/api/data")));
            System.setProperty("acheradios.api.host", forApp.base() + API_PATH);
            System.setProperty("acheradios.problema.uri", forApp.base() + "/problema/");
        }
        return forApp;
    }

    public String base() {
        return "http://127.0.0.1:" + port;
    }

    /**
     * The slugs of the problem reports received, oldest first.
     */
    public List<String> problemas() {
        return new ArrayList<>(problemas);
    }

    /**
     * Stops answering: connections to the port are refused until start().
     */
    public void stop() {
        server.stop(0);
        server = null;
    }

    /**
     * Answers again, on the same port, with the data as it was when stopped; a running server
     * goes on as it is.
     */
    public void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    private JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if (path.startsWith(API_PATH + "/")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                // Any header of the form "ApiKey name:key" is accepted and no key is looked up.
                // Tastypie's ApiKeyAuthentication, by contrast, checks the user and key against
                // the stored keys.
                if (auth == null || !API_KEY.matcher(auth).matches()) {
                    send(exchange, 401, "application/json", "{\"error\": \"ApiKey authorization required\"}");
                } else if (path.equals(API_PATH + "/radio/")) {
                    listarRadios(exchange, query);
                } else if (path.equals(API_PATH + "/radio/busca/")) {
                    buscarRadios(exchange, query);
                } else if ((m = RADIO.matcher(path)).matches()) {
                    radioPorSlug(exchange, m.group(1));
                } else if (path.equals(API_PATH + "/comentario/")) {
                    if ("POST".equals(exchange.getRequestMethod())) {
                        comentar(exchange);
                    } else {
                        listarComentarios(exchange, query);
                    }
                } else if (path.equals(API_PATH + "/partida/")) {
                    listarPartidas(exchange, query);
                } else {
                    send(exchange, 404, "application/json", "{}");
                }
            } else if ((m = PROBLEMA.matcher(path)).matches()) {
                boolean conhecida = radioPorSlug(m.group(1)) != null;
                if (conhecida) {
                    problemas.add(m.group(1));
                }
                send(exchange, conhecida ? 200 : 404, "application/json", "{\"sucesso\": " + conhecida + "}");
            } else if ((m = MEDIA.matcher(path)).matches() && Files.isRegularFile(data.resolve(m.group(1)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(data.resolve(m.group(1))));
            } else if ((m = STREAM.matcher(path)).matches() && radioPorSlug(m.group(1)) != null) {
                send(exchange, 200, "audio/wav", WAV);
            } else if ((m = HLS.matcher(path)).matches() && radioPorSlug(m.group(1)) != null) {
                if (m.group(2).equals("playlist.m3u8")) {
                    send(exchange, 200, "application/vnd.apple.mpegurl",
                            "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\nsegment0.ts\n");
                } else {
                    send(exchange, 200, "video/mp2t", WAV);
                }
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", new Gson().toJson(Collections.singletonMap("error", String.valueOf(e.getMessage()))));
        }
    }

    // radio_list: destaque__exact, id__in, order_by=? (random), limit, offset
    private void listarRadios(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<JsonObject> lista = new ArrayList<>();
        Set<String> ids = null;
        if (query.containsKey("id__in")) {
            ids = new HashSet<>();
            for (String id : query.get("id__in").split(",")) {
                ids.add(id.trim());
            }
        }
        for (JsonObject radio : radios) {
            if (query.containsKey("destaque__exact") && !radio.get("destaque").getAsString().equals(query.get("destaque__exact"))) {
                continue;
            }
            if (ids != null && !ids.contains(radio.get("id").getAsString())) {
                continue;
            }
            lista.add(radio);
        }
        if ("?".equals(query.get("order_by"))) {
            Collections.shuffle(lista);
        }
        sendPage(exchange, query, lista, false);
    }

    // radio/busca: q found in the name, ignoring case and accents
    private void buscarRadios(HttpExchange exchange, Map<String, String> query) throws IOException {
        String q = semAcento(query.containsKey("q") ? query.get("q") : "");
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject radio : radios) {
            if (semAcento(radio.get("nome").getAsString()).contains(q)) {
                lista.add(radio);
            }
        }
        sendPage(exchange, query, lista, false);
    }

    private void radioPorSlug(HttpExchange exchange, String slug) throws IOException {
        JsonObject radio = radioPorSlug(slug);
        if (radio == null) {
            send(exchange, 404, "application/json", "{}");
        } else {
            send(exchange, 200, "application/json", radioJson(radio, true).toString());
        }
    }

    private void listarComentarios(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<JsonObject> lista = new ArrayList<>();
        synchronized (comentarios) {
            for (JsonObject comentario : comentarios) {
                if (!query.containsKey("radio_id__exact") || comentario.get("radio_id").getAsString().equals(query.get("radio_id__exact"))) {
                    lista.add(0, comentario);
                }
            }
        }
        sendPage(exchange, query, lista, true);
    }

    /**
     * Stores the posted comment; answers 201 with an empty body, as the API does.
     */
    private void comentar(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        int radioId = body.get("radio_id").getAsInt();
        long nota = Math.round(body.get("nota").getAsDouble());
        if (radioPorId(radioId) == null || nota < 1 || nota > 5) {
            throw new IllegalArgumentException("radio_id or nota out of range");
        }
        JsonObject comentario = new JsonObject();
        comentario.addProperty("radio_id", radioId);
        for (String campo : new String[]{"autor_nome", "autor_email", "texto"}) {
            String valor = body.get(campo).getAsString().trim();
            if (valor.isEmpty()) {
                throw new IllegalArgumentException(campo + " is empty");
            }
            comentario.addProperty(campo, valor);
        }
        comentario.addProperty("score", nota);
        synchronized (comentarios) {
            comentario.addProperty("id", comentarios.isEmpty() ? 1 : comentarios.get(comentarios.size() - 1).get("id").getAsInt() + 1);
            comentarios.add(comentario);
        }
        exchange.getResponseHeaders().add("Location", API_PATH + "/comentario/" + comentario.get("id") + "/");
        send(exchange, 201, "application/json", new byte[0]);
    }

    // partida_list: in date order (sorted on load), with the teams and tournament nested
    private void listarPartidas(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject partida : partidas) {
            JsonObject item = partida.deepCopy();
            item.add("mandante", timeJson(partida.get("mandante").getAsString()));
            item.add("visitante", timeJson(partida.get("visitante").getAsString()));
            JsonObject torneio = new JsonObject();
            torneio.addProperty("nome", partida.get("torneio").getAsString());
            item.add("torneio", torneio);
            lista.add(item);
        }
        sendPage(exchange, query, lista, true);
    }

    private JsonObject timeJson(String nome) {
        JsonObject time = times.get(nome).deepCopy();
        time.add("escudo", absoluta(time.get("escudo")));
        return time;
    }

    /**
     * A radio as the API shows it: rating and comment total from the comments, URLs made absolute,
     * and in detail the city as an object.
     */
    private JsonObject radioJson(JsonObject radio, boolean detalhe) {
        JsonObject json = radio.deepCopy();
        int total = 0;
        int soma = 0;
        synchronized (comentarios) {
            for (JsonObject comentario : comentarios) {
                if (comentario.get("radio_id").getAsInt() == radio.get("id").getAsInt()) {
                    total++;
                    soma += comentario.get("score").getAsInt();
                }
            }
        }
        json.addProperty("nota", total == 0 ? 0.0 : Math.round(soma * 10.0 / total) / 10.0);
        json.addProperty("comentarios_total", total);
        json.add("imagem", absoluta(radio.get("imagem")));
        json.add("player_url", absoluta(radio.get("player_url")));
        if (detalhe) {
            JsonObject cidade = new JsonObject();
            cidade.addProperty("nome", radio.get("cidade").getAsString());
            json.add("cidade", cidade);
        }
        return json;
    }

    private JsonElement absoluta(JsonElement url) {
        return url.isJsonNull() ? url : new JsonPrimitive(base() + url.getAsString());
    }

    private JsonObject radioPorSlug(String slug) {
        for (JsonObject radio : radios) {
            if (radio.get("slug").getAsString().equals(slug)) {
                return radio;
            }
        }
        return null;
    }

    private JsonObject radioPorId(int id) {
        for (JsonObject radio : radios) {
            if (radio.get("id").getAsInt() == id) {
                return radio;
            }
        }
        return null;
    }

    /**
     * Sends one page of the list: limit (20 when not given, 0 for all) items from offset.
     */
    private void sendPage(HttpExchange exchange, Map<String, String> query, List<JsonObject> lista, boolean pronto) throws IOException {
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        if (limit < 0 || offset < 0) {
            throw new IllegalArgumentException("limit and offset must not be negative");
        }
        // limit 0 returns the whole list and a large limit is not capped. Tastypie's paginator
        // caps both at its max_limit, which defaults to 1000.
        int fim = limit == 0 ? lista.size() : Math.min(lista.size(), offset + limit);
        JsonArray objects = new JsonArray();
        for (int i = offset; i < fim; i++) {
            objects.add(pronto ? lista.get(i) : radioJson(lista.get(i), false));
        }
        // The meta here has no "previous" link, unlike Tastypie's paginator, which includes one.
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", limit);
        meta.addProperty("offset", offset);
        meta.addProperty("total_count", lista.size());
        // The next link carries only limit and offset. Tastypie's paginator keeps the request's
        // other query parameters, such as filters and the search term.
        meta.addProperty("next", fim < lista.size() ? exchange.getRequestURI().getPath() + "?limit=" + limit + "&offset=" + fim : null);
        JsonObject page = new JsonObject();
        page.add("meta", meta);
        page.add("objects", objects);
        send(exchange, 200, "application/json", page.toString());
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String semAcento(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /**
     * Two seconds of a 440 Hz tone: 8 kHz, 8-bit mono PCM in a WAV file.
     */
    private static byte[] wav() {
        int samples = 16000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, 8000, 4);
        writeLe(out, 8000, 4);
        writeLe(out, 1, 2);
        writeLe(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLe(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/json") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
