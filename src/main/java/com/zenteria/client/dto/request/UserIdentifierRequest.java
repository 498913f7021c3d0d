/*
 * Request body pairing an optional nine-digit Zenteria id with a required identifier, both
 * constrained by Bean Validation annotations.
 */
package com.zenteria.client.dto.request;

import com.zenteria.client.dto.BaseDto;

import java.io.Serializable;

import javax.validation.constraints.Pattern;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.hibernate.validator.constraints.NotBlank;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

public class UserIdentifierRequest extends BaseDto implements Serializable {

    private static final long serialVersionUID = 2937280418468876819L;

    /**
     * The pattern must match the whole value, so only exactly nine digits pass, and a null id is
     * not rejected by this constraint.
     */
    @Pattern(regexp = "[0-9]{9}")
    @JsonProperty("zenteria_id")
    private String zenteriaId;

    @NotBlank
    private String identifier;

    public String getZenteriaId() {
        return zenteriaId;
    }

    public void setZenteriaId(String zenteriaId) {
        this.zenteriaId = zenteriaId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public int hashCode() {
        // Hashes every non-static, non-transient field by reflection, so the static
        // serialVersionUID is left out.
        return HashCodeBuilder.reflectionHashCode(2833, 2389, this);
    }
}
