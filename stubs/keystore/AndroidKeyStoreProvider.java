// Stand-in for the device's AndroidKeyStore security provider (the phone's key store, which the
// platform installs in each process; Robolectric has none): its RSA KeyPairGenerator makes a key
// pair under the KeyGenParameterSpec's alias, its KeyStore gives the pair back by alias (the public
// key through the alias's certificate, the private key through its entry). The pairs live as long
// as the process. install() puts the provider in place as the device has it, before the program starts.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";
    /** the key pairs by alias */
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "the device key store");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** installs the provider, in place of one an earlier start in this JVM installed */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** the key generation: a 2048-bit pair (the size the SDK asks for) kept under the spec's alias */
    public static class Generator extends KeyPairGeneratorSpi {
        private String m_alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the device's keys are made from a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            m_alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // Always 2048 bits: the spec's key size, purposes, digests and paddings are not
                // read here, whereas the device store makes the key that the KeyGenParameterSpec
                // describes.
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                KEYS.put(m_alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** the key store: the generated pairs by alias */
    public static class Store extends KeyStoreSpi {
        /**
         * The device store's getKey returns the alias's private key; here it throws, so a key is
         * reached only through getEntry or the certificate.
         */
        @Override public Key engineGetKey(String alias, char[] password) { throw new UnsupportedOperationException(); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return KEYS.containsKey(alias) ? new KeyStore.PrivateKeyEntry(KEYS.get(alias).getPrivate(), engineGetCertificateChain(alias)) : null;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return KEYS.containsKey(alias) ? new Certificate[] {engineGetCertificate(alias)} : null; }
        @Override public Certificate engineGetCertificate(String alias) {
            if (!KEYS.containsKey(alias)) {
                return null;
            }
            final PublicKey key = KEYS.get(alias).getPublic();
            // getEncoded gives the public key's encoding rather than a DER certificate, and verify
            // accepts any key, whereas the device store hands back a self-signed X.509
            // certificate.
            return new Certificate("X.509") {
                @Override public byte[] getEncoded() { return key.getEncoded(); }
                @Override public void verify(PublicKey k) { }
                @Override public void verify(PublicKey k, String provider) { }
                @Override public String toString() { return "certificate of " + key; }
                @Override public PublicKey getPublicKey() { return key; }
            };
        }
        /**
         * The device store answers with the key's creation date; here it is always null.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public Enumeration<String> engineAliases() { throw new UnsupportedOperationException(); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
