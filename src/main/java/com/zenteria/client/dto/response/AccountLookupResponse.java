/*
 * Response DTO that reuses every field of the lookup request and adds a zenteria_id value, which
 * Jackson reads and writes through the annotated accessor pair.
 */
package com.zenteria.client.dto.response;

import com.zenteria.client.dto.request.AccountLookupRequest;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Inherits every field of AccountLookupRequest and adds zenteria_id on top of them.
 */
public final class AccountLookupResponse extends AccountLookupRequest {
    private static final long serialVersionUID = 55_245L;

    private String zenteriaId;

    @JsonProperty("zenteria_id")
    public String getZenteriaId() {
        return zenteriaId;
    }

    /**
     * The setter is protected, but the annotation still lets Jackson use it when it reads the
     * JSON.
     */
    @JsonProperty("zenteria_id")
    protected void setZenteriaId(final String zenteriaId) {
        this.zenteriaId = zenteriaId;
    }

    @Override
    public int hashCode() {
        // Reflection folds in every non-static, non-transient field, inherited ones included;
        // HashCodeBuilder requires both seed numbers to be odd.
        return HashCodeBuilder.reflectionHashCode(103, 2_731, this);
    }
}
