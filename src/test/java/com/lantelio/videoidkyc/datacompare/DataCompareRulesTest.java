/*
 * Tests DataComparePresenter.matchField, which decides whether one MatchKey agrees between two
 * DocScannerResult objects. Each result is built by the result helper and holds a single OCR
 * field, and the presenter is wired from the SDK component of the Robolectric application.
 */
package com.lantelio.videoidkyc.datacompare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.flow.module.DocScanner.DocScannerResult;
import com.lantelio.base.flow.module.DocScanner.Status;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.videoidkyc.datacompare.DataCompareContract.MatchKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How data compare matches one key of two document results.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCompareRulesTest {

    private final SdkComponent sdk = BaseActivity.getSdkComponent(RuntimeEnvironment.getApplication());
    private final DataCompareContract.DataComparePresenter presenter =
            new DataCompareContract.DataComparePresenter(sdk.sdkBus(), sdk.dm());

    @Test
    public void valuesMatchExactlyAndAMissingValueNeverMatches() {
        assertTrue(presenter.matchField(MatchKey.NAME, result("name", "ASHA RAO"), result("name", "ASHA RAO")));
        // The only difference is letter case, so matching is case-sensitive.
        assertFalse(presenter.matchField(MatchKey.NAME, result("name", "ASHA RAO"), result("name", "Asha Rao")));
        // Both results hold only a name, so PIN_CODE finds no value on either side and fails even
        // though the two results are identical.
        assertFalse(presenter.matchField(MatchKey.PIN_CODE, result("name", "ASHA RAO"), result("name", "ASHA RAO")));
    }

    @Test
    public void theYearAndTheMaskedNumberCompareOnlyTheirParts() {
        // DOB_YEAR looks only at the year, so 1990 taken from 12/05/1990 equals the bare 1990;
        // DOB_FULL on the next line needs the whole date and fails.
        assertTrue(presenter.matchField(MatchKey.DOB_YEAR, result("dob", "12/05/1990"), result("dob", "1990")));
        assertFalse(presenter.matchField(MatchKey.DOB_FULL, result("dob", "12/05/1990"), result("dob", "1990")));
        // The masked key compares only the digits left unmasked: 1234 on both sides matches, while
        // 1235 on the next line does not.
        assertTrue(presenter.matchField(MatchKey.DOC_NO_MASKED, result("doc_no_1", "234567891234"), result("doc_no_1", "XXXXXXXX1234")));
        assertFalse(presenter.matchField(MatchKey.DOC_NO_MASKED, result("doc_no_1", "234567891234"), result("doc_no_1", "XXXXXXXX1235")));
    }

    /**
     * Wraps one OCR key/value pair in a successful scanner result, so each assertion controls
     * exactly the field being matched.
     */
    private static DocScannerResult result(String key, String value) {
        return new DocScannerResult(Status.SUCCESS).ocrField(key, value);
    }
}
