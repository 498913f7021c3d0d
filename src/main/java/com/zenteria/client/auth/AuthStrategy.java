package com.zenteria.client.auth;

import java.net.URI;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * Interface for determining an authentication strategy.
 */
public interface AuthStrategy {

    /**
     * Sets the authorization header on the request header using the method of the implemented strategy.
     * @param httpMethod    the http method for the call
     * @param requestUri    the request uri
     * @param headers       the headers
     * @param body          the body
     */
    void setAuthHeaders(HttpMethod httpMethod, URI requestUri, HttpHeaders headers, String body);
}
