/*
 * Decrypts bytes with an RSA public key through the default RSA transformation; any exception is
 * printed to the error stream and yields null rather than propagating.
 */
package com.zennetia.android.sdk.scanid.Licence.crypto;

import java.security.PublicKey;

import javax.crypto.Cipher;

public final class RsaDecryptor {

    public static byte[] decrypt(PublicKey publicKey, byte[] encoded)
    {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            return cipher.doFinal(encoded);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
