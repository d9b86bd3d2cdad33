/*
 * Contract for deriving a certificate alias from a user's unique id.
 */
package com.intel.wearable.platform.timeiq.common.core.crypt;

/**
 * handle certificate alias.
 */
public interface ICertificatesAliasManager {
    String getCertAlias();

    void setUserUniqueId(String userUniqueId);
}
