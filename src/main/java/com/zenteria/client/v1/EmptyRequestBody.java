/*
 * Request body for calls that send nothing: there is no object, the serialized string used for
 * signing and as the entity is empty, and the byte form has zero bytes.
 */
package com.zenteria.client.v1;

import com.zenteria.client.SerializableRequestBody;

import org.apache.commons.lang3.ArrayUtils;

public final class EmptyRequestBody implements SerializableRequestBody {
    @Override
    public Object getRequestBody() {
        return null;
    }

    @Override
    public String getSerializedString() {
        return "";
    }

    @Override
    public byte[] getSerializedBytes() {
        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }
}
