/*
 * Tests SdkClientV1 against PlatformServer instances started fresh in each test on free ports and
 * stopped after it. The trucode tests open the URLs from getNewTrucode the way a user's app does,
 * so the server's own recomputed signature checks what the client put into them. Other tests cover
 * endpoint discovery, lookup across announced endpoints, a wrong MAC key and a proxy.
 */
package com.zenteria.client.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenteria.client.config.SdkClientConfig;
import com.zenteria.client.dto.response.TrucodeResponse;
import com.zenteria.stubs.PlatformServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

class SdkClientV1Test {

    @TempDir
    Path dir;

    /**
     * Holds every server a test starts, including both servers in the two-server test, so
     * stopStandIns stops them all.
     */
    private final List<PlatformServer> standIns = new ArrayList<>();

    @AfterEach
    void stopStandIns() {
        standIns.forEach(PlatformServer::stop);
    }

    private PlatformServer standIn() throws IOException {
        final PlatformServer standIn = StandIn.start(dir);
        standIns.add(standIn);
        return standIn;
    }

    /**
     * A null proxy means the calls go direct.
     */
    private static SdkClientV1 client(String endpoint, String macKey, String proxy) throws IOException {
        final SdkClientConfig config = new SdkClientConfig();
        config.setEndpointUrl(new URL(endpoint));
        config.setAccessToken(StandIn.ACCESS_TOKEN);
        config.setMacKey(macKey);
        config.setProxyUrl(proxy == null ? null : new URL(proxy));
        return new SdkClientV1(config);
    }

    /**
     * Opens a trucode URL as the user's app does, and returns the reply's status.
     */
    private static int scan(String trucodeUrl) throws IOException {
        // Appends with "&", so the trucode URL must already carry a query; PlatformServer answers
        // 201 only when the signature matches and the user exists, and 403 or 404 otherwise.
        final URL url = new URL(trucodeUrl + "&zenteria_id=" + StandIn.ACTIVE_USER);
        return ((HttpURLConnection) url.openConnection()).getResponseCode();
    }

    @Test
    void discoversTheAnnouncedEndpoints() throws IOException {
        final PlatformServer standIn = standIn();
        // The announced list starts with the server's own base URL, since StandIn.start passes no
        // endpoints, so the added endpoint comes second.
        standIn.endpoints().add("http://127.0.0.1:9");

        assertEquals(Arrays.asList(standIn.baseUrl(), "http://127.0.0.1:9"), new ArrayList<>(
                client(standIn.baseUrl(), StandIn.MAC_KEY, null).getDiscoverableConfig().getEndpoints()));
    }

    @Test
    void newTrucodeIsASignedBeaconsUrlThatTheAppCanOpen() throws IOException {
        final PlatformServer standIn = standIn();
        final SdkClientV1 client = client(standIn.baseUrl(), StandIn.MAC_KEY, null);
        final UUID referenceId = UUID.randomUUID();

        final String trucode = client.getNewTrucode(referenceId, "login", "front-door", 2);
        final MultiValueMap<String, String> query = UriComponentsBuilder.fromUriString(trucode).build().getQueryParams();
        assertTrue(trucode.startsWith(standIn.baseUrl() + "/trucode/v1/beacons?"), trucode);
        assertEquals(referenceId.toString(), query.getFirst("reference_id"));
        assertEquals("login", query.getFirst("action"));
        assertEquals("front-door", query.getFirst("resource"));
        assertEquals("2", query.getFirst("level"));
        // A hex HMAC-SHA-256 is 32 bytes, so it is 64 characters long.
        assertEquals(64, query.getFirst("signature").length());
        // PlatformServer derives this id from the access token.
        assertNotNull(UUID.fromString(query.getFirst("relying_party_id")));
        // The scan recomputes the signature from the reference_id, action, resource and level in
        // the URL, so a 201 shows the client signed the same values it wrote there.
        assertEquals(201, scan(trucode));

        final String withCallback = client.getNewTrucode(UUID.randomUUID(), "login", "front-door", 2,
                new URL("http://127.0.0.1:9/done"));
        // The callback URL is also part of what is signed, so the scan below still answering 201
        // shows it was signed too.
        assertEquals("http://127.0.0.1:9/done",
                UriComponentsBuilder.fromUriString(withCallback).build().getQueryParams().getFirst("callback_url"));
        assertEquals(201, scan(withCallback));
    }

    @Test
    void trucodeIsEmptyBeforeTheScanAndNamesTheUserAfterIt() throws IOException {
        final PlatformServer standIn = standIn();
        final SdkClientV1 client = client(standIn.baseUrl(), StandIn.MAC_KEY, null);
        final UUID referenceId = UUID.randomUUID();
        final String trucode = client.getNewTrucode(referenceId, "sign", "contract", 3);

        // Nothing is stored for the reference id before the scan, so PlatformServer answers 404
        // and the result is empty.
        assertFalse(client.getTrucode(referenceId.toString()).isPresent());
        assertEquals(201, scan(trucode));

        final TrucodeResponse response = client.getTrucode(referenceId.toString()).get();
        assertEquals(StandIn.ACTIVE_USER, response.getZenteriaId());
        assertEquals(referenceId, response.getReferenceId());
        assertEquals(3, response.getDesiredLevel());
        assertNotNull(response.getVerificationId());
    }

    @Test
    void trucodeIsFoundOnTheOneAnnouncedStandInThatHoldsIt() throws IOException {
        final PlatformServer configured = standIn();
        final PlatformServer holder = standIn();
        // configured announces holder, and the scan goes only to holder, so getTrucode has to look
        // beyond the configured endpoint to find the record.
        configured.endpoints().add(holder.baseUrl());
        final SdkClientV1 client = client(configured.baseUrl(), StandIn.MAC_KEY, null);
        final UUID referenceId = UUID.randomUUID();

        final String trucode = client.getNewTrucode(referenceId, "sign", "contract", 1);
        assertEquals(201, scan(trucode.replace(configured.baseUrl(), holder.baseUrl())));

        assertEquals(referenceId, client.getTrucode(referenceId.toString()).get().getReferenceId());
    }

    @Test
    void trucodeIsFoundAtTheConfiguredEndpointWhenNoneIsAnnounced() throws IOException {
        final PlatformServer standIn = standIn();
        // With nothing announced, the lookup still reaches the configured endpoint.
        standIn.endpoints().clear();
        final SdkClientV1 client = client(standIn.baseUrl(), StandIn.MAC_KEY, null);
        final UUID referenceId = UUID.randomUUID();
        assertEquals(201, scan(client.getNewTrucode(referenceId, "sign", "contract", 1)));

        assertEquals(referenceId, client.getTrucode(referenceId.toString()).get().getReferenceId());
    }

    @Test
    void requestsSignedWithAnotherMacKeyGetNothing() throws IOException {
        final PlatformServer standIn = standIn();

        // PlatformServer answers 401 to a signature made with another key, and the client gives
        // null rather than throwing.
        assertNull(client(standIn.baseUrl(), "another-mac-key", null).getDiscoverableConfig());
    }

    @Test
    void callsGoThroughTheConfiguredProxy() throws IOException {
        final PlatformServer standIn = standIn();
        // Names under .invalid never resolve, so the calls can only succeed through the proxy,
        // which is the same server here.
        final String unresolvable = standIn.baseUrl().replace("127.0.0.1", "platform.invalid");
        final SdkClientV1 client = client(unresolvable, StandIn.MAC_KEY, standIn.baseUrl());

        assertNotNull(client.getDiscoverableConfig());
        assertTrue(client.getNewTrucode(UUID.randomUUID(), "login", "front-door", 1).contains("&signature="));
    }
}
