/*
 * Holds the endpoint URL strings returned by the discoverable-config call, which
 * SdkClientV1.getTrucode sends a beacon lookup to, one request per endpoint.
 */
package com.zenteria.client.dto.response;

import com.zenteria.client.dto.BaseDto;

import java.io.Serializable;
import java.util.Collection;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

public class DiscoverableConfigResponse extends BaseDto implements Serializable {
    private static final long serialVersionUID = -57_365_694L;

    @JsonProperty("endpoints")
    private Collection<String> endpoints;

    /**
     * Stays null when the JSON has no endpoints key.
     */
    public Collection<String> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(final Collection<String> endpoints) {
        this.endpoints = endpoints;
    }

    @Override
    public int hashCode() {
        // Reflection hash over the endpoints collection; both seeds must be odd.
        return HashCodeBuilder.reflectionHashCode(547, 3_373, this);
    }
}
