/*
 * Stand-in for the Zenteria platform server, which cannot be had here. Not part of the library: the
 * tests start it in-process, and the README shows how to start it alone. It listens on 127.0.0.1 at
 * the port of the config file's api_host, checks each request's HMAC signature as HmacAuth makes it,
 * and keeps users, verifications, trucodes and user identifiers in memory. It reads and writes plain
 * maps, never the library's DTOs, so that a wrong JSON name in a DTO shows.
 */
package com.zenteria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

import zenteria.com.fasterxml.jackson.core.JsonProcessingException;
import zenteria.com.fasterxml.jackson.databind.ObjectMapper;

public final class PlatformServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final int INTERVAL_SECONDS = 1;

    private static final String CONFIG_PATH = "/trucode/v1/config";
    private static final String SIGNATURES_PATH = "/trucode/v1/signatures";
    private static final String BEACONS_PATH = "/trucode/v1/beacons";
    private static final String VERIFICATIONS_PATH = "/api/v1/verifications";
    private static final String USERS_PATH = "/internal/v1/users";
    private static final String ACCOUNT_LOOKUPS_PATH = "/internal/v1/account_lookups";
    private static final String USER_IDENTIFIERS_PATH = "/api/v2/user_identifiers";

    private final HttpServer server;
    private final String accessToken;
    private final String macKey;
    private final List<String> endpoints;
    // The server's default executor handles one request at a time, so plain maps are enough.
    private final Map<Object, Map<String, Object>> users = new HashMap<>();
    private final Map<Object, Map<String, Object>> verifications = new HashMap<>();
    private final Map<Object, Map<String, Object>> trucodes = new HashMap<>();
    private final Map<Object, Map<String, Object>> userIdentifiers = new HashMap<>();

    /**
     * Starts the server. With no endpoints given, it announces its own base URL.
     */
    @SuppressWarnings("unchecked")
    public PlatformServer(Path configFile, Path usersFile, List<String> endpoints) throws IOException {
        final Map<String, Object> config = JSON.readValue(configFile.toFile(), Map.class);
        final int port = new URL(String.valueOf(config.get("api_host"))).getPort();
        accessToken = String.valueOf(config.get("access_token"));
        macKey = String.valueOf(config.get("mac_key"));
        for (Map<String, Object> user : (List<Map<String, Object>>) JSON.readValue(usersFile.toFile(), List.class)) {
            users.put(user.get("zenteria_id"), user);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Math.max(port, 0)), 0);
        server.createContext("/", this::handle);
        server.start();
        this.endpoints = new ArrayList<>(endpoints.isEmpty() ? Collections.singletonList(baseUrl()) : endpoints);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The endpoints announced by the config call; changes to this list are announced from then on.
     */
    public List<String> endpoints() {
        return endpoints;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = "POST".equals(exchange.getRequestMethod()) ? 201 : 200;
        Object reply;
        try {
            final byte[] body = readAll(exchange.getRequestBody());
            final URI uri = exchange.getRequestURI();
            if ("GET".equals(exchange.getRequestMethod()) && BEACONS_PATH.equals(uri.getRawPath())) {
                reply = scan(query(uri.getRawQuery()));
                status = 201;
            } else if (!isSigned(exchange, body)) {
                throw new Refusal(401, "bad or missing HMAC authorization");
            } else {
                reply = route(exchange.getRequestMethod(), uri, body);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = Collections.singletonMap("error", refusal.getMessage());
        } catch (IllegalArgumentException | JsonProcessingException ex) {
            status = 400;
            reply = Collections.singletonMap("error", ex.getMessage());
        }
        final byte[] bytes = JSON.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Request-Id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private Object route(String method, URI uri, byte[] body) throws IOException {
        final String path = uri.getRawPath();
        final String id = path.substring(path.lastIndexOf('/') + 1);
        final boolean get = "GET".equals(method);
        final boolean post = "POST".equals(method);
        if (get && CONFIG_PATH.equals(path)) {
            return Collections.singletonMap("endpoints", endpoints);
        } else if (post && SIGNATURES_PATH.equals(path)) {
            final Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("relying_party_id", UUID.nameUUIDFromBytes(accessToken.getBytes(StandardCharsets.UTF_8)));
            reply.put("signature", trucodeSignature(query(uri.getRawQuery())));
            return reply;
        } else if (get && path.equals(BEACONS_PATH + "/" + id)) {
            return found(trucodes, id);
        } else if (post && VERIFICATIONS_PATH.equals(path)) {
            return createVerification(JSON.readValue(body, Map.class));
        } else if (get && path.equals(VERIFICATIONS_PATH + "/" + id)) {
            return verification(id);
        } else if (get && path.equals(USERS_PATH + "/" + id)) {
            return found(users, id);
        } else if (post && ACCOUNT_LOOKUPS_PATH.equals(path)) {
            final Object email = JSON.readValue(body, Map.class).get("email");
            final Map<String, Object> user = userWithEmail(email);
            if (user == null) {
                throw new Refusal(404, "no user has the email " + email);
            }
            final Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("email", email);
            reply.put("zenteria_id", user.get("zenteria_id"));
            return reply;
        } else if (post && USER_IDENTIFIERS_PATH.equals(path)) {
            final Map<String, Object> request = JSON.readValue(body, Map.class);
            found(users, request.get("zenteria_id"));
            final Map<String, Object> identifier = new LinkedHashMap<>();
            identifier.put("zenteria_id", request.get("zenteria_id"));
            identifier.put("identifier", request.get("identifier"));
            userIdentifiers.put(identifier.get("identifier"), identifier);
            return identifier;
        } else if (get && path.equals(USER_IDENTIFIERS_PATH + "/" + id)) {
            return found(userIdentifiers, id);
        }
        throw new Refusal(404, "no such endpoint: " + method + " " + path);
    }

    /**
     * The user's app opening a trucode URL: it needs no Authorization, only a valid signature.
     */
    private Map<String, Object> scan(Map<String, String> query) {
        if (!trucodeSignature(query).equals(query.get("signature"))) {
            throw new Refusal(403, "the trucode signature does not match");
        }
        final Object zenteriaId = found(users, query.get("zenteria_id")).get("zenteria_id");
        final Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("zenteria_id", zenteriaId);
        fields.put("action", query.get("action"));
        fields.put("resource", query.get("resource"));
        fields.put("desired_level", Integer.valueOf(query.get("level")));
        final Map<String, Object> verification = newVerification(fields, "IN_PROGRESS");

        final Map<String, Object> trucode = new LinkedHashMap<>();
        trucode.put("zenteria_id", zenteriaId);
        trucode.put("reference_id", query.get("reference_id"));
        trucode.put("desired_level", fields.get("desired_level"));
        trucode.put("verification_id", verification.get("verification_id"));
        trucodes.put(query.get("reference_id"), trucode);
        return trucode;
    }

    private Map<String, Object> createVerification(Map<String, Object> request) {
        final Object zenteriaId = request.get("zenteria_id");
        if (zenteriaId != null) {
            return newVerification(request, users.containsKey(zenteriaId) ? "IN_PROGRESS" : "INVALID_ZENTERIA_ID");
        }
        final Map<String, Object> user = userWithEmail(request.get("email"));
        if (user == null) {
            return newVerification(request, "INVALID_EMAIL");
        }
        request.put("zenteria_id", user.get("zenteria_id"));
        return newVerification(request, "IN_PROGRESS");
    }

    private Map<String, Object> newVerification(Map<String, Object> fields, String status) {
        final long now = System.currentTimeMillis();
        final Map<String, Object> verification = new LinkedHashMap<>(fields);
        verification.put("verification_id", UUID.randomUUID().toString());
        verification.put("status", status);
        verification.put("interval", INTERVAL_SECONDS);
        verification.put("created_date", now);
        verification.put("updated_date", now);
        verifications.put(verification.get("verification_id"), verification);
        return verification;
    }

    /**
     * Once its interval has passed, a verification in progress is accepted for an active user at
     * the level asked for, and rejected for an inactive one.
     */
    private Map<String, Object> verification(String id) {
        final Map<String, Object> verification = found(verifications, id);
        final long now = System.currentTimeMillis();
        if ("IN_PROGRESS".equals(verification.get("status"))
                && now - (Long) verification.get("created_date") >= INTERVAL_SECONDS * 1000L) {
            final boolean active = "active".equals(users.get(verification.get("zenteria_id")).get("status"));
            verification.put("status", active ? "ACCEPTED" : "REJECTED");
            if (active) {
                verification.put("accepted_level", verification.get("desired_level"));
            }
            verification.put("updated_date", now);
        }
        return verification;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> userWithEmail(Object email) {
        for (Map<String, Object> user : users.values()) {
            for (Map<String, Object> entry : (List<Map<String, Object>>) user.get("emails")) {
                if (entry.get("email").equals(email)) {
                    return user;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> found(Map<Object, Map<String, Object>> items, Object id) {
        final Map<String, Object> item = items.get(id);
        if (item == null) {
            throw new Refusal(404, "not found: " + id);
        }
        return item;
    }

    /**
     * Recomputes the Authorization header the way HmacAuth makes it and compares the two.
     */
    private boolean isSigned(HttpExchange exchange, byte[] body) {
        final URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        if (uri.getRawQuery() != null && !uri.getRawQuery().trim().isEmpty()) {
            path = path + "?" + uri.getRawQuery();
        }
        final String signed = String.join("\n",
                exchange.getRequestMethod(),
                DigestUtils.md5Hex(body),
                header(exchange, "Content-Type"),
                header(exchange, "X-Date"),
                path);
        final String signature = Base64.getEncoder().encodeToString(hmacHex(signed).getBytes(StandardCharsets.UTF_8));
        return ("ZENTERIA " + accessToken + ":" + signature).equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private static String header(HttpExchange exchange, String name) {
        final String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private String trucodeSignature(Map<String, String> query) {
        final List<String> values = new ArrayList<>();
        for (String name : Arrays.asList("reference_id", "action", "resource", "level", "callback_url")) {
            values.add(query.getOrDefault(name, ""));
        }
        return hmacHex(String.join("\n", values));
    }

    private String hmacHex(String text) {
        return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, macKey).hmacHex(text);
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        final Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            final int equals = pair.indexOf('=');
            values.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static final class Refusal extends RuntimeException {
        private final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: PlatformServer <config.json> <users.json> [endpoint to announce ...]");
            System.exit(2);
        }
        final PlatformServer server = new PlatformServer(Paths.get(args[0]), Paths.get(args[1]),
                Arrays.asList(args).subList(2, args.length));
        System.out.println("Platform stand-in listening on " + server.baseUrl() + ", announcing " + server.endpoints());
    }
}
