/*
 * Contract for a request body that is available both as an object and in serialized form.
 */
package com.zenteria.client;

public interface SerializableRequestBody {

    Object getRequestBody();

    String getSerializedString();

    byte[] getSerializedBytes();
}
