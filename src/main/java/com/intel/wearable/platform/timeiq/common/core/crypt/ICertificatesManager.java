/*
 * Contract for creating an RSA key pair under an alias, reading back its public key as text, and
 * naming the key store.
 */
package com.intel.wearable.platform.timeiq.common.core.crypt;

public interface ICertificatesManager {

    public void generateRsaPpk(String alias) throws Exception;

    public String getPublicKey(String alias) throws Exception;

    public String getKeyStoreName();
}
