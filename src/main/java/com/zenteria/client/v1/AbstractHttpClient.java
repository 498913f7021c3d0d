/*
 * Base for the API clients. It sends JSON requests without blocking and then waits for each reply.
 * makeAsyncRequest builds the headers, lets the auth strategy sign the method, URI and serialized
 * body, and returns a future. handleResponse blocks on that future, returns the body only when the
 * status matches the one expected, and logs the request id and status phrase. The two calls are
 * meant to be used as a pair, with the same AsyncRestTemplate shared by every request of an
 * instance.
 */
package com.zenteria.client.v1;

import com.zenteria.client.SerializableRequestBody;
import com.zenteria.client.ZenteriaClient;
import com.zenteria.client.auth.AuthStrategy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.client.AsyncRestTemplate;
import org.springframework.web.client.HttpClientErrorException;

abstract class AbstractHttpClient {
    /**
     * Header name read from both successful and 4xx replies so that each log line can carry the
     * server's request id.
     */
    private static final String REQUEST_ID_HEADER = "X-Request-Id";
    /**
     * Logs under the ZenteriaClient category rather than under this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(ZenteriaClient.class);

    private final AsyncRestTemplate restTemplate;

    private final AuthStrategy authStrategy;

    /**
     * Only the proxy's host and port are used; its scheme, path and user info are ignored. A proxy
     * URL without an explicit port has port -1, which InetSocketAddress rejects.
     */
    AbstractHttpClient(final AuthStrategy authStrategy, final URL proxyUrl) {
        final SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // SimpleAsyncTaskExecutor starts a new thread for every request rather than reusing a
        // pool.
        requestFactory.setTaskExecutor(new SimpleAsyncTaskExecutor());

        if (proxyUrl != null) {
            final InetSocketAddress address = new InetSocketAddress(proxyUrl.getHost(), proxyUrl.getPort());
            requestFactory.setProxy(new Proxy(Proxy.Type.HTTP, address));
        }

        this.restTemplate = new AsyncRestTemplate(requestFactory);
        // May be null, in which case requests go out without auth headers.
        this.authStrategy = authStrategy;
    }

    <T> ListenableFuture<ResponseEntity<T>> makeAsyncRequest(
            final URL requestUrl,
            final HttpMethod httpMethod,
            final SerializableRequestBody requestBody,
            final Class<T> responseType) {
        URI requestUri;

        try {
            // Converts to URI first because both the signer and the exchange call take a URI;
            // syntax errors surface as unchecked exceptions.
            requestUri = requestUrl.toURI();
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }

        final HttpHeaders headers = new HttpHeaders();
        // Every request is declared and accepted as UTF-8 JSON, even when the body is empty.
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON_UTF8));

        if (authStrategy != null) {
            // Signs the same serialized string that goes into the entity below, so the signature
            // and the bytes sent stay in step; the headers are changed in place before the entity
            // copies them.
            authStrategy.setAuthHeaders(
                    httpMethod,
                    requestUri,
                    headers,
                    requestBody.getSerializedString());
        } else {
            logger.warn("No auth strategy set, sending an anonymous request");
        }

        // For an EmptyRequestBody the entity body is the empty string.
        final HttpEntity<Object> requestEntity = new HttpEntity<>(requestBody.getSerializedString(), headers);

        // Returns at once; the reply is only read when handleResponse calls get on the future.
        return restTemplate.exchange(
                requestUri,
                httpMethod,
                requestEntity,
                responseType);
    }

    <T> T handleResponse(final ListenableFuture<ResponseEntity<T>> future,
                         final HttpStatus expectedStatus) {
        // Stays null on an unexpected status or any failure; callers treat null as no result.
        T responseBody = null;
        String requestId = "";
        String httpStatus = "";

        try {
            // Blocks until the request finishes.
            final ResponseEntity<T> entity = future.get();
            requestId = entity.getHeaders().getFirst(REQUEST_ID_HEADER);
            httpStatus = entity.getStatusCode().getReasonPhrase();

            // Requires an exact status match, so a 201 reply to a call that expects 200 still
            // returns null.
            if (entity.getStatusCode().equals(expectedStatus)) {
                responseBody = entity.getBody();
            } else {
                logger.error("Expected {} but got {}: Ignoring body",
                        expectedStatus,
                        entity.getStatusCode());
            }
        } catch (ExecutionException ex) {
            // A 4xx reply arrives as HttpClientErrorException wrapped in ExecutionException; its
            // request id and status phrase are kept for the log line, and the body stays null.
            if (ex.getCause() instanceof HttpClientErrorException) {
                final HttpClientErrorException innerException = (HttpClientErrorException) ex.getCause();
                requestId = innerException.getResponseHeaders().getFirst(REQUEST_ID_HEADER);
                httpStatus = innerException.getStatusCode().getReasonPhrase();
            } else {
                // Other failures, such as 5xx replies or connection errors, leave the request id
                // and status as empty strings.
                logger.error("RestClient Error: {}", ex.getMessage());
            }
        } catch (InterruptedException ex) {
            // Interruption is the only failure thrown to the caller, wrapped in an unchecked
            // exception.
            throw new RuntimeException(ex);
        }

        // Logged once for each completed call, whether it succeeded or not.
        logger.info("Zenteria API transaction ({}) completed with status: {}", requestId, httpStatus);

        return responseBody;
    }
}
