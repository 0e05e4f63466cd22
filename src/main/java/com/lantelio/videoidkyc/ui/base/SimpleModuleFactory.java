/*
 * Maps flow module codes to this package's fragment screens in two steps:
 * getModuleFragment(ModuleCode) picks a FragmentCode, and getModuleFragment(FragmentCode) makes
 * the fragment for it. One shared instance lives in a static field; newInstance replaces it on
 * every call, while getInstance makes one only when none exists, and both are synchronized on the
 * class. FragmentCode also lets a screen ask for a fragment that no module code points at, such as
 * the OTP input screen.
 */
package com.lantelio.videoidkyc.ui.base;

import com.lantelio.base.ui.base.ModuleFactory;
import com.lantelio.base.ui.base.ModuleFragment;
import com.lantelio.videoidkyc.consent.ConsentFragment;
import com.lantelio.videoidkyc.datacompare.DataCompareFragment;
import com.lantelio.videoidkyc.aadhaar.AadhaarInputFragment;
import com.lantelio.videoidkyc.aadhaar.WedoOtpFragment;
import com.lantelio.videoidkyc.message.MessageFragment;
import com.lantelio.videoidkyc.otp.ContactDetailFragment;
import com.lantelio.videoidkyc.otp.OtpInputFragment;
import com.lantelio.videoidkyc.productlist.ProductSelectFragment;
import com.lantelio.videoidkyc.screens.result.ResultFragment;
import com.lantelio.videoidkyc.verifydetails.VerifyDetailsFragment;
import com.lantelio.videoidkyc.screens.upload.UploadDocFragment;
import com.lantelio.vikycapi.FlowConstants;

/**
 * The SDK's own factory, for the module screens of this package.
 */
public class SimpleModuleFactory extends ModuleFactory<SimpleModuleFactory.FragmentCode> {
    /**
     * Shared by newInstance and getInstance; in this class it is only ever replaced, never
     * cleared.
     */
    private static SimpleModuleFactory instance;

    public static synchronized SimpleModuleFactory newInstance() {
        // Each call drops the earlier instance, and later getInstance calls return this one.
        instance = new SimpleModuleFactory();
        return instance;
    }

    /**
     * The factory of the running SDK, for screens that load the next screen of their own module.
     */
    public static synchronized SimpleModuleFactory getInstance() {
        if (instance == null) {
            instance = new SimpleModuleFactory();
        }
        return instance;
    }

    private SimpleModuleFactory() {
        super();
    }

    @Override
    public ModuleFragment getModuleFragment(FlowConstants.ModuleCode moduleCode) {

        // The OTP module starts with the contact detail screen, not the OTP input screen. DOC and
        // VIDEO_CAPTURE have no case here and get null, as would any code added to ModuleCode
        // later. A null moduleCode throws NullPointerException at the switch.
        switch (moduleCode) {

            case PRODUCT_SELECT:
                return getModuleFragment(FragmentCode.PRODUCT_SELECT);
            case MESSAGE:
                return getModuleFragment(FragmentCode.MESSAGE);
            case RESULT:
                return getModuleFragment(FragmentCode.RESULT);
            case CONSENT:
                return getModuleFragment(FragmentCode.CONSENT);
            case OTP:
                return getModuleFragment(FragmentCode.CONTACT_DETAIL_INPUT);
            case VERIFY_DETAILS:
                return getModuleFragment(FragmentCode.VERIFY_DETAILS);
            case DATA_COMPARE:
                return getModuleFragment(FragmentCode.DATA_COMPARE);
            case AADHAAR_XML_WEDO:
                return getModuleFragment(FragmentCode.AADHAAR_XML_WEDO);
            case WEDO_OTP:
                return getModuleFragment(FragmentCode.WEDO_OTP);
            case UPLOAD_DOC:
                return getModuleFragment(FragmentCode.UPLOAD_DOC);
        }
        return null;
    }

    @Override
    public ModuleFragment getModuleFragment(FragmentCode code) {
        // Each call builds a new fragment, so two calls with the same code never share an
        // instance.
        switch (code) {
            case PRODUCT_SELECT:
                return new ProductSelectFragment();
            case MESSAGE:
                return new MessageFragment();
            case RESULT:
                return new ResultFragment();
            case CONSENT:
                return new ConsentFragment();
            case CONTACT_DETAIL_INPUT:
                return new ContactDetailFragment();
            case OTP:
                return new OtpInputFragment();
            case VERIFY_DETAILS:
                return new VerifyDetailsFragment();
            case DATA_COMPARE:
                return new DataCompareFragment();
            case AADHAAR_XML_WEDO:
                return new AadhaarInputFragment();
            case WEDO_OTP:
                return new WedoOtpFragment();
            case UPLOAD_DOC:
                return new UploadDocFragment();
        }
        return null;
    }

    /**
     * Codes for the screens of this package; OTP is the only one that no ModuleCode maps to.
     */
    public enum FragmentCode {
        PRODUCT_SELECT, MESSAGE, RESULT, CONSENT, CONTACT_DETAIL_INPUT, OTP, VERIFY_DETAILS, DATA_COMPARE,
        AADHAAR_XML_WEDO, WEDO_OTP, UPLOAD_DOC
    }
}
