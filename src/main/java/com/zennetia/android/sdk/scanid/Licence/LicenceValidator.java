package com.zennetia.android.sdk.scanid.Licence;

import android.os.Build;
import android.util.Base64;

import com.zennetia.android.sdk.scanid.Licence.crypto.AesEcbDecryptor;
import com.zennetia.android.sdk.scanid.Licence.crypto.LicenceCryptoHolder;
import com.zennetia.android.sdk.scanid.Licence.crypto.RsaDecryptor;
import com.google.gson.Gson;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LicenceValidator {

    public SDKLicence licence;
    private static final String TAG = LicenceValidator.class.getSimpleName();

    /**
     * Returns 1 for a valid licence, 2 for one whose expiry date has been reached, and 0 for
     * everything else, including any exception.
     */
    public final int validate(String licenceKey, String appId, String eAppId) {
        try {
            // first:
            // get public key from the public key string
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJ1yaS+q6H5kLuRxFTKEV9/Z06TIBtaWtECMeWgkEexSzTdChZygzlfLFzcNpzg3sXN4wpGkYbFf8rJNh0QFE+0CAwEAAQ==".getBytes("UTF-8"), Base64.DEFAULT));
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            // second:
            // break the license key into pieces and decrypt the data piece
            byte[] licenceBytes = Base64.decode(licenceKey.getBytes("UTF-8"), Base64.DEFAULT);
            String licenceText = new String(licenceBytes);
            String[] chunks = licenceText.split("\\|");// split the text
            byte[] data = Base64.decode(chunks[0], Base64.DEFAULT);// decode the data encoded as base64
            byte[] decAESKeyB = RsaDecryptor.decrypt(publicKey, Base64.decode(chunks[1], Base64.DEFAULT));// decrypt the secret key and decode to bytes([]byte)
            // The RSA output is itself Base64, so it is decoded again to get the raw AES key
            // bytes. A null from the decryptor throws here, so the result is 0.
            decAESKeyB = Base64.decode(decAESKeyB, Base64.DEFAULT);// decode the key bytes encoded as base64
            // third:
            // get secret key and decrypt the data using the secret key
            String licenceData = null;
            // A third chunk selects GCM with that chunk as the nonce. Two chunks select ECB with
            // PKCS5 padding.
            if (chunks.length >= 3) {
                byte[] decAESIVB = RsaDecryptor.decrypt(publicKey, Base64.decode(chunks[2], Base64.DEFAULT));// decrypt the iv and decode to bytes([])
                decAESIVB = Base64.decode(decAESIVB, Base64.DEFAULT);
                LicenceCryptoHolder holder = new LicenceCryptoHolder();
                SecretKey aesKey = new SecretKeySpec(decAESKeyB, "AES");// load the aes secret key
                // Below KitKat this branch decrypts nothing, so licenceData stays null and the
                // result is 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Cipher aesCiph = Cipher.getInstance("AES/GCM/NoPadding");// load cipher for GCM encryption/decryption
                    // The last 128 bits of data must be the GCM tag. A tag mismatch throws, so the
                    // result is 0.
                    aesCiph.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getEncoded(), "AES"), new GCMParameterSpec(128, decAESIVB));// initialize the cipher for decryption, with key and iv
                    byte[] licenceDataBytes = aesCiph.doFinal(data);// decrypt data
                    licenceData = new String(licenceDataBytes);
                }
            } else {
                // A null from the decryptor makes the String constructor throw, so the result is
                // 0.
                byte[] licenceDataBytes = AesEcbDecryptor.decrypt(new SecretKeySpec(decAESKeyB, "AES"), data);
                licenceData = new String(licenceDataBytes);
            }
            // fourth:
            // convert licence json string into object
            if (licenceData != null) {
                licence = new Gson().fromJson(licenceData, SDKLicence.class);
            }
            // fifth:
            // perform validity checks
            if ((licence != null) && (licence.getType().equals("APP") && licence.getAppId().equals(appId) ||//check if the licence is meant for this application
                    (licence.getType().equals("SDK") && eAppId != null && licence.getAppId().equals(eAppId)))) {
                // Reached only for an APP licence matching appId, or an SDK licence matching a
                // non-null eAppId.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The expiry text must be yyyy-MM-dd, or parsing throws and the result is 0. It
                // parses to the start of that day in the default time zone, so the expiry day
                // itself already returns 2.
                Date expirationDate = dateFormat.parse(licence.getExpiryDate());
                Date today = new Date();
                if (today.before(expirationDate)) {
                    return 1;
                } else {
                    return 2; // here 2 signifies expired licence
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when the licence is absent, is for another app, or an exception was caught.
        return 0;
    }
}
