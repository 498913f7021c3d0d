/*
 * Request body for creating a verification, whose JSON field names are set by the property
 * annotations. Action, resource and desired level are required, while the Zenteria id, email,
 * callback URL and agent id are optional and checked only when present.
 */
package com.zenteria.client.dto.request;

import com.zenteria.client.dto.BaseDto;

import java.io.Serializable;
import java.net.URL;
import java.util.UUID;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotBlank;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class representing a verification request.
 */
public class VerificationRequest extends BaseDto implements Serializable {

    private static final long serialVersionUID = 11413L;

    /**
     * The full string must be exactly nine digits, and a null id passes this check.
     */
    @JsonProperty("zenteria_id")
    @Pattern(regexp = "[0-9]{9}")
    private String zenteriaId;

    @NotBlank
    @JsonProperty("action")
    private String action;

    @NotBlank
    @JsonProperty("resource")
    private String resource;

    /**
     * The level must be given and lie in the range 1 to 4 inclusive, so 0 or 5 fails validation.
     */
    @NotNull
    @Min(1)
    @Max(4)
    @JsonProperty(value = "desired_level")
    private Integer desiredLevel;

    @JsonProperty("callback_url")
    private URL callbackUrl;

    @JsonProperty("agent_id")
    private UUID agentId;

    /**
     * A null email passes the email check, so a request can omit it.
     */
    @Email
    @JsonProperty("email")
    private String email;

    public String getZenteriaId() {
        return zenteriaId;
    }

    public void setZenteriaId(String zenteriaId) {
        this.zenteriaId = zenteriaId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public Integer getDesiredLevel() {
        return desiredLevel;
    }

    public void setDesiredLevel(Integer desiredLevel) {
        this.desiredLevel = desiredLevel;
    }

    public URL getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(URL callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public UUID getAgentId() {
        return agentId;
    }

    public void setAgentId(UUID agentId) {
        this.agentId = agentId;
    }

    @Override
    public int hashCode() {
        // Reflection hash over all instance fields with its own seed pair, so every field set
        // above affects the result.
        return HashCodeBuilder.reflectionHashCode(23, 1741, this);
    }
}
