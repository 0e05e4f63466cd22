package com.zennetia.android.sdk.scanid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennetia.android.sdk.scanid.exception.OctusInitException;

import org.junit.Test;

/**
 * The host's scanner settings: the builder refuses a missing scan mode, country or document type
 * and an empty licence key.
 */
public class OctusConfigTest {

    @Test
    public void theBuilderRefusesMissingSettings() {
        assertRefused(() -> new OctusConfig.Builder().setScanMode(null), "Scan mode should not be empty");
        assertRefused(() -> new OctusConfig.Builder().setDocumentCountry(null), "Document country should not be empty");
        assertRefused(() -> new OctusConfig.Builder().setDocumentType(null), "Document type should not be empty");
        assertRefused(() -> new OctusConfig.Builder().setLicenseKey(""), "licence key should not be empty");
    }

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
