package com.zenteria.client.auth;

import com.zenteria.client.config.AbstractConfig;

import java.net.URI;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * A Authentication Strategy that uses a HMAC Authorization token generated and sent via HTTP using the `Authorization` header
 * using a HMAC generated signature.
 * For example, the final value that will be sent by the client will come across in a form as below:
 * <br>
 * Authorization: ZENTERIA [access_token]:[signature]
 *
 */
public class HmacAuth implements AuthStrategy {

    private static final Logger logger = LoggerFactory.getLogger(AuthStrategy.class);

    private final static Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Offset zero, which the RFC 1123 formatter prints as GMT.
     */
    private final static ZoneId GMT = ZoneId.of("Z");

    private final static String REALM = "ZENTERIA";
    private final static String X_DATE = "X-Date";

    /**
     * accessToken is sent in clear before the colon, while macKey is used only to key the HMAC.
     */
    private final String accessToken;
    private final String macKey;

    /**
     * Protected constructor which builds an instance of the strategy using the
     * accessToken and macKey retrieved from the configuration.
     *
     * @param accessToken the access token, sent before the colon
     * @param macKey the mac key used for signing the request
     */
    protected HmacAuth(String accessToken, String macKey) {
        this.accessToken = accessToken;
        this.macKey = macKey;
    }

    public static HmacAuth fromConfig(AbstractConfig config) {
        logger.info("Creating HMAC Auth Strategy from config");
        return new HmacAuth(config.getAccessToken(), config.getMacKey());
    }

    /**
     * @return the current time, in GMT, and as an RFC date.
     */
    private static String getCurrentDateTime()
    {
        ZonedDateTime now = ZonedDateTime.ofInstant(Instant.now(), GMT);
        return DateTimeFormatter.RFC_1123_DATE_TIME.withZone(GMT).format(now);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAuthHeaders(HttpMethod httpMethod, URI requestUri, HttpHeaders headers, String body) {
        // X-Date must be set before signing, because generateSignature reads the date back from
        // the headers, so the header and the signed line carry the same value.
        headers.set(X_DATE, getCurrentDateTime());
        String signature = generateSignature(httpMethod, requestUri, headers, body);
        logger.debug("Generated signature: {}", signature);
        headers.set(HttpHeaders.AUTHORIZATION, String.format("%s %s", REALM, generateAuthorization(signature)));
        logger.info("Successfully set HMAC Authorization header for realm: {}", REALM);
    }

    /**
     * Generates the mac signature that is used for the authorization header using the following steps:
     *
     * 1) Compute the MD5 checksum of the HTTP request body, as byte data, and hex encode the result, as a string.
     * 2) Convert the URI of the request to a string.
     * 3) Retrieve the Content-Type of the request.
     * 4) Retrieve the current date/time (if not already retrieved), as UTC, and format it as an RFC 1123 date.
     * 5) Construct a multiline string using the LINE FEED (0x0A) ASCII character as a newline separator, consisting of:
     * - The HTTP method of the request
     * - The MD5 checksum of the body, as computed in Step 1.
     * - The Content-Type of the request, as retrieved in Step 3.
     * - The RFC 1123 date representation of the date, as computed in Step 4.
     * - The URI of the request, as computed in Step 2.
     *
     * @param httpMethod the http method being used by the request
     * @param requestUri the request uri
     * @param headers the headers of the request
     * @param body the body of the request
     * @return a signature for using in an authorization-bearing request header
     */
    private String generateSignature(HttpMethod httpMethod, URI requestUri, HttpHeaders headers, String body) {
        final String bodyDigest = DigestUtils.md5Hex(body);
        // The signed path is the raw, still percent-encoded path, plus '?query' only when the
        // query is non-blank. For example, /a?x=1 signs '/a?x=1', and /a or /a? signs '/a'.
        // Scheme, host and port are not signed.
        final String queryParams = requestUri.getRawQuery();
        String pathUri = requestUri.getRawPath();
        if (StringUtils.trimToNull(queryParams) != null)
            pathUri = String.format("%s?%s", pathUri, queryParams);

        // Content-Type must already be on the headers. If it is missing, StringUtils.join turns it
        // into an empty line.
        final String contentType = headers.getFirst(HttpHeaders.CONTENT_TYPE);
        final String date = headers.getFirst(X_DATE);
        if (logger.isDebugEnabled()) {
            logger.debug("Using HTTP Method: {}", httpMethod);
            logger.debug("Using Body: {}", body);
            logger.debug("Using Body Digest: {}", bodyDigest);
            logger.debug("Using Content Type: {}", contentType);
            logger.debug("Using Date: {}", date);
            logger.debug("Using Request URI: {}", pathUri);
        }
        List<String> parts = Arrays.asList(httpMethod.toString(), bodyDigest, contentType, date, pathUri);
        // Lines are joined by a single LF with no trailing newline, and the result is 64 lowercase
        // hex characters.
        return HmacUtils.hmacSha256Hex(macKey, StringUtils.join(parts, "\n"));
    }

    /**
     * Generates the authorization for the mac authentication strategy by constructing a string
     * consisting of the access token, followed by a single colon (ASCII 58), followed by the Base64 encoded value of the MAC signature.
     * @param signature the signature of the the request
     * @return the signature as a encoded Base64 string
     */
    private String generateAuthorization(String signature) {
        // The Base64 input is the 64-character hex text, not the 32 raw HMAC bytes, so the encoded
        // part is 88 characters.
        return String.format("%s:%s", accessToken, encodeBase64(signature));
    }

    private static String encodeBase64(String inputString) {
        return Base64.encodeBase64String(inputString.getBytes(UTF8));
    }
}
