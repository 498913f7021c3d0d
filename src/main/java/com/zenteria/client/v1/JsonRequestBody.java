/*
 * Request body that turns an object into JSON with a shared Jackson mapper. It serializes once, on
 * first demand, and keeps that string so that signing and sending use identical text.
 */
package com.zenteria.client.v1;

import com.zenteria.client.SerializableRequestBody;

import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

import zenteria.com.fasterxml.jackson.core.JsonProcessingException;
import zenteria.com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonRequestBody implements SerializableRequestBody {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * One mapper is shared by all instances; Jackson mappers can be used from several threads once
     * they are configured.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final Object requestBody;
    /**
     * Null until the first getSerializedString call.
     */
    private String serializedString;

    /**
     * The class is final and the constructor protected, so only code in this package can create
     * instances.
     */
    protected JsonRequestBody(final Object requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public Object getRequestBody() {
        return requestBody;
    }

    @Override
    public String getSerializedString() {
        if (serializedString == null) {
            try {
                // Serialization errors are rethrown unchecked, and nothing is cached, so a later
                // call tries again.
                serializedString = objectMapper.writeValueAsString(getRequestBody());
            } catch (JsonProcessingException ex) {
                throw new RuntimeException(ex);
            }
        }

        return serializedString;
    }

    @Override
    public byte[] getSerializedBytes() {
        // Trims the cached JSON and encodes it as UTF-8.
        return StringUtils.trimToEmpty(getSerializedString()).getBytes(UTF_8);
    }
}
