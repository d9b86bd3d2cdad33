package com.intel.wearable.platform.timeiq.platform.java;

import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesManager;

public class JavaCertificatesManager implements ICertificatesManager {
    /**
     * Grab a public key by a given alias.
     *
     * @param alias
     * @return public key, always null in this implementation
     * @throws Exception
     */
    @Override
    public String getPublicKey(String alias) throws Exception {
        return null;
    }

    /**
     * Get the name of KeyStore
     *
     * @return name, always null in this implementation
     */
    @Override
    public String getKeyStoreName() {
        return null;
    }

    /**
     * Does nothing, so no key pair is created and getPublicKey still returns null for any alias
     * afterwards.
     */
    @Override
    public void generateRsaPpk(String alias) throws Exception {

    }
}
