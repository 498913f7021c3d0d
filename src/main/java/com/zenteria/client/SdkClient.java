package com.zenteria.client;

import com.zenteria.client.dto.response.TrucodeResponse;

import java.net.URL;
import java.util.Optional;
import java.util.UUID;

/**
 * Interface representing a SDK Client to use for interacting with the Trucode SDK.
 */
public interface SdkClient {

    /**
     * Generates a new Trucode Id for the SDK.
     * @param referenceId the reference id
     * @param action    the action
     * @param resource  the resource
     * @return the Trucode Id
     */
    String getNewTrucode(UUID referenceId, String action, String resource, Integer desiredLevel);

    /**
     * Generates a new TrucodeId for the SDK with a user defined callback.
     * @param referenceId the reference id
     * @param action    the action
     * @param resource  the resource
     * @param callbackUrl   the url to notify on a completed trucode
     * @return the Trucode Id
     */
    String getNewTrucode(UUID referenceId, String action, String resource, Integer desiredLevel, URL callbackUrl);

    /**
     * Returns a specific instance of a TrucodeResponse.
     * @param trucodeId the id to lookup
     * @return the trucode response
     */
    Optional<TrucodeResponse> getTrucode(String trucodeId);
}
