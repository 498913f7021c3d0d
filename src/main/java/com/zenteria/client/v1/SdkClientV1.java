/*
 * Version 1 SDK client: an HMAC-signed HTTP client built from SdkClientConfig. getNewTrucode asks
 * the signature endpoint to sign a set of query parameters, then returns a beacons URL that
 * carries those parameters plus the signature. getTrucode first fetches the discoverable config
 * and queries every listed endpoint for the beacon at the same time, keeping the first 200 reply.
 * When no endpoints are listed, it queries the configured beacons URL only. Each call pairs
 * makeAsyncRequest with handleResponse and the status it expects.
 */
package com.zenteria.client.v1;

import com.zenteria.client.SdkClient;
import com.zenteria.client.auth.HmacAuth;
import com.zenteria.client.config.SdkClientConfig;
import com.zenteria.client.dto.response.DiscoverableConfigResponse;
import com.zenteria.client.dto.response.SignatureResponse;
import com.zenteria.client.dto.response.TrucodeResponse;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.util.UriComponentsBuilder;

public class SdkClientV1 extends AbstractHttpClient implements SdkClient {
    private static final Logger logger = LoggerFactory.getLogger(SdkClientV1.class);

    private static final String RELYING_PARTY_PARAM = "relying_party_id";
    private static final String ACTION_PARAM = "action";
    private static final String RESOURCE_PARAM = "resource";
    private static final String REF_ID_PARAM = "reference_id";
    private static final String LEVEL_PARAM = "level";
    private static final String CALLBACK_PARAM = "callback_url";
    private static final String SIGNATURE_PARAM = "signature";

    private final SdkClientConfig config;

    /**
     * HMAC auth and the proxy both come from the same config object, which is also kept for the
     * URLs.
     */
    public SdkClientV1(SdkClientConfig config) {
        super(HmacAuth.fromConfig(config), config.getProxyUrl());
        this.config = config;
    }

    /**
     * Returns null unless the config URL answers 200.
     */
    public DiscoverableConfigResponse getDiscoverableConfig() {
        final ListenableFuture<ResponseEntity<DiscoverableConfigResponse>> future =
                makeAsyncRequest(config.getConfigUrl(),
                        HttpMethod.GET,
                        new EmptyRequestBody(),
                        DiscoverableConfigResponse.class);

        return handleResponse(future, HttpStatus.OK);
    }

    @Override
    public String getNewTrucode(
            final UUID referenceId,
            final String action,
            final String resource,
            final Integer desiredLevel) {
        // Passing null as the callback adds callback_url to the query as a bare name with no
        // value.
        return getNewTrucode(referenceId, action, resource, desiredLevel, null);
    }

    @Override
    public String getNewTrucode(
            final UUID referenceId,
            final String action,
            final String resource,
            final Integer desiredLevel,
            final URL callbackUrl) {
        final UriComponentsBuilder builder;
        try {
            // Builds on the signature URL so the parameters are signed against that host and path.
            builder = UriComponentsBuilder.fromUri(config.getSignatureUrl().toURI());
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }

        // The same builder is later turned into the returned trucode, so these parameters appear
        // in both the signed request and the result.
        builder
                .queryParam(REF_ID_PARAM, referenceId)
                .queryParam(ACTION_PARAM, action)
                .queryParam(RESOURCE_PARAM, resource)
                .queryParam(LEVEL_PARAM, desiredLevel)
                .queryParam(CALLBACK_PARAM, callbackUrl);

        final URL signatureRequestUrl;
        try {
            // The parameters travel in the URI and the body is empty, so the HMAC covers the query
            // string.
            signatureRequestUrl = new URL(builder.toUriString());
        } catch (MalformedURLException ex) {
            throw new RuntimeException(ex);
        }

        final ListenableFuture<ResponseEntity<SignatureResponse>> future =
                makeAsyncRequest(signatureRequestUrl,
                        HttpMethod.POST,
                        new EmptyRequestBody(),
                        SignatureResponse.class);
        // Only a 201 reply counts; any other outcome gives null.
        final SignatureResponse signatureResponse = handleResponse(future, HttpStatus.CREATED);

        // Without a signature reply the returned URL still carries the five request parameters but
        // no signature or relying party id.
        if (signatureResponse != null) {
            builder
                    .queryParam(SIGNATURE_PARAM, signatureResponse.getSignature())
                    .queryParam(RELYING_PARTY_PARAM, signatureResponse.getRelyingPartyId());
        }

        // Only the path is swapped for the beacons path; the scheme, host and port stay those of
        // the signature URL, and every query parameter is kept.
        builder.replacePath(config.getBeaconsUrl().getPath());

        // Returns the URL text; nothing is requested from the beacons path here.
        return builder.toUriString();
    }

    @Override
    public Optional<TrucodeResponse> getTrucode(String beaconId) {
        TrucodeResponse trucodeResponse = null;

        // A null config or an empty endpoint list sends the lookup down the single-endpoint path
        // below.
        final DiscoverableConfigResponse discoverableConfig = getDiscoverableConfig();
        if (discoverableConfig != null && !discoverableConfig.getEndpoints().isEmpty()) {
            // Holds one pending lookup for each valid endpoint; all of them are sent before any
            // reply is read.
            final Set<ListenableFuture<ResponseEntity<TrucodeResponse>>> futures = new HashSet<>();
            discoverableConfig.getEndpoints().forEach(endpoint -> {
                try {
                    // The config combines each discovered base URL with the beacon id.
                    final URL endpointUrl = config.getBeaconsUrl(new URL(endpoint), beaconId);
                    logger.info("Looking for beacon at: {}", endpointUrl);
                    final ListenableFuture<ResponseEntity<TrucodeResponse>> future =
                            makeAsyncRequest(endpointUrl,
                                    HttpMethod.GET,
                                    new EmptyRequestBody(),
                                    TrucodeResponse.class);

                    futures.add(future);
                } catch (MalformedURLException ex) {
                    // A malformed endpoint string is logged and skipped, and the remaining
                    // endpoints are still tried.
                    logger.error("endpoint from discoverable config is invalid", ex);
                }
            });

            // Take the first endpoint that answers with a trucode
            while (!futures.isEmpty() && trucodeResponse == null) {
                // Polls isDone with no pause, so this loop spins until some lookup finishes; the
                // order of a HashSet is arbitrary.
                final Optional<ListenableFuture<ResponseEntity<TrucodeResponse>>> completeFuture =
                        futures.stream().filter(f -> f.isDone()).findFirst();

                if (completeFuture.isPresent()) {
                    final ListenableFuture<ResponseEntity<TrucodeResponse>> future = completeFuture.get();

                    try {
                        // A non-200 or failed reply returns null, so the loop moves on to the next
                        // finished lookup.
                        trucodeResponse = this.handleResponse(future, HttpStatus.OK);
                    } catch (RuntimeException ex) {
                        logger.error("thread execution was interrupted", ex);
                    } finally {
                        // Removes the future in every case, so the loop ends once all lookups have
                        // been read; lookups still running after a hit are left to finish on their
                        // own.
                        futures.remove(future);
                    }
                }
            }
        } else {
            logger.info("no endpoints were discovered, making request to configured endpoint only");
            // Fallback request to the beacon id under the configured beacons URL.
            final URL endpointUrl = config.getBeaconsUrl(beaconId);
            logger.info("Looking for beacon at: {}", endpointUrl);
            final ListenableFuture<ResponseEntity<TrucodeResponse>> future =
                    makeAsyncRequest(endpointUrl,
                            HttpMethod.GET,
                            new EmptyRequestBody(),
                            TrucodeResponse.class);
            trucodeResponse = this.handleResponse(future, HttpStatus.OK);
        }

        // Empty when every lookup failed or none answered 200.
        return Optional.ofNullable(trucodeResponse);
    }
}
