package com.zenteria.client.dto;

/**
 * Possible states of a verification; acceptance has separate lower-level and higher-level
 * variants.
 */
public enum VerificationStatus {

    INVALID,
    INVALID_ZENTERIA_ID,
    IN_PROGRESS,
    REJECTED,
    ACCEPTED,
    INVALID_EMAIL,
    ACCEPTED_AT_LOWER_LEVEL,
    ACCEPTED_AT_HIGHER_LEVEL,
    EXPIRED
}
