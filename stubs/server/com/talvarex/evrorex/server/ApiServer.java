/*
 * Stand-in for the app's remote API: the https (and two http) hosts that its Retrofit services and tasks name
 * (sls/services/dev.evrorex.com, sls/services.soundzter.com, the *.example hosts ...). It is the end of an
 * HTTP proxy: the test harness points the JVM's proxy properties at it and trusts its certificate (see
 * install()), so the app's own URLs reach it unchanged. Each answer is computed from catalogue.json beside
 * this file and from what earlier calls stored (favourites, follows, bookmarks, saved articles, interests).
 */
package com.talvarex.evrorex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class ApiServer extends Dispatcher {

    /** One call as the routes see it: its endpoint name, its parameters (query, form and JSON body) and body. */
    public static final class Call {
        public final String host, path, name, method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final JsonObject body;
        /** The body's bytes as sent (a multipart upload's file, for one). */
        public byte[] bytes = new byte[0];
        /** "https" for a call through the TLS tunnel, "http" for one sent in clear to the plain proxy. */
        public String scheme = "https";

        Call(String host, String path, String method, String bodyText) {
            this.host = host;
            this.path = path;
            this.method = method;
            String last = path.substring(path.lastIndexOf('/') + 1);
            this.name = last.endsWith(".php") ? last.substring(0, last.length() - 4) : last;
            JsonObject json = null;
            if (bodyText.startsWith("{")) {
                json = JsonParser.parseString(bodyText).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet())
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
            } else if (!bodyText.isEmpty()) {
                HttpUrl form = HttpUrl.parse("http://form/?" + bodyText);
                if (form != null) for (String key : form.queryParameterNames()) params.put(key, form.queryParameter(key));
            }
            this.body = json;
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private static ApiServer running;

    private final File dataFile;
    private final Map<String, Function<Call, Object>> routes = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final MockWebServer tls = new MockWebServer(), plain = new MockWebServer();
    /** The catalogue, reloaded by reset(); user actions are stored into its "user" object. */
    public JsonObject data;
    /** Every call served since the last reset, in order. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    private ApiServer(File dataFile) {
        this.dataFile = dataFile;
        Routes.addAll(this);
    }

    /** The server of this JVM, started once, its data reloaded and the JVM pointed at it. */
    public static synchronized ApiServer start() throws Exception {
        if (running == null) {
            running = new ApiServer(new File(System.getProperty("api.data", "stubs/server/catalogue.json")));
            running.listen();
        }
        running.reset();
        running.install();
        return running;
    }

    /**
     * Answers the calls of an endpoint name, or, for a name that ends in "/", the calls of {name}{id} paths. Gives the
     * name's earlier answer, which a test that changes a route for a while puts back.
     */
    public Function<Call, Object> route(String name, Function<Call, Object> answer) {
        return routes.put(name, answer);
    }

    public synchronized void reset() throws Exception {
        try (Reader reader = new FileReader(dataFile)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        calls.clear();
    }

    public List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) if (call.name.equals(name)) found.add(call);
        }
        return found;
    }

    private void listen() throws Exception {
        // one authority a JVM: a second sandbox's server signs with the root that the first one had trusted
        HeldCertificate root;
        if (System.getProperty("api.root") != null) {
            root = HeldCertificate.decode(new String(Files.readAllBytes(Paths.get(System.getProperty("api.root")))));
        } else {
            root = new HeldCertificate.Builder().certificateAuthority(0).build();
            File saved = File.createTempFile("api-stand-in", ".pem");
            saved.deleteOnExit();
            Files.write(saved.toPath(), (root.certificatePem() + root.privateKeyPkcs8Pem()).getBytes());
            System.setProperty("api.root", saved.getPath());
        }
        HeldCertificate.Builder site = new HeldCertificate.Builder().signedBy(root);
        for (JsonElement domain : JsonParser.parseReader(new FileReader(dataFile)).getAsJsonObject().getAsJsonArray("domains")) {
            site.addSubjectAlternativeName(domain.getAsString()).addSubjectAlternativeName("*." + domain.getAsString());
        }
        HandshakeCertificates served = new HandshakeCertificates.Builder().heldCertificate(site.build(), root.certificate()).build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("api-stand-in", root.certificate());
        File trustStore = File.createTempFile("api-stand-in", ".p12");
        trustStore.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, "stand-in".toCharArray());
        }
        System.setProperty("api.trustStore", trustStore.getPath());
        tls.useHttps(served.sslSocketFactory(), true);
        tls.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        tls.setDispatcher(this);
        plain.setDispatcher(this);
        tls.start();
        plain.start();
    }

    /** The settings outside the app: the JVM's proxies lead to this server, whose certificate it trusts. */
    public void install() {
        System.setProperty("https.proxyHost", tls.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(tls.getPort()));
        System.setProperty("http.proxyHost", plain.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(plain.getPort()));
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("api.trustStore"));
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The proxy's tunnel ends in TLS: every connection starts with a CONNECT that upgrades it. */
    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        // the request line holds an absolute URL on the plain proxy, a path inside the tunnel
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.parse(target.startsWith("http") ? target : "https://" + request.getHeader("Host") + target);
        byte[] bytes = request.getBody().readByteArray();
        Call call = new Call(url.host(), url.encodedPath(), request.getMethod(), new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
        call.bytes = bytes;
        call.scheme = url.scheme();
        for (String key : url.queryParameterNames()) call.params.put(key, url.queryParameter(key));
        if (request.getHeader("Authorization") != null) call.params.put("Authorization", request.getHeader("Authorization"));
        // a {resource}/{id} path goes to its resource's route, else its name's; a path that neither routes falls to
        // its host's route, if any (the files hosts' images)
        String parent = call.path.substring(0, call.path.lastIndexOf('/') + 1);
        Function<Call, Object> route = routes.get(parent.substring(parent.lastIndexOf('/', parent.length() - 2) + 1));
        if (route == null) route = routes.getOrDefault(call.name, routes.get(call.host));
        calls.add(call);
        System.out.println("api stand-in: " + call.method + " " + call.host + call.path + (route == null ? " (no route)" : ""));
        if (route == null) {
            return new MockResponse().setResponseCode(404).setBody("{\"status\":\"0\",\"message\":\"not served\"}");
        }
        Object answer;
        synchronized (this) {
            answer = route.apply(call);
        }
        if (answer instanceof MockResponse && "HEAD".equals(call.method)) {
            // a HEAD answer is the GET's headers without its body (a body left on the connection spoils the next answer)
            MockResponse head = (MockResponse) answer;
            String length = head.getBody() == null ? "0" : String.valueOf(head.getBody().size());
            return head.setBody("").setHeader("Content-Length", length);
        }
        if (answer instanceof MockResponse) return (MockResponse) answer;
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(answer instanceof String ? (String) answer : gson.toJson(answer));
    }

    // helpers for the routes

    public JsonArray list(String name) {
        JsonArray array = data.getAsJsonArray(name);
        return array == null ? new JsonArray() : array;
    }

    /** The items of a catalogue list whose field equals the value (all of them when the value is empty). */
    public JsonArray where(String name, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : list(name)) {
            if (value == null || value.isEmpty() || value.equals(text(item, field))) found.add(item);
        }
        return found;
    }

    public static String text(JsonElement item, String field) {
        JsonElement value = item.getAsJsonObject().get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** What users stored: user -> kind (favourites, follows ...) -> ids in the order stored. */
    public List<String> stored(String user, String kind) {
        JsonObject users = data.has("user") ? data.getAsJsonObject("user") : new JsonObject();
        data.add("user", users);
        if (!users.has(user)) users.add(user, new JsonObject());
        JsonObject kinds = users.getAsJsonObject(user);
        if (!kinds.has(kind)) kinds.add(kind, new JsonArray());
        List<String> ids = new ArrayList<>();
        for (JsonElement id : kinds.getAsJsonArray(kind)) ids.add(id.getAsString());
        return ids;
    }

    public void store(String user, String kind, String id, boolean keep) {
        List<String> ids = stored(user, kind);
        ids.remove(id);
        if (keep) ids.add(id);
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        data.getAsJsonObject("user").getAsJsonObject(user).add(kind, array);
    }
}
