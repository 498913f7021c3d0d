/*
 * Verification state returned by the service, on top of every field of the verification request.
 * Jackson fills the fields through the annotations, while the setters are protected, so callers
 * only read the id, display name, status, accepted level, polling interval, result id and the two
 * timestamps.
 */
package com.zenteria.client.dto.response;

import com.zenteria.client.dto.VerificationStatus;
import com.zenteria.client.dto.request.VerificationRequest;

import java.sql.Timestamp;
import java.util.UUID;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

public final class VerificationResponse extends VerificationRequest {
    private static final long serialVersionUID = 61_353L;

    @JsonProperty("verification_id")
    private UUID verificationId;

    @JsonProperty("display_name")
    private String displayName;

    /**
     * Starts as INVALID, so a reply without a status key still gives a non-null status.
     */
    @JsonProperty("status")
    private VerificationStatus status = VerificationStatus.INVALID;

    /**
     * Boxed, so null means the reply held no accepted level, which is different from a level of 0.
     */
    @JsonProperty("accepted_level")
    private Integer acceptedLevel;

    /**
     * The JSON key is interval; the getter reports it as a suggested polling interval, and the
     * unit is not defined here.
     */
    @JsonProperty("interval")
    private Integer suggestedPollingInterval;

    /**
     * Null until the reply carries a result_id.
     */
    @JsonProperty("result_id")
    private UUID resultId;

    /**
     * Both timestamps are read with Jackson's standard java.sql.Timestamp handling and stay null
     * when absent.
     */
    @JsonProperty("created_date")
    private Timestamp createdDate;

    @JsonProperty("updated_date")
    private Timestamp updatedDate;

    public UUID getVerificationId() {
        return verificationId;
    }

    protected void setVerificationId(final UUID verificationId) {
        this.verificationId = verificationId;
    }

    public String getDisplayName() {
        return displayName;
    }

    protected void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public VerificationStatus getStatus() {
        return status;
    }

    protected void setStatus(final VerificationStatus status) {
        this.status = status;
    }

    public Integer getAcceptedLevel() {
        return acceptedLevel;
    }

    protected void setAcceptedLevel(final Integer acceptedLevel) {
        this.acceptedLevel = acceptedLevel;
    }

    public Integer getSuggestedPollingInterval() {
        return suggestedPollingInterval;
    }

    protected void setSuggestedPollingInterval(final Integer suggestedPollingInterval) {
        this.suggestedPollingInterval = suggestedPollingInterval;
    }

    public UUID getResultId() {
        return resultId;
    }

    protected void setResultId(final UUID resultId) {
        this.resultId = resultId;
    }

    public Timestamp getCreatedDate() {
        return createdDate;
    }

    protected void setCreatedDate(final Timestamp createdDate) {
        this.createdDate = createdDate;
    }

    public Timestamp getUpdatedDate() {
        return updatedDate;
    }

    protected void setUpdatedDate(final Timestamp updatedDate) {
        this.updatedDate = updatedDate;
    }

    @Override
    public int hashCode() {
        // Reflection hash that also covers the inherited request fields; both seeds must be odd.
        return HashCodeBuilder.reflectionHashCode(1_663, 2_579, this);
    }
}
