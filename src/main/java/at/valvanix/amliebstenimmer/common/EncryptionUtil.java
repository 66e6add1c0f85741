/*
 * Encrypts strings with AES in counter mode, using a key read from the app's string resources and
 * a fixed initialization vector, and returns the result as Base64 text; decrypt reverses the same
 * steps. Any exception is logged and makes the method return null.
 */
package at.valvanix.amliebstenimmer.common;

import android.util.Base64;
import android.util.Log;

import at.valvanix.amliebstenimmer.R;
import at.valvanix.amliebstenimmer.application.ReschApplication;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    private static final String TAG = "EncryptionUtil";
    /**
     * Its platform-default byte encoding is used as the IV, which AES requires to be 16 bytes
     * long.
     */
    private static final String INITIALIZATION_VECTOR = "?E(H+MbQeShVmYq3";

    public static String encrypt(String message) {
        try {
            // The key's byte length must be 16, 24 or 32 for AES; any other length makes init
            // throw, and the method returns null.
            SecretKeySpec secretKey = new SecretKeySpec(ReschApplication.get().getString(R.string.secret_key).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(INITIALIZATION_VECTOR.getBytes()));
            // NoPadding works because CTR is a stream mode: the ciphertext has exactly as many
            // bytes as the UTF-8 input.
            byte[] cipherText = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            String encodedString = Base64.encodeToString(cipherText, 0);
            // Flag 0 is Base64.DEFAULT, which wraps output with line breaks; removing them yields
            // a single-line string.
            return encodedString.replaceAll("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while encrypting: " + e);
        }

        return null;
    }

    public static String decrypt(String encodedMessage) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(ReschApplication.get().getString(R.string.secret_key).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(INITIALIZATION_VECTOR.getBytes()));
            // Base64.decode accepts input with or without line breaks, so output from encrypt
            // decodes here.
            byte[] plainText = cipher.doFinal(Base64.decode(encodedMessage, 0));

            return new String(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while encrypting: " + e);
        }
        return null;
    }
}
