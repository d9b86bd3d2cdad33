/*
 * Contract for SHA-1 hashing of text, decrypting data with the private key held under an alias,
 * and AES decryption with a given key.
 */
package com.intel.wearable.platform.timeiq.common.core.crypt;

/**
 * Handles utility functions for cryptography
 */
public interface ICryptUtils {

    String SHA1(String text);

    String decryptWithPrivateKey(String data, String alias) throws Exception;

    String aesDecryptAsBase64(String data, String key) throws Exception;
}
