/*
 * Hashes a string with SHA-512 and returns the digest as 128 lowercase hex characters; if the
 * algorithm is unavailable, it logs the error and returns the input unchanged.
 */
package at.valvanix.amliebstenimmer.common;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha512EncryptionUtil {

    private static final String TAG = "Sha512EncryptionUtil";

    public static String getSha512EncryptedString(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            // The message is converted to bytes with the platform default charset.
            byte[] hashedBytes = digest.digest(message.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte hashedByte : hashedBytes) {
                // Adding 0x100 forces a three-digit hex value, so substring(1) keeps two digits
                // with any leading zero, e.g. byte 0x0A gives 0x10A, then "10a", then "0a".
                stringBuilder.append(Integer.toString((hashedByte & 0xff) + 0x100, 16).substring(1));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.i(TAG, "[getSha512EncryptedString] " + e.getMessage());
            return message;
        }
    }
}
