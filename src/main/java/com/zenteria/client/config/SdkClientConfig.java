/*
 * Builds the Trucode endpoint URLs from the endpoint URL in the base configuration. Each path
 * constant starts with a slash, so resolving it against the endpoint replaces any path the
 * endpoint already had while keeping its scheme, host and port.
 */
package com.zenteria.client.config;

import java.net.URL;

/**
 * The configuration class used for instantiating and passing parameters into
 * the SDK Client.
 */
public class SdkClientConfig extends AbstractConfig {

    private final static String CONFIG_PATH = "/trucode/v1/config";
    private final static String BEACONS_PATH = "/trucode/v1/beacons";
    private final static String NEW_BEACONS_PATH = "/trucode/v1/beacons/new";
    private final static String SIGNATURE_PATH = "/trucode/v1/signatures";

    public URL getConfigUrl() {
        return quietlyGenerateUrl(getEndpointUrl(), CONFIG_PATH);
    }

    public URL getSignatureUrl() {
        return quietlyGenerateUrl(getEndpointUrl(), SIGNATURE_PATH);
    }

    public URL getBeaconsUrl() {
        return quietlyGenerateUrl(getEndpointUrl(), BEACONS_PATH);
    }

    public URL getBeaconsUrl(String beaconId) {
        return getBeaconsUrl(getEndpointUrl(), beaconId);
    }

    /**
     * beaconId is placed after a slash unchanged, so an id of abc resolves to
     * /trucode/v1/beacons/abc on the given endpoint rather than the configured one.
     */
    public URL getBeaconsUrl(URL endpointUrl, String beaconId) {
        return quietlyGenerateUrl(endpointUrl, String.format("%s/%s", BEACONS_PATH, beaconId));
    }

    public URL getNewBeaconsUrl() {
        return quietlyGenerateUrl(getEndpointUrl(), NEW_BEACONS_PATH);
    }
}
