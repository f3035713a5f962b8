/*
 * Encrypts a byte array with DES under the class's fixed key and returns the ciphertext as an
 * upper-case hex string. encrypt builds the key, runs the cipher in a single doFinal call, then
 * passes the bytes to toHex.
 */
package com.oblerix.app_android.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor
{
    private static String key = "CHANGEME";

    public static String encrypt(byte[] byteToEncrypt) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // DESKeySpec takes the first 8 bytes of the key string's bytes in the platform default
        // charset, and throws InvalidKeyException if there are fewer than 8.
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
        String transformation = "DES/ECB/PKCS7Padding"; // different transformation
                                                        // types
                                                        // can be specified
                                                        // here
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Padding always adds at least one byte, so the output is the next multiple of 8 above the
        // input length: 5 bytes become 8 bytes (16 hex characters), and 8 bytes become 16.
        byte[] encryptedData = cipher.doFinal(byteToEncrypt);
        return toHex(encryptedData);
    }

    public static String toHex(byte[] buf)
    {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++)
        {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 gives ff rather than
            // ffffffff. A one-digit result such as a (for 10) is padded to 0a, so every byte
            // yields exactly two characters, here 0A.
            String s = Integer.toHexString(0xFF & buf[i]);
            if (s.length() == 1)
                s = '0' + s;
            strBuf.append(s.toUpperCase());
        }
        return strBuf.toString();
    }
}
