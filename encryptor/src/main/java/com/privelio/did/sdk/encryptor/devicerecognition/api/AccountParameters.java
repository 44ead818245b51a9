/*
 * Mutable holder for one account's client id, account URL, organization name and registration
 * date; DidDeviceRecognition.getAccountUpdatedTag reads the organization name and date to build a
 * per-account flag key.
 */
package com.privelio.did.sdk.encryptor.devicerecognition.api;

public class AccountParameters {
    private String clientId;
    private String accountUrl;
    private String organizationName;
    /**
     * Kept as a long and written in decimal when formatted into the updated-account tag.
     */
    private long registrationDate;

    /**
     * Leaves all strings null and the date zero, and only code inside this class can call it.
     */
    private AccountParameters() {
    }

    public AccountParameters(String clientId, String accountUrl, String organizationName, long registrationDate) {
        this.clientId = clientId;
        this.accountUrl = accountUrl;
        this.organizationName = organizationName;
        this.registrationDate = registrationDate;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public long getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(long registrationDate) {
        this.registrationDate = registrationDate;
    }
}
