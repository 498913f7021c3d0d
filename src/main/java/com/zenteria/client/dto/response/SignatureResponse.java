/*
 * Holds the body of the 201 reply to the signature request in SdkClientV1.getNewTrucode; its
 * signature and relying party id are appended as query parameters to the trucode URL that method
 * returns.
 */
package com.zenteria.client.dto.response;

import com.zenteria.client.dto.BaseDto;

import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

public class SignatureResponse extends BaseDto implements Serializable {
    private static final long serialVersionUID = -552_129L;

    /**
     * Jackson parses the JSON string into a UUID, so a value that is not in UUID form fails the
     * whole read.
     */
    @JsonProperty("relying_party_id")
    private UUID relyingPartyId;

    @JsonProperty("signature")
    private String signature;

    public UUID getRelyingPartyId() {
        return relyingPartyId;
    }

    public void setRelyingPartyId(final UUID relyingPartyId) {
        this.relyingPartyId = relyingPartyId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(final String signature) {
        this.signature = signature;
    }

    @Override
    public int hashCode() {
        // Reflection hash over both fields; both seeds must be odd.
        return HashCodeBuilder.reflectionHashCode(619, 1_087, this);
    }
}
