/*
 * Decrypts bytes with AES in ECB mode and PKCS5 padding; a wrong key, bad padding or any other
 * exception makes it return null.
 */
package com.zennetia.android.sdk.scanid.Licence.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public final class AesEcbDecryptor {

    public static byte[] decrypt(SecretKey key, byte[] encoded) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(encoded);
        } catch (Exception ex) {
            return null;
        }
    }
}
