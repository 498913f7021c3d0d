/*
 * Request body naming the one email address whose account is looked up; it is written to JSON
 * under the name email and carries a Hibernate Validator Email constraint.
 */
package com.zenteria.client.dto.request;

import com.zenteria.client.dto.BaseDto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.hibernate.validator.constraints.Email;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class representing a lookup of an account by its email address.
 */
public class AccountLookupRequest extends BaseDto implements Serializable {

    private static final long serialVersionUID = 7_204_113L;

    @Email
    @JsonProperty("email")
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seeds to be odd and throws if either is even.
        return HashCodeBuilder.reflectionHashCode(1_301, 2_287, this);
    }
}
