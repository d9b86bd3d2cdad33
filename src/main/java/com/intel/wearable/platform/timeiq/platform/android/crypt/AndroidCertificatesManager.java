/*
 * Creates and reads RSA key pairs held in the Android Keystore, keyed by an alias the caller
 * supplies. generateRsaPpk picks a parameter spec by API level and passes it to a private
 * overload, which generates a pair only when the alias is absent. getPublicKey later reads the
 * public key from the stored certificate and returns it Base64-encoded. Both public operations
 * open the keystore afresh on each call, so no key material is kept in fields, and their failures
 * are rethrown wrapped in a plain Exception.
 */
package com.intel.wearable.platform.timeiq.platform.android.crypt;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesManager;
import com.intel.wearable.platform.timeiq.common.externallibs.IBase64Utils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;
import com.intel.wearable.platform.timeiq.common.logger.ITSOLogger;
import com.intel.wearable.platform.timeiq.common.system.IPlatformServices;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

@SuppressWarnings("NonJREEmulationClassesInClientCode")
public class AndroidCertificatesManager implements ICertificatesManager {

    /**
     * Evaluates to "PUSH_AndroidCertificatesManager" and is the tag on every log line written
     * here.
     */
    private static final String TAG = "PUSH_" + AndroidCertificatesManager.class.getSimpleName();
    /**
     * Used both as the keystore type and as the provider name for KeyPairGenerator, and also
     * returned by getKeyStoreName.
     */
    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private final IPlatformServices m_platformService;
    private final ITSOLogger m_tsoLogger;
    private final IBase64Utils m_base64Utils;

    /**
     * Resolves its collaborators from the process-wide ClassFactory, so those interfaces must be
     * registered before this constructor runs.
     */
    public AndroidCertificatesManager() {

        this(ClassFactory.getInstance());
    }

    public AndroidCertificatesManager(final ClassFactory classFactory) {
        this(classFactory.resolve(IPlatformServices.class), classFactory.resolve(IBase64Utils.class),
                classFactory.resolve(ITSOLogger.class));
    }

    public AndroidCertificatesManager(final IPlatformServices platformService, final IBase64Utils base64Utils, final ITSOLogger tsoLogger) {
        this.m_platformService = platformService;
        this.m_base64Utils = base64Utils;
        this.m_tsoLogger = tsoLogger;
    }


    @Override
    public void generateRsaPpk(final String pppKeyAlias) throws Exception {

        try {
            AlgorithmParameterSpec keyParamsSpecs;

            // 23 == Build.VERSION_CODES.M
            if (Build.VERSION.SDK_INT >= 23) {
                // From API 23 the spec names the alias, allows encrypt and decrypt, and fixes
                // 2048-bit RSA with PKCS#1 v1.5 padding; no certificate dates are needed on this
                // path.
                keyParamsSpecs = new KeyGenParameterSpec.Builder(pppKeyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setKeySize(2048).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build();
                m_tsoLogger.d(TAG, "SDK Version (>= M) : " + Build.VERSION.SDK_INT);
            } else {
                // The older spec needs a self-signed certificate with a validity window; the start
                // date must be read before add, because add mutates the same Calendar, giving a
                // start of now and an end 30 years later.
                Calendar start = Calendar.getInstance();
                Date startDate = start.getTime();
                start.add(Calendar.YEAR, 30);
                Date endDate = start.getTime();
                // This builder needs an Android Context, which the platform services return as an
                // untyped object that is cast here.
                keyParamsSpecs = new KeyPairGeneratorSpec.Builder((Context) m_platformService.getContext())
                        .setAlias(pppKeyAlias)
                        .setSubject(new X500Principal("CN=midu"))
                        .setKeySize(2048)
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(startDate)
                        .setEndDate(endDate)
                        .build();
                m_tsoLogger.d(TAG, "SDK Version (<= M) : " + Build.VERSION.SDK_INT);
            }

            m_tsoLogger.d(TAG, "Key params Specs" + keyParamsSpecs.toString());
            generateRsaPpk(pppKeyAlias, keyParamsSpecs);
        } catch (Exception e) {
            // Failures already wrapped by the private overload are wrapped again, so the root
            // cause can sit two levels down in getCause.
            throw new Exception(e);
        }
    }

    /**
     * Only logs when the alias already exists, so repeated calls keep the first key pair instead
     * of replacing it.
     */
    private void generateRsaPpk(final String pppKeyAlias, final AlgorithmParameterSpec keyParamsSpecs) throws Exception {

        try {
            final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // Passing null loads the Android Keystore without a stream or password, and it must be
            // loaded before it can be queried.
            keyStore.load(null);
            if (keyStore.containsAlias(pppKeyAlias)) {
                m_tsoLogger.d(TAG, "Not going to generate keys , because the key for alias " + pppKeyAlias + " already in android key store");
            } else {
                keyStore.load(null);
                // Generate a key pair for encryption
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);

                // The pair is written into the keystore under the alias in the spec; the returned
                // object is ignored and the public key is read back from the stored certificate.
                kpg.initialize(keyParamsSpecs);
                kpg.generateKeyPair();
                PublicKey pubKey = keyStore.getCertificate(pppKeyAlias).getPublicKey();
                m_tsoLogger.d(TAG, "Keys for alias " + pppKeyAlias + " successful generated");
                m_tsoLogger.d(TAG, "The Public key is + " + pubKey.toString());

            }
        } catch (Exception e) {
            m_tsoLogger.e(TAG, "Failed to generate key pair", e);
            throw new Exception(e);
        }

    }

    @Override
    public String getPublicKey(final String pppKeyAlias) throws Exception {
        String publicKey = null;
        try {
            final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (keyStore.containsAlias(pppKeyAlias)) {
                final PublicKey publicKeyObj = keyStore.getCertificate(pppKeyAlias).getPublicKey();
                m_tsoLogger.d(TAG, "getPublicKey() called " + publicKeyObj.toString());
                final byte[] encodeBase64 = m_base64Utils.encodeBase64(publicKeyObj.getEncoded());
                publicKey = new String(encodeBase64);
            }
        } catch (Exception e) {
            m_tsoLogger.e(TAG, "getPublicKey() failed...", e);
            throw new Exception(e);
        }
        return publicKey;
    }

    @Override
    public String getKeyStoreName() {
        return ANDROID_KEY_STORE;
    }

}
