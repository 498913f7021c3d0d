/*
 * Checks that ZenteriaClientConfig reads the three JSON values and derives every endpoint URL from
 * api_host's scheme, host and port alone, and that a config without api_host fails.
 */
package com.zenteria.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ZenteriaClientConfigTest {

    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void loadsTheValuesAndBuildsTheUrlsFromTheHost() throws IOException {
        final ZenteriaClientConfig config = ZenteriaClientConfig.fromInputStream(json(
                "{\"api_host\": \"http://127.0.0.1:8080/ignored/\", \"access_token\": \"token\", \"mac_key\": \"key\"}"));
        // A random id shows that the verification URL appends whatever id it is given.
        final UUID verificationId = UUID.randomUUID();

        assertEquals("token", config.getAccessToken());
        assertEquals("key", config.getMacKey());
        // The endpoint URL keeps api_host as given, path included, while the derived URLs below
        // replace that path with their own.
        assertEquals("http://127.0.0.1:8080/ignored/", config.getEndpointUrl().toString());
        assertEquals("http://127.0.0.1:8080/api/v1/verifications", config.getVerificationsUrl().toString());
        assertEquals("http://127.0.0.1:8080/api/v1/verifications/" + verificationId,
                config.getVerificationsUrl(verificationId).toString());
        assertEquals("http://127.0.0.1:8080/internal/v1/account_lookups", config.getAccountLookupsUrl().toString());
        assertEquals("http://127.0.0.1:8080/internal/v1/users/123456789", config.getUserUrl("123456789").toString());
        // User identifiers live under api/v2, unlike the v1 paths above.
        assertEquals("http://127.0.0.1:8080/api/v2/user_identifiers/abc", config.getUserIdentifiersUrl("abc").toString());
    }

    @Test
    void missingApiHostIsAMalformedUrl() {
        // A missing api_host fails while the config is read, with MalformedURLException, rather
        // than leaving the URLs null.
        assertThrows(MalformedURLException.class, () -> ZenteriaClientConfig.fromInputStream(
                json("{\"access_token\": \"token\", \"mac_key\": \"key\"}")));
    }
}
