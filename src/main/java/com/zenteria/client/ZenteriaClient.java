package com.zenteria.client;

import com.zenteria.client.dto.request.AccountLookupRequest;
import com.zenteria.client.dto.request.UserIdentifierRequest;
import com.zenteria.client.dto.request.VerificationRequest;
import com.zenteria.client.dto.response.AccountLookupResponse;
import com.zenteria.client.dto.response.UserIdentifierResponse;
import com.zenteria.client.dto.response.UserResponse;
import com.zenteria.client.dto.response.VerificationResponse;

import java.time.Duration;
import java.util.Optional;
import java.util.UUID;

/**
 * The main interface used for interaction with the ZenteriaServer platform.
 */
public interface ZenteriaClient {

    /**
     * Creates a new verification with the specified request.
     *
     * @param request a valid verification request
     * @return the verification response
     */
    Optional<VerificationResponse> createVerification(VerificationRequest request);

    /**
     * Gets the verification request.
     *
     * @param verificationId the verification id
     * @return the verification response.
     */
    Optional<VerificationResponse> getVerification(UUID verificationId);

    /**
     * Gets a completed verification with the specified maximum timeout.
     *
     * @param verificationId the verification id
     * @return a completed verification
     */
    Optional<VerificationResponse> getCompletedVerification(UUID verificationId, Duration maxTimeout);

    /**
     * Gets a completed verification with the default maximum timeout.
     *
     * @param verificationId the verification id
     * @return the verification response
     */
    Optional<VerificationResponse> getCompletedVerification(UUID verificationId);

    /**
     * Gets a lookup indicating whether the specified email address is active or not.
     *
     * @param request the lookup request
     * @return a account lookup response.
     */
    Optional<AccountLookupResponse> getLookupByEmail(AccountLookupRequest request);

    /**
     * Loads a lookup indicating whether the specified zenteria id is registered or not.
     *
     * @param zenteriaId the zenteria id to lookup
     * @return a user response
     */
    Optional<UserResponse> getUser(String zenteriaId);

    /**
     * Returns an instance of a UserIdentifierResponse.
     *
     * @param identifier the identifier to lookup
     * @return the user identifier response
     */
    Optional<UserIdentifierResponse> getUserIdentifier(String identifier);

    /**
     * Creates a new user identifier.
     *
     * @param request the user identifier creation request
     * @return the user identifier response
     */
    Optional<UserIdentifierResponse> createUserIdentifier(UserIdentifierRequest request);
}
