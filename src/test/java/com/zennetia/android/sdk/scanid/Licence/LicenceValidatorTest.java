/*
 * Feeds keys the licence check must refuse and asserts, through one helper, that each yields 0 and
 * leaves the validator's licence null. One test covers malformed keys. The other builds a key in
 * the accepted two-part layout but seals it with a freshly generated RSA pair, so the licensor key
 * is the only thing missing.
 */
package com.zennetia.android.sdk.scanid.Licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The scanner's licence check refuses (0, which the scanner reports as 806) every key it cannot
 * open with the licensor's public key.
 */
public class LicenceValidatorTest {

    private static final Base64.Encoder B64 = Base64.getEncoder();

    @Test
    public void refusesKeysItCannotOpen() throws Exception {
        // Three malformed shapes: text that is not Base64, Base64 with no | separator, and two
        // parts around | that open to nothing.
        assertRefused("allero-scan-licence-unsigned");
        assertRefused(B64.encodeToString("only one part".getBytes(StandardCharsets.UTF_8)));
        assertRefused(B64.encodeToString("AAAA|AAAA".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void refusesALicenceForThisAppSealedWithAnotherKey() throws Exception {
        // 512 bits keeps generation quick; any pair other than the licensor's must be refused,
        // whatever its size.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(512);
        KeyPair notTheLicensors = rsa.generateKeyPair();
        SecretKey aes = KeyGenerator.getInstance("AES").generateKey();

        Cipher data = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        data.init(Cipher.ENCRYPT_MODE, aes);
        byte[] sealed = data.doFinal("{\"type\":\"APP\",\"appId\":\"com.AlleRo\",\"expiryDate\":\"2099-12-31\",\"transactional\":0}"
                .getBytes(StandardCharsets.UTF_8));
        Cipher key = Cipher.getInstance("RSA");
        key.init(Cipher.ENCRYPT_MODE, notTheLicensors.getPrivate());
        // The AES key is Base64-encoded, then RSA-encrypted with the private key, so a validator
        // would have to open it with the matching public key.
        byte[] sealedKey = key.doFinal(B64.encode(aes.getEncoded()));

        // Outer layout: Base64 of the text "Base64(payload)|Base64(sealed key)".
        assertRefused(B64.encodeToString((B64.encodeToString(sealed) + "|" + B64.encodeToString(sealedKey))
                .getBytes(StandardCharsets.UTF_8)));
    }

    private static void assertRefused(String key) {
        // A fresh validator per key means no licence left over from an earlier call can hide a
        // failed null check.
        LicenceValidator validator = new LicenceValidator();
        assertEquals(0, validator.validate(key, "com.AlleRo", "com.lantelio.videoidkyc.ui.init"));
        assertNull(validator.licence);
    }
}
