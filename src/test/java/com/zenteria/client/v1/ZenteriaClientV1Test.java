/*
 * Tests ZenteriaClientV1 against one PlatformServer shared by the whole class, started before the
 * first test and stopped after the last. Verifications and user identifiers pile up in that server
 * across tests, so each test creates its own and checks only those, by id.
 */
package com.zenteria.client.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenteria.client.config.ZenteriaClientConfig;
import com.zenteria.client.dto.VerificationStatus;
import com.zenteria.client.dto.request.AccountLookupRequest;
import com.zenteria.client.dto.request.UserIdentifierRequest;
import com.zenteria.client.dto.request.VerificationRequest;
import com.zenteria.client.dto.response.AccountLookupResponse;
import com.zenteria.client.dto.response.UserIdentifierResponse;
import com.zenteria.client.dto.response.UserResponse;
import com.zenteria.client.dto.response.UserStatus;
import com.zenteria.client.dto.response.VerificationResponse;
import com.zenteria.stubs.PlatformServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZenteriaClientV1Test {

    private static PlatformServer standIn;
    private static ZenteriaClientV1 client;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        standIn = StandIn.start(dir);
        // The config is read from JSON the way a user's file is, with api_host set to the server's
        // real base URL.
        client = new ZenteriaClientV1(ZenteriaClientConfig.fromInputStream(new ByteArrayInputStream(
                StandIn.configJson(standIn.baseUrl()).getBytes(StandardCharsets.UTF_8))));
    }

    @AfterAll
    static void stop() {
        standIn.stop();
    }

    private static VerificationResponse create(String zenteriaId) {
        final VerificationRequest request = new VerificationRequest();
        request.setZenteriaId(zenteriaId);
        request.setEmail("ada@example.com");
        request.setAction("login");
        request.setResource("front-door");
        request.setDesiredLevel(2);
        // get throws NoSuchElementException if the call came back empty, which fails the test at
        // this point.
        return client.createVerification(request).get();
    }

    @Test
    void createdVerificationIsInProgressAndCarriesTheRequest() {
        final VerificationResponse verification = create(StandIn.ACTIVE_USER);

        assertEquals(VerificationStatus.IN_PROGRESS, verification.getStatus());
        assertNotNull(verification.getVerificationId());
        assertEquals(StandIn.ACTIVE_USER, verification.getZenteriaId());
        assertEquals("ada@example.com", verification.getEmail());
        assertEquals("login", verification.getAction());
        assertEquals("front-door", verification.getResource());
        assertEquals(2, verification.getDesiredLevel());
        // The server sends a fixed interval of one second, under the JSON name interval.
        assertEquals(1, verification.getSuggestedPollingInterval());
        assertNotNull(verification.getCreatedDate());
        // An unknown zenteria id still creates a verification, with status INVALID_ZENTERIA_ID,
        // rather than giving an empty result.
        assertEquals(VerificationStatus.INVALID_ZENTERIA_ID, create("000000000").getStatus());
    }

    @Test
    void verificationIsFoundByIdAndEmptyForAnUnknownId() {
        final UUID verificationId = create(StandIn.ACTIVE_USER).getVerificationId();

        assertEquals(verificationId, client.getVerification(verificationId).get().getVerificationId());
        assertFalse(client.getVerification(UUID.randomUUID()).isPresent());
    }

    @Test
    void completedVerificationIsAcceptedForAnActiveUserAndRejectedForAnInactiveOne() {
        final UUID active = create(StandIn.ACTIVE_USER).getVerificationId();
        final UUID inactive = create(StandIn.INACTIVE_USER).getVerificationId();

        // The server settles a verification once a second has passed since it was created. With a
        // one-second interval, the first poll sees IN_PROGRESS and the poll after the wait sees
        // ACCEPTED, at the desired level 2.
        final VerificationResponse accepted = client.getCompletedVerification(active, Duration.ofSeconds(10)).get();
        assertEquals(VerificationStatus.ACCEPTED, accepted.getStatus());
        assertEquals(2, accepted.getAcceptedLevel());
        // Uses the two-minute default; an inactive user's verification is rejected and has no
        // accepted level.
        final VerificationResponse rejected = client.getCompletedVerification(inactive).get();
        assertEquals(VerificationStatus.REJECTED, rejected.getStatus());
        assertNull(rejected.getAcceptedLevel());
    }

    @Test
    void completedVerificationIsEmptyWhenTheTimeoutIsShorterThanTheInterval() {
        final UUID verificationId = create(StandIn.ACTIVE_USER).getVerificationId();

        // 100 ms is less than the one-second interval, so the client returns empty after the first
        // reply without waiting.
        assertFalse(client.getCompletedVerification(verificationId, Duration.ofMillis(100)).isPresent());
    }

    @Test
    void lookupByEmailGivesTheUsersZenteriaId() {
        final AccountLookupRequest request = new AccountLookupRequest();
        request.setEmail("ada.byron@example.org");
        // The user's second email is looked up; the server searches every email of every user.
        final AccountLookupResponse lookup = client.getLookupByEmail(request).get();

        assertEquals(StandIn.ACTIVE_USER, lookup.getZenteriaId());
        assertEquals("ada.byron@example.org", lookup.getEmail());
        request.setEmail("nobody@example.com");
        // The server answers 404 for an unknown email, which the client gives as empty.
        assertFalse(client.getLookupByEmail(request).isPresent());
    }

    @Test
    void userIsReadWithAllItsFields() {
        final UserResponse user = client.getUser(StandIn.ACTIVE_USER).get();

        assertEquals(StandIn.ACTIVE_USER, user.getZenteriaId());
        assertEquals(UserStatus.ACTIVE, user.getStatus());
        assertEquals("Ada", user.getFirstName());
        assertEquals("Byron", user.getLastName());
        assertEquals("ada", user.getNickname());
        // Copied into an ArrayList so that equality does not depend on the collection type the DTO
        // uses; the order is that of the users file.
        assertEquals(Arrays.asList("ada@example.com", "ada.byron@example.org"), new ArrayList<>(user.getEmails()));
        assertEquals(UUID.fromString("5f0c3a52-8d0e-4d7a-9a51-3c2b8f1e6a10"), user.getAccountHandle());
        assertTrue(user.isNotary());
        assertFalse(client.getUser("000000000").isPresent());
    }

    @Test
    void createdUserIdentifierIsFoundAgain() {
        final UserIdentifierRequest request = new UserIdentifierRequest();
        request.setZenteriaId(StandIn.INACTIVE_USER);
        // The random suffix keeps the identifier new in the shared server, and using the inactive
        // user shows that creation does not check the user's status.
        request.setIdentifier("badge-" + UUID.randomUUID());
        final UserIdentifierResponse created = client.createUserIdentifier(request).get();

        final UserIdentifierResponse found = client.getUserIdentifier(request.getIdentifier()).get();
        // BaseDto's reflection equals compares every field.
        assertEquals(created, found);
        assertEquals(StandIn.INACTIVE_USER, found.getZenteriaId());
        assertFalse(client.getUserIdentifier("badge-unknown").isPresent());
    }
}
