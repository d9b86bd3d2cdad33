/*
 * Provides SHA-1 hex hashing, AES decryption of Base64 text and RSA decryption with a private key
 * from a key store, using the injected Base64 helper and certificates manager. aesDecryptAsBase64
 * decodes the key and ciphertext from Base64 and runs them through aesSymmetricEncrypt in decrypt
 * mode. It then Base64-decodes the resulting bytes into a UTF-8 string. decryptWithPrivateKey gets
 * its key through getPrivateKey, whose key store type comes from the certificates manager. Both
 * decrypt paths rethrow any failure wrapped in a plain Exception.
 */
package com.intel.wearable.platform.timeiq.platform.java.crypt;

import com.intel.wearable.platform.timeiq.common.core.crypt.ICertificatesManager;
import com.intel.wearable.platform.timeiq.common.core.crypt.ICryptUtils;
import com.intel.wearable.platform.timeiq.common.externallibs.IBase64Utils;
import com.intel.wearable.platform.timeiq.common.ioc.ClassFactory;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * holds Java based crypt methods
 */
public class JavaCryptUtils implements ICryptUtils {

	public static final String HASH_SHA1 = "SHA-1";
	public static final String CRYPT_ALGORITHM = "AES";
	public static final String AES_ECB_NO_PADDING = "AES/ECB/NoPadding";
	public static final String RSA_ECB_PKCS1_PADDING ="RSA/ECB/PKCS1Padding";
	/**
	 * These values equal Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE, which lets
	 * aesSymmetricEncrypt pass its mode argument straight to cipher.init.
	 */
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 2;

	private final IBase64Utils m_base64Utils;
	private final ICertificatesManager m_certsManager;
	
	public JavaCryptUtils(){
		// Resolves both dependencies from the shared ClassFactory instance.
		this(ClassFactory.getInstance());
	}

	public JavaCryptUtils(ClassFactory classFactory){
		this(classFactory.resolve(IBase64Utils.class), classFactory.resolve(ICertificatesManager.class));
	}

	public JavaCryptUtils(IBase64Utils base64Utils, ICertificatesManager certsManager) {
		m_base64Utils = base64Utils;
		m_certsManager = certsManager;
	}
		
	@Override
	public String SHA1(String text)  {
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance(HASH_SHA1);
			final byte[] resultByte = messageDigest.digest(text.getBytes());
			final StringBuffer sb = new StringBuffer();
			for (int loop = 0 ; loop < resultByte.length ; loop++) {
				// Masking gives 0..255, and OR-ing 0x100 forces three hex digits so substring(1,
				// 3) keeps a leading zero; e.g. byte 0x0A gives "10a", which becomes "0a".
				sb.append(Integer.toHexString((resultByte[loop] & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException  ignore) {

		}
		// Reached only when the SHA-1 algorithm is unavailable.
		return null;
	}

	private byte[] aesSymmetricEncrypt(byte[] plainInput , byte[] cryptKey , int mode) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, ShortBufferException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
		if (mode == ENCRYPT_MODE) {
			// In encrypt mode the plaintext is Base64-encoded first, the mirror of the Base64
			// decode that aesDecryptAsBase64 applies after decryption.
			plainInput = base64Encode(plainInput);
		}

		SecretKeySpec keySpecification = new SecretKeySpec(cryptKey, CRYPT_ALGORITHM);
		Cipher cipher = Cipher.getInstance(AES_ECB_NO_PADDING);
		byte[] input = plainInput;
		// NoPadding needs a multiple of 16 bytes, so the input is copied into a longer array whose
		// extra bytes are zero; e.g. 20 bytes gives padding 12 and a 32-byte input.
		if (plainInput.length % 16 != 0) {
			int paddingByteCount = 16 - (plainInput.length % 16);
			int newInputLen = plainInput.length + paddingByteCount;
			input = new byte[newInputLen];
			System.arraycopy(plainInput, 0, input, 0, plainInput.length);
		}
		byte[] encrypted = new byte[input.length];
		cipher.init(mode, keySpecification);
		// update writes into encrypted, and doFinal writes any remaining output at the offset
		// update returned.
		int encryptedStringLength = cipher.update(input, 0, input.length, encrypted, 0);
		cipher.doFinal(encrypted, encryptedStringLength);
		return encrypted;

	}

	@Override
	public String aesDecryptAsBase64(String keyB64, String encryptedBase64) throws Exception {
		try {
			byte[] base64KeyByte = base64Decode(keyB64.getBytes(StandardCharsets.UTF_8));
			byte[] base64EncryptedBytes = base64Decode(encryptedBase64.getBytes(StandardCharsets.UTF_8));
			// The decrypted bytes are themselves Base64 text, so they are decoded once more before
			// being read as UTF-8.
			return new String(m_base64Utils.decodeBase64(aesSymmetricEncrypt(base64EncryptedBytes, base64KeyByte , DECRYPT_MODE)) , StandardCharsets.UTF_8);

		}catch(Exception e) {
			throw new Exception(e);
		}
	}

	private byte[] base64Encode(byte[] input) throws UnsupportedEncodingException {
		return m_base64Utils.encodeBase64(input);
	}

	private byte[] base64Decode(byte[] input) throws UnsupportedEncodingException {
		return m_base64Utils.decodeBase64(input);
	}

	@Override
	public String decryptWithPrivateKey(String privateKeyId, String get) throws Exception {
		try {

			PrivateKey privateKey = getPrivateKey(privateKeyId);
			Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			// The Base64 input is turned into bytes with the platform default charset before
			// decoding.
			byte[] decryptedBytes = cipher.doFinal(base64Decode(get.getBytes()));
			return new String(decryptedBytes);
       } catch (Exception e) {
			throw new Exception(e);
		}
	}

	private PrivateKey getPrivateKey(String alias) throws Exception {
		PrivateKey privateKey=null;
		try{
			KeyStore store = KeyStore.getInstance(m_certsManager.getKeyStoreName());
			// Loading with null initialises the store without an input stream.
			store.load(null);
			// An unknown alias leaves privateKey null, and that null is returned. An entry that is
			// not a private key entry fails the cast, and the exception is wrapped.
			if (store.containsAlias(alias)) {
				KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) store.getEntry(alias, null);
				privateKey = keyEntry.getPrivateKey();
			}
		}catch(Exception e){
			throw new Exception(e);
		}
		return privateKey;
	}


}
