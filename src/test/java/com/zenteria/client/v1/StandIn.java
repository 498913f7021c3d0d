/*
 * Shared setup for the client tests: credentials and user ids that match the config and users file
 * used to start PlatformServer, and the config JSON that both the server and the client read.
 */
package com.zenteria.client.v1;

import com.zenteria.stubs.PlatformServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * Starts the platform stand-in from stubs/ on a free port, with the users of stubs/users.json.
 */
final class StandIn {
    static final String ACCESS_TOKEN = "test-token";
    static final String MAC_KEY = "test-mac-key";
    static final String ACTIVE_USER = "123456789";
    static final String INACTIVE_USER = "987654321";

    private StandIn() {
    }

    static String configJson(String apiHost) {
        return String.format("{\"api_host\": \"%s\", \"access_token\": \"%s\", \"mac_key\": \"%s\"}",
                apiHost, ACCESS_TOKEN, MAC_KEY);
    }

    static PlatformServer start(Path dir) throws IOException {
        final Path config = Files.createTempFile(dir, "config", ".json");
        // Port 0 in api_host makes the server bind any free port, and tests read the real port
        // from baseUrl. The users file path is relative to the working directory.
        Files.write(config, configJson("http://127.0.0.1:0").getBytes(StandardCharsets.UTF_8));
        return new PlatformServer(config, Paths.get("stubs/users.json"), Collections.emptyList());
    }
}
