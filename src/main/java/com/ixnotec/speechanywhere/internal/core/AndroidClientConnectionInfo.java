/*
 * Holds four connection strings for the native core. The constructor turns each null argument into
 * an empty string, and there are no setters, so every getter returns a non-null value for the life
 * of the object.
 */
package com.ixnotec.speechanywhere.internal.core;

public class AndroidClientConnectionInfo
{
    private String _userId, _accountToken, _partnerToken, _applicationName;

    public AndroidClientConnectionInfo(String userId, String accountToken, String partnerToken, String applicationName)
    {
        _userId = (userId == null) ? "" : userId;
        _accountToken = (accountToken == null) ? "" : accountToken;
        _partnerToken = (partnerToken == null) ? "" : partnerToken;
        _applicationName = (applicationName == null) ? "" : applicationName;
    }

    public String getUserId()
    {
        return _userId;
    }

    public String getAccountToken() { return _accountToken; }

    public String getPartnerToken() { return _partnerToken; }

    public String getApplicationName() { return _applicationName; }

}
