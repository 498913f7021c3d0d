/*
 * Pairs a zenteria id with a user identifier, and adds Bean Validation constraints that apply only
 * when a validator is run on the object.
 */
package com.zenteria.client.dto.response;

import com.zenteria.client.dto.BaseDto;

import java.io.Serializable;

import javax.validation.constraints.Pattern;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.hibernate.validator.constraints.NotBlank;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

public class UserIdentifierResponse extends BaseDto implements Serializable {
    private static final long serialVersionUID = 2_171_019_077_365_236_368L;

    /**
     * The pattern must match the whole value, so only exactly nine digits pass; "12345678" fails.
     * A null value counts as valid under Pattern.
     */
    @Pattern(regexp = "[0-9]{9}")
    @JsonProperty("zenteria_id")
    private String zenteriaId;

    /**
     * Rejects null, empty and whitespace-only text. With no JsonProperty, the JSON key is the
     * field's own name, identifier.
     */
    @NotBlank
    private String identifier;

    public String getZenteriaId() {
        return zenteriaId;
    }

    public void setZenteriaId(final String zenteriaId) {
        this.zenteriaId = zenteriaId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    @Override
    public int hashCode() {
        // Reflection hash over both fields; both seeds must be odd.
        return HashCodeBuilder.reflectionHashCode(2_341, 1_523, this);
    }
}
