/*
 * Holds the Zenteria platform settings and builds its API URLs. fromInputStream fills the
 * inherited endpoint, access token and MAC key from a JSON object. Every URL getter then resolves
 * an absolute path against that endpoint, so any path on the endpoint itself is dropped.
 */
package com.zenteria.client.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import zenteria.com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The configuration class used for instantiating and passing parameters into
 * the Zenteria Client.
 */
public class ZenteriaClientConfig extends AbstractConfig {

    private final static String VERIFICATIONS_PATH = "/api/v1/verifications";
    private final static String USERS_PATH = "/internal/v1/users";
    private final static String ACCOUNT_LOOKUPS_PATH = "/internal/v1/account_lookups";
    private final static String USER_IDENTIFIERS_PATH = "/api/v2/user_identifiers";
    private final static String ACCESS_TOKEN_KEY = "access_token";
    private final static String API_HOST_KEY = "api_host";
    private final static String MAC_KEY_KEY = "mac_key";

    /**
     * Reads the JSON as a plain map and converts each value with String.valueOf. Without an
     * api_host key the endpoint text becomes null, new URL rejects it, and the
     * MalformedURLException leaves as the declared IOException.
     */
    public static ZenteriaClientConfig fromInputStream(InputStream jsonInputStream) throws IOException {
        final Map map = new ObjectMapper().readValue(jsonInputStream, Map.class);
        // Double-brace initialisation returns an anonymous subclass, so getClass() is not
        // ZenteriaClientConfig itself.
        return new ZenteriaClientConfig() {{
            setEndpointUrl(new URL(String.valueOf(map.get(API_HOST_KEY))));
            setAccessToken(String.valueOf(map.get(ACCESS_TOKEN_KEY)));
            setMacKey(String.valueOf(map.get(MAC_KEY_KEY)));
        }};
    }

    public URL getVerificationsUrl() {
        return quietlyGenerateUrl(getEndpointUrl(), VERIFICATIONS_PATH);
    }

    /**
     * The UUID is written in its standard lowercase hyphenated form as the last path segment.
     */
    public URL getVerificationsUrl(UUID verificationId) {
        return quietlyGenerateUrl(getEndpointUrl(), String.format("%s/%s", VERIFICATIONS_PATH, verificationId));
    }

    public URL getAccountLookupsUrl() {
        return quietlyGenerateUrl(getEndpointUrl(), ACCOUNT_LOOKUPS_PATH);
    }

    /**
     * zenteriaId is appended as given, so 123456789 gives /internal/v1/users/123456789.
     */
    public URL getUserUrl(String zenteriaId) {
        return quietlyGenerateUrl(getEndpointUrl(), String.format("%s/%s", USERS_PATH, zenteriaId));
    }

    public URL getUserIdentifiersUrl() {
        return quietlyGenerateUrl(getEndpointUrl(), USER_IDENTIFIERS_PATH);
    }

    /**
     * identifier is placed after a slash exactly as given, in the same way as the user URL.
     */
    public URL getUserIdentifiersUrl(String identifier) {
        return quietlyGenerateUrl(getEndpointUrl(), String.format("%s/%s", USER_IDENTIFIERS_PATH, identifier));
    }
}
