/*
 * Encrypts and decrypts strings with AES using a key derived from a passphrase: the passphrase's
 * UTF-8 bytes are hashed with SHA-256, and the 32-byte digest becomes the key. encrypt returns the
 * ciphertext as Base64 text and decrypt reverses those steps, so both calls need the same
 * passphrase string to round-trip.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {



    private final String algorithm = "AES";

    public AesCrypto() {

    }

    /**
     * Hashing turns a passphrase of any length, empty included, into a 32-byte key of a size AES
     * accepts, and the same passphrase always yields the same key.
     */
    private SecretKeySpec deriveKey(String inputKey) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("SHA-256");

        byte[] input_key_bytes = inputKey.getBytes("UTF-8");
        digester.update(input_key_bytes, 0, input_key_bytes.length);

        byte[] final_key_bytes = digester.digest();

        return new SecretKeySpec(final_key_bytes, "AES");
    }

    public String encrypt(String plaintext, String key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec aes_key = deriveKey(key);

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, aes_key);

        // Base64.DEFAULT output may contain line breaks; decrypt decodes with the same flag, so
        // they are accepted.
        return Base64.encodeToString(cipher.doFinal(plaintext.getBytes()), Base64.DEFAULT);
    }

    public String decrypt(String encrypted, String key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec aes_key = deriveKey(key);

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, aes_key);

        byte[] encrypted_bytes = Base64.decode(encrypted, Base64.DEFAULT);

        byte[] unencrypted_bytes = cipher.doFinal(encrypted_bytes);

        return new String(unencrypted_bytes);
    }

}
