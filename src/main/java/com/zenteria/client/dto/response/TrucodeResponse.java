/*
 * Holds the 200 reply of a beacon lookup that SdkClientV1.getTrucode returns wrapped in an
 * Optional: the user's zenteria id, the caller's reference id, the level asked for and the id of
 * the verification started from the trucode.
 */
package com.zenteria.client.dto.response;

import com.zenteria.client.dto.BaseDto;

import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

public class TrucodeResponse extends BaseDto implements Serializable {
    private static final long serialVersionUID = -622_629L;

    @JsonProperty("zenteria_id")
    private String zenteriaId;

    @JsonProperty("reference_id")
    private UUID referenceId;

    /**
     * Boxed, so a missing level reads as null rather than 0.
     */
    @JsonProperty("desired_level")
    private Integer desiredLevel;

    /**
     * Both UUID fields are parsed from JSON strings; each is null when its key is absent.
     */
    @JsonProperty("verification_id")
    private UUID verificationId;

    public String getZenteriaId() {
        return zenteriaId;
    }

    public void setZenteriaId(final String zenteriaId) {
        this.zenteriaId = zenteriaId;
    }

    public UUID getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(final UUID referenceId) {
        this.referenceId = referenceId;
    }

    public Integer getDesiredLevel() {
        return desiredLevel;
    }

    public void setDesiredLevel(final Integer desiredLevel) {
        this.desiredLevel = desiredLevel;
    }

    public UUID getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(final UUID verificationId) {
        this.verificationId = verificationId;
    }

    @Override
    public int hashCode() {
        // Reflection hash over all four fields; both seeds must be odd.
        return HashCodeBuilder.reflectionHashCode(3_923, 2_003, this);
    }
}
