/*
 * Most calls here map to one exchange, which takes a URL from the config, an HTTP method, a JSON
 * or empty body and the status that counts as expected, and passes them through
 * AbstractHttpClient's makeAsyncRequest and handleResponse. Whatever handleResponse gives is
 * wrapped in an Optional, so null becomes empty; in the tests this happens for the 404 replies to
 * unknown ids. getCompletedVerification builds on getVerification and polls it until the status
 * changes or the time allowed runs out. The constructor fixes signing and proxy from the same
 * config the instance keeps for its URLs.
 */
package com.zenteria.client.v1;

import com.zenteria.client.SerializableRequestBody;
import com.zenteria.client.ZenteriaClient;
import com.zenteria.client.auth.HmacAuth;
import com.zenteria.client.config.ZenteriaClientConfig;
import com.zenteria.client.dto.VerificationStatus;
import com.zenteria.client.dto.request.AccountLookupRequest;
import com.zenteria.client.dto.request.UserIdentifierRequest;
import com.zenteria.client.dto.request.VerificationRequest;
import com.zenteria.client.dto.response.AccountLookupResponse;
import com.zenteria.client.dto.response.UserIdentifierResponse;
import com.zenteria.client.dto.response.UserResponse;
import com.zenteria.client.dto.response.VerificationResponse;

import java.net.URL;
import java.time.Duration;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * v1 client for the platform's verification, user, account lookup and user identifier calls. Its
 * requests are HMAC-signed from the config and go through the configured proxy when one is set.
 */
public class ZenteriaClientV1 extends AbstractHttpClient implements ZenteriaClient {

    /**
     * How long getCompletedVerification(UUID) waits for a verification to leave IN_PROGRESS.
     */
    public static final Duration DEFAULT_MAX_TIMEOUT = Duration.ofMinutes(2);

    /**
     * Wait used when a reply suggests no polling interval.
     */
    private static final int DEFAULT_POLLING_INTERVAL_SECONDS = 1;

    private final ZenteriaClientConfig config;

    public ZenteriaClientV1(ZenteriaClientConfig config) {
        // The proxy URL is read once here, so setting another one on the config later does not
        // change this client.
        super(HmacAuth.fromConfig(config), config.getProxyUrl());
        this.config = config;
    }

    @Override
    public Optional<VerificationResponse> createVerification(VerificationRequest request) {
        return exchange(config.getVerificationsUrl(),
                HttpMethod.POST, new JsonRequestBody(request), VerificationResponse.class, HttpStatus.CREATED);
    }

    @Override
    public Optional<VerificationResponse> getVerification(UUID verificationId) {
        return exchange(config.getVerificationsUrl(verificationId),
                HttpMethod.GET, new EmptyRequestBody(), VerificationResponse.class, HttpStatus.OK);
    }

    /**
     * Polls until the verification is no longer IN_PROGRESS, waiting the reply's interval between
     * polls. Empty when a poll returns nothing, or when the next wait would pass maxTimeout.
     */
    @Override
    public Optional<VerificationResponse> getCompletedVerification(UUID verificationId, Duration maxTimeout) {
        // nanoTime is monotonic, so clock changes do not move the deadline. The deadline is fixed
        // before the first request, so that request's time also counts against maxTimeout.
        final long deadline = System.nanoTime() + maxTimeout.toNanos();
        Optional<VerificationResponse> verification = getVerification(verificationId);

        while (verification.isPresent() && verification.get().getStatus() == VerificationStatus.IN_PROGRESS) {
            // Read from the latest reply each time, so the wait can change from one poll to the
            // next.
            final Integer interval = verification.get().getSuggestedPollingInterval();
            final long waitNanos = TimeUnit.SECONDS.toNanos(
                    interval == null ? DEFAULT_POLLING_INTERVAL_SECONDS : interval);
            // The check comes before sleeping, so the method returns empty rather than poll once
            // more after the deadline. A 100 ms timeout with a 1 s interval returns empty after
            // the first reply without sleeping; a 10 s timeout with a 1 s interval allows about
            // ten polls.
            if (System.nanoTime() + waitNanos > deadline) {
                return Optional.empty();
            }
            try {
                TimeUnit.NANOSECONDS.sleep(waitNanos);
            } catch (InterruptedException ex) {
                // The InterruptedException becomes the cause of an unchecked exception, which ends
                // the wait.
                throw new RuntimeException(ex);
            }
            verification = getVerification(verificationId);
        }

        return verification;
    }

    @Override
    public Optional<VerificationResponse> getCompletedVerification(UUID verificationId) {
        return getCompletedVerification(verificationId, DEFAULT_MAX_TIMEOUT);
    }

    @Override
    public Optional<AccountLookupResponse> getLookupByEmail(AccountLookupRequest request) {
        // Lookups are POSTs, so they also expect CREATED.
        return exchange(config.getAccountLookupsUrl(),
                HttpMethod.POST, new JsonRequestBody(request), AccountLookupResponse.class, HttpStatus.CREATED);
    }

    @Override
    public Optional<UserResponse> getUser(String zenteriaId) {
        return exchange(config.getUserUrl(zenteriaId),
                HttpMethod.GET, new EmptyRequestBody(), UserResponse.class, HttpStatus.OK);
    }

    @Override
    public Optional<UserIdentifierResponse> getUserIdentifier(String identifier) {
        return exchange(config.getUserIdentifiersUrl(identifier),
                HttpMethod.GET, new EmptyRequestBody(), UserIdentifierResponse.class, HttpStatus.OK);
    }

    @Override
    public Optional<UserIdentifierResponse> createUserIdentifier(UserIdentifierRequest request) {
        return exchange(config.getUserIdentifiersUrl(),
                HttpMethod.POST, new JsonRequestBody(request), UserIdentifierResponse.class, HttpStatus.CREATED);
    }

    private <T> Optional<T> exchange(URL requestUrl, HttpMethod httpMethod, SerializableRequestBody requestBody,
                                     Class<T> responseType, HttpStatus expectedStatus) {
        return Optional.ofNullable(
                handleResponse(makeAsyncRequest(requestUrl, httpMethod, requestBody, responseType), expectedStatus));
    }
}
