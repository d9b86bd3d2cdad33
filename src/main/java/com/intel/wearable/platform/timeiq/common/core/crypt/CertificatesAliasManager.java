/*
 * Derives a certificate alias from a user's unique id. getCertAlias returns null until
 * setUserUniqueId has been called.
 */
package com.intel.wearable.platform.timeiq.common.core.crypt;

/**
 * manage certificate alias
 */
public class CertificatesAliasManager implements ICertificatesAliasManager {
    private static final String PUSH_CERT_ALIAS = "_pushcertificate";

    private String mCertAlias;

    @Override
    public String getCertAlias() {
        return mCertAlias;
    }

    @Override
    public void setUserUniqueId(String userUniqueId) {
        // For the id "42" the alias becomes "id_42_pushcertificate".
        mCertAlias = "id_" + userUniqueId + PUSH_CERT_ALIAS;
    }
}
