/*
 * Checks that each builder setter throws as soon as it gets a bad value, and that a built config
 * survives a Parcel round trip with its values intact.
 */
package com.zennetia.android.sdk.scanid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.zennetia.android.sdk.scanid.exception.OctusInitException;
import com.zennetia.android.sdk.scanid.util.Country;
import com.zennetia.android.sdk.scanid.util.Document;
import com.zennetia.android.sdk.scanid.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's scanner settings: the builder refuses a missing scan mode, country or document type
 * and an empty licence key; the settings travel to the scan screen in its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OctusConfigTest {

    @Test
    public void theBuilderRefusesMissingSettings() {
        // Each setter is called alone on a fresh builder, so the refusal must come from the setter
        // itself and not from build().
        assertRefused(() -> new OctusConfig.Builder().setScanMode(null), "Scan mode should not be empty");
        assertRefused(() -> new OctusConfig.Builder().setDocumentCountry(null), "Document country should not be empty");
        assertRefused(() -> new OctusConfig.Builder().setDocumentType(null), "Document type should not be empty");
        // An empty string is refused, not only null.
        assertRefused(() -> new OctusConfig.Builder().setLicenseKey(""), "licence key should not be empty");
    }

    @Test
    public void settingsLeftUnsetReachTheScanScreenUnset() {
        Parcel parcel = Parcel.obtain();
        new OctusConfig.Builder().setLicenseKey("key").setScanMode(Utility.ScanMode.MANUAL).setDocumentCountry(Country.IN)
                .setDocumentType(Document.PAN).build().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without it, CREATOR would read from where writing
        // ended.
        parcel.setDataPosition(0);
        OctusConfig config = OctusConfig.CREATOR.createFromParcel(parcel);
        assertEquals(Document.PAN, config.getDocumentType());
        assertEquals(Utility.ScanMode.MANUAL, config.getScanMode());
        // Language and side were never set, and they must come back null instead of holding a
        // default.
        assertNull(config.getLanguage());
        assertNull(config.getDocumentSide());
    }

    /**
     * Passes only if the setting throws exactly OctusInitException, not a subclass, with a message
     * containing the reason. The AssertionError for an accepted setting is thrown outside the try,
     * so it is not caught as a refusal.
     */
    private static void assertRefused(Runnable setting, String reason) {
        try {
            setting.run();
        } catch (Throwable refused) {
            assertEquals(OctusInitException.class, refused.getClass());
            assertTrue(refused.getMessage(), refused.getMessage().contains(reason));
            return;
        }
        throw new AssertionError("accepted: " + reason);
    }
}
