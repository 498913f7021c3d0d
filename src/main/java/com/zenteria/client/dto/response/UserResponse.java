/*
 * Read-only view of a user account as Jackson builds it from JSON. Public getters expose the
 * fields, while the setters are protected, so other code cannot change a parsed object. Email
 * addresses arrive as a list of objects, and getEmails reduces that list to the plain address
 * strings.
 */
package com.zenteria.client.dto.response;

import com.zenteria.client.dto.BaseDto;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import zenteria.com.fasterxml.jackson.annotation.JsonProperty;

public class UserResponse extends BaseDto implements Serializable {
    private static final long serialVersionUID = -115_684L;

    @JsonProperty("zenteria_id")
    private String zenteriaId;

    @JsonProperty("status")
    private UserStatus status;

    @JsonProperty("first_name")
    private String firstName;

    @JsonProperty("nickname")
    private String nickname;

    @JsonProperty("last_name")
    private String lastName;

    /**
     * Each list entry is one JSON object from the emails array; getEmails reads only its email
     * key.
     */
    @JsonProperty("emails")
    private List<Map<String, String>> emailsMap;

    @JsonProperty("handle")
    private UUID accountHandle;

    /**
     * Primitive, so a reply without is_notary reads as false.
     */
    @JsonProperty("is_notary")
    private boolean isNotary;

    public String getZenteriaId() {
        return zenteriaId;
    }

    protected void setZenteriaId(final String zenteriaId) {
        this.zenteriaId = zenteriaId;
    }

    public UserStatus getStatus() {
        return status;
    }

    protected void setStatus(final UserStatus status) {
        this.status = status;
    }

    public String getFirstName() {
        return firstName;
    }

    protected void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    protected void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public String getNickname() {
        return nickname;
    }

    protected void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    /**
     * Protected; callers outside the class hierarchy and package use getEmails instead.
     */
    protected List<Map<String, String>> getEmailsMap() {
        return emailsMap;
    }

    protected void setEmailsMap(final List<Map<String, String>> emails) {
        this.emailsMap = emails;
    }

    public UUID getAccountHandle() {
        return accountHandle;
    }

    protected void setAccountHandle(final UUID accountHandle) {
        this.accountHandle = accountHandle;
    }

    public boolean isNotary() {
        return isNotary;
    }

    protected void setNotary(final boolean notary) {
        isNotary = notary;
    }

    /**
     * Builds a new list on each call, taking the value under "email" from each map, in order. An
     * entry without that key yields null, so [{"email":"e1"},{"type":"t"}] gives [e1, null].
     * emailsMap must be non-null before this is called. The returned view cannot be modified.
     */
    public Collection<String> getEmails() {
        return Collections.unmodifiableCollection(emailsMap.stream()
                .map(m -> m.get("email"))
                .collect(Collectors.toList()));
    }

    @Override
    public int hashCode() {
        // Reflection hash over all fields, including the raw email maps; both seeds must be odd.
        return HashCodeBuilder.reflectionHashCode(1_523, 3_169, this);
    }
}
