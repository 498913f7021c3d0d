/*
 * Account status that Jackson writes as its lowercase key, through the annotated getter.
 */
package com.zenteria.client.dto.response;

import zenteria.com.fasterxml.jackson.annotation.JsonValue;

public enum UserStatus {
    INACTIVE("inactive"),
    ACTIVE("active");

    private final String key;

    UserStatus(final String key) {
        this.key = key;
    }

    @JsonValue
    public String getKey() {
        return key;
    }
}
