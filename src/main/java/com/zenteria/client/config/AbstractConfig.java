package com.zenteria.client.config;

import java.net.MalformedURLException;
import java.net.URL;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.hibernate.validator.constraints.NotBlank;

/**
 * Abstract configuration class used for all configuration-specific
 * classes.
 */
public abstract class AbstractConfig {

    /**
     * These constraints are enforced only when a Bean Validation validator checks the object; the
     * setters accept anything.
     */
    @NotBlank
    private String accessToken;

    @NotBlank
    private String macKey;

    @NotNull
    private URL endpointUrl;

    /**
     * Optional, with no constraint.
     */
    private URL proxyUrl;

    /**
     * Package-private, so only subclasses in this package can be created.
     */
    AbstractConfig() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getMacKey() {
        return macKey;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public URL getEndpointUrl() {
        return endpointUrl;
    }

    public void setEndpointUrl(URL endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    public URL getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(URL proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    /**
     * Generates a URL from the specified endpoint and path, wrapping
     * any checked exception in an unchecked one.
     *
     * @param endpointUrl a endpoint to concatenate to
     * @param path a relative url path
     * @return a url that is the concatenation for the specified endpoint and relative path
     */
    URL quietlyGenerateUrl(URL endpointUrl, String path) {
        try {
            return new URL(endpointUrl, path);
        } catch(MalformedURLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
