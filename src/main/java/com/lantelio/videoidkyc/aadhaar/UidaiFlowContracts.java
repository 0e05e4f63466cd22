/*
 * Holds the view and presenter contracts, plus their implementations, for a two-screen Aadhaar/VID
 * flow module. The first screen takes consent, starts a session that returns a captcha, and
 * submits the encrypted number; the second verifies the OTP and uploads the returned xml. Each
 * network call is an RxJava chain that works on a new thread, delivers to the main thread, shows a
 * loader at subscribe time and is registered with addToCleanup. The expected order is
 * acceptConsent, then initWedoSession, which stores the session uuid, then captcha refreshes and
 * submitAadhaarInfo, which read that uuid back from the DataManager. OtpPresenterImpl uses the
 * same uuid and runs a timer that shows a popup if verification has not started before it fires.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.wedoapi.WedoApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.inject.Inject;

/**
 * Serves only as a namespace grouping the two screens' view and presenter types; it has no members
 * of its own.
 */
public interface UidaiFlowContracts {

    /**
     * Operations AadhaarPresenterImpl calls on the entry screen. The presenter passes null to
     * showAadhaarError, showMismatchError and showCaptchaError when it wants those errors removed.
     */
    interface AadhaarView extends BaseView, LoadingView {

        void showCaptcha(Bitmap captchaBitmap);

        /**
         * Multiplier that CaptchaDecodeFunction and InitCaptchaMapper apply to the 144 by 48 base
         * captcha size.
         */
        float getScaleFactor();

        void setConsentText(String consentText);

        void showAadhaarError(String aadhaarError);

        void clearCaptcha();

        void showCaptchaError(String captchaError);

        void showRetry();

        void setCaptchaText(String captchaText);

        /**
         * Read by onClearClicked: true leaves the module, and false shows the retry control
         * instead.
         */
        boolean isFinalAttempt();

        void markValid();

        void showMismatchError(String mismatchError);

        void clearInput();

        /**
         * Passed to DataManager.addLocation just before the number is encrypted and submitted.
         */
        String getLocation();
    }

    /**
     * Entry points the screen calls. The captcha and submit methods read the uuid that
     * initWedoSession stores.
     */
    interface AadhaarPresenter extends BasePresenter<AadhaarView>, FlowModulePresenter {

        void refreshCaptcha();

        void validateAadhaarOrVid(String aadhaar);

        void checkRetypedNumber(String aadhaar, String aadhaarRetyped);

        void submitAadhaarInfo(String aadhaar, String aadhaarRetyped, String captchaText, String otpMode);

        void acceptConsent();

        void onClearClicked();

        void onCancelClicked();
    }

    /**
     * Drives the entry screen. Besides the view and DataManager it keeps only the retype-mismatch
     * counter and the two length flags. Session data such as the uuid is kept in the DataManager
     * instead.
     */
    final class AadhaarPresenterImpl extends BasePresenterImpl<AadhaarView> implements AadhaarPresenter {
        /**
         * Package-visible so the helper handlers log under this presenter's tag.
         */
        final String logTag = Util.getLogTag(this);
        /**
         * Counts submits whose retyped number differed. Traced: misses one to three raise it from
         * 0 to 3 and show the mismatch error. The fourth miss finds it at 3, shows the retry-limit
         * toast and leaves the module.
         */
        private int mismatchCount = 0;

        /**
         * Set from the length of the last number that got past the captcha check.
         * validateAadhaarOrVid reads them to hold later input to that length.
         */
        private boolean isTwelveDigit;
        private boolean isSixteenDigit;

        /**
         * Package-visible so the helper handlers can attach them to popups. They are created in
         * the constructor because their bodies call getSdkBus.
         */
        DialogInterface.OnClickListener productSelectListener;
        DialogInterface.OnClickListener uidaiUnavailableListener;

        @Inject
        AadhaarPresenterImpl(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
            // Cancels the dialog and asks the SDK to return to product selection.
            productSelectListener = (dialog, which) -> {
                dialog.cancel();
                getSdkBus().loadProductSelectScreen.onNext(true);
            };
            // Cancels the dialog and closes the SDK with code 999 and the UIDAI-unavailable
            // message.
            uidaiUnavailableListener = (dialog, which) -> {
                dialog.cancel();
                getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(999, "We are currently unable to access UIDAI website. Please try again after sometime."));
            };
        }

        @Override
        public void onModuleBack() {
            // Emits -1 on goToPreviousModule. Cancel, a clear on the final attempt and the
            // mismatch limit all leave through here.
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        @Override
        public void refreshCaptcha() {
            // Asks getNewWedoCaptcha for another image under the stored uuid, whereas
            // refetchCaptcha uses fetchWedoCaptcha. Decoding, the loader and the success step are
            // the shared helpers; the error lambda repeats CaptchaRefetchErrorHandler with a
            // different log label.
            addToCleanup(getDataManager().getNewWedoCaptcha(getDataManager().getWedoUuid())
                    .map(new CaptchaDecodeFunction(this))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new CaptchaLoadingConsumer(this))
                    .subscribe(new CaptchaLoadedConsumer(this),
                            throwable -> {
                                Log.e(logTag, "onRefreshSecurityCodeClicked: OnError: " + throwable.getMessage(), throwable);
                                getView().hideLoading();
                                if (!Util.ioExceptionInterceptor(throwable, getSdkBus())) {
                                    if (throwable instanceof WedoApiException && ((WedoApiException) throwable).getCode() == 390008)
                                        getSdkBus().showPopup.onNext(new Pair<>("We are currently unable to access UIDAI website. Please try again after sometime.", uidaiUnavailableListener));
                                    else
                                        getSdkBus().showPopup.onNext(new Pair<>("We are facing some issues. Please try again later.", productSelectListener));
                                }
                            }));
        }

        @Override
        public void submitAadhaarInfo(String aadhaar, String aadhaarRetyped, String captchaText, String otpMode) {
            // Util.verifyAadhaarVidNumber yields null for an acceptable number and otherwise the
            // error text to show.
            String aadhaarError = Util.verifyAadhaarVidNumber(aadhaar);
            if (aadhaarError != null) {
                getView().showAadhaarError(aadhaarError);
                return;
            }

            // Checks run in a fixed order: format, then retype, then captcha. Only the first
            // failure is reported, and no request is made.
            if (!aadhaar.equals(aadhaarRetyped)) {
                if (mismatchCount == 3) {
                    getView().showToast("You have exceeded the maximum number of retries . Please try again");
                    onModuleBack();
                } else {
                    mismatchCount++;
                    getView().showMismatchError("Please make sure Aadhaar/VID number entered is same as above");
                }
                return;
            }
            // captchaText must be non-null; an empty string stops the submit with a captcha error.
            if (captchaText.isEmpty()) {
                getView().showCaptchaError("Captch is mandatory.");
                return;
            }
            // A length other than 12 or 16 leaves both flags as they were.
            if (aadhaar.length() == 12) {
                isTwelveDigit = true;
            } else if (aadhaar.length() == 16) {
                isSixteenDigit = true;
            }

            // The location is recorded on the calling thread, before any asynchronous work starts.
            getDataManager().addLocation(getView().getLocation());

            // fromCallable defers key parsing and encryption until subscription, so both run on
            // the subscribeOn thread rather than the caller's.
            addToCleanup(Observable.fromCallable(() -> {
                KeyFactory publickKeyFactory = KeyFactory.getInstance("RSA");

                // X.509 SubjectPublicKeyInfo of an RSA key as Base64 text. Only the holder of the
                // matching private key can read the number encrypted with it.
                String publicKeyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCUdCqcsCT1Eoi0fgBnBIRDkwPo\n" +
                        "LBql4gaxFbSJwpZP5A6w1WSjpjWZGAHzuKATvvTzx9vCyV9CxS1rk4X+QTyzqiRJ\n" +
                        "k33KDFurTqSWVNZM9nqOPE5iSN3VDbIL0BgWI8QmsbUnMwAO96ogsHYKVZRkh1fE\n" +
                        "NCjDI8QItxXBdpZBDQIDAQAB";

                KeySpec publicKeySpec = new X509EncodedKeySpec(
                        Base64.decode(publicKeyString, Base64.NO_WRAP));
                PublicKey pubKey = publickKeyFactory.generatePublic(
                        publicKeySpec);

                // Encrypt the aadhaar using public key
                Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                // Spells out SHA-256 for both the OAEP digest and MGF1 so the padding does not
                // rest on the provider's MGF1 default. The decrypting side must use the same pair.
                AlgorithmParameterSpec oaepSpec = new OAEPParameterSpec(
                        "SHA-256",
                        "MGF1",
                        new MGF1ParameterSpec("SHA-256"),
                        PSource.PSpecified.DEFAULT);

                cipher.init(Cipher.ENCRYPT_MODE, pubKey, oaepSpec);
                // With SHA-256, OAEP accepts at most the modulus length minus 66 bytes. A 12 or 16
                // digit number is 12 or 16 UTF-8 bytes.
                byte[] encrypted = cipher.doFinal(aadhaar.getBytes(StandardCharsets.UTF_8));
                // Base64.DEFAULT wraps the output at 76 characters and appends a newline, so the
                // string passed to enterWedoInfo carries those line breaks.
                byte[] base64encodedEnc = Base64.encode(encrypted, Base64.DEFAULT);
                return new String(base64encodedEnc, StandardCharsets.UTF_8);
            })
                    .flatMapCompletable(encryptedAadhaar ->
                            getDataManager().enterWedoInfo(getDataManager().getWedoUuid(),
                                    encryptedAadhaar, captchaText, otpMode))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> getView().showLoading("Submitting info..."))
                    .subscribe(new Action() {
                        @Override
                        public void run() {
                            // On completion the loader is hidden and the module reports SUCCESS
                            // with no result data; failures go to SubmitErrorHandler.
                            getView().hideLoading();
                            getSdkBus().flowModuleResult
                                    .onNext(new FlowModule.FlowModuleResult(null, FlowModule.FlowModuleResult.Status.SUCCESS));
                        }
                    }, new SubmitErrorHandler(this)));
        }

        @Override
        public void onClearClicked() {
            // Does nothing while no view is attached. Otherwise both number errors are removed
            // before choosing between leaving and showing retry.
            if (getView() != null) {
                getView().showAadhaarError(null);
                getView().showMismatchError(null);
                if (getView().isFinalAttempt()) {
                    onModuleBack();
                } else {
                    getView().showRetry();
                }
            }
        }

        @Override
        public void onCancelClicked() {
            onModuleBack();
        }

        @Override
        public void validateAadhaarOrVid(String aadhaar) {
            if (getView() != null) {
                if (isTwelveDigit && aadhaar.length() != 12) {
                    getView().showAadhaarError("Invalid Aadhaar");
                    getView().clearInput();
                } else if (isSixteenDigit && aadhaar.length() != 16) {
                    getView().showAadhaarError("Invalid VID");
                    getView().clearInput();
                } else if (! (aadhaar.length() == 12 || aadhaar.length() == 16)){
                    getView().showAadhaarError("Invalid Aadhaar/VID length.");
                    getView().clearInput();
                } else {
                    getView().markValid();
                }
            }
        }

        @Override
        public void checkRetypedNumber(String aadhaar, String aadhaarRetyped) {
            // Only ever adds the mismatch error. onClearClicked or initWedoSession removes it.
            if (getView() != null && !aadhaarRetyped.equals(aadhaar)) {
                getView().showMismatchError("Please make sure Aadhaar/VID number entered is same as above");
            }
        }


        /**
         * The input map is ignored; setup happens in onAttach instead.
         */
        @Override
        public void onModuleStart(Map<String, String> inputMap) {

        }

        @Override
        protected void onAttach(boolean isFirst) {
            // Consent text and the retry control are set only on the first attach, so later
            // attaches leave the view untouched.
            if (isFirst) {
                getView().setConsentText(getDataManager().getWedoConsentMsg());
                getView().showRetry();
            }
        }

        @Override
        public void acceptConsent() {
            // Sends the consent message with the client, session, user and transaction ids from
            // the DataManager. ConsentStoredAction then starts the session, and
            // ConsentErrorHandler covers failures.
            addToCleanup(getDataManager().storeWedoConsent(
                    getDataManager().getClientCode(),
                    getDataManager().getSessionId(),
                    getDataManager().getUserId(),
                    getDataManager().getTxnId(),
                    getDataManager().getWedoConsentMsg())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new ConsentSavingLoader(this))
                    .subscribe(new ConsentStoredAction(this),
                            new ConsentErrorHandler(this)));
        }

        /**
         * Called by SubmitErrorHandler after a field error. It fetches a captcha for the current
         * uuid and sends failures to CaptchaRefetchErrorHandler.
         */
        void refetchCaptcha() {
            addToCleanup(getDataManager().fetchWedoCaptcha(getDataManager().getWedoUuid())
                    .map(new CaptchaDecodeFunction(this))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new CaptchaLoadingConsumer(this))
                    .subscribe(new CaptchaLoadedConsumer(this), new CaptchaRefetchErrorHandler(this)));
        }

        // Resets the form and starts a new session with a fresh captcha
        void initWedoSession() {
            // The errors and typed captcha are wiped synchronously, before the loader appears at
            // subscription.
            getView().showAadhaarError(null);
            getView().showMismatchError(null);
            getView().setCaptchaText("");
            getView().showCaptchaError(null);
            // initWedo emits a uuid and Base64 captcha pair. InitCaptchaMapper decodes it on the
            // new thread, because map sits before observeOn, and InitSuccessConsumer stores the
            // uuid.
            addToCleanup(getDataManager().initWedo()
                    .map(new InitCaptchaMapper(this))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new InitLoadingConsumer(this))
                    .subscribe(new InitSuccessConsumer(this), new InitErrorHandler(this)));
        }
    }

    /**
     * Operations OtpPresenterImpl calls on the OTP screen; it passes null to the error methods to
     * clear them.
     */
    interface OtpView extends BaseView, LoadingView {

        void setHintText(String maskedMobileNumber);

        void showOtpError(String otpError);

        void setFieldText(String s);

        void showInputError(String securityCodeError);
    }

    interface OtpPresenter extends BasePresenter<OtpView>, FlowModulePresenter {

        void verifyOtp(String totpCode, String securityCode);

        void onBackClicked();
    }

    /**
     * Drives the OTP screen. It checks the OTP and the four-character field locally, then
     * validates with the service and uploads the returned xml. A timer shows a popup if no attempt
     * starts in time.
     */
    final class OtpPresenterImpl extends BasePresenterImpl<OtpView> implements OtpPresenter {
        private final String logTag = Util.getLogTag(this);

        private DialogInterface.OnClickListener backClickListener;
        /**
         * The running no-OTP timer. It is replaced on each start, disposed on cancel, and null
         * until the first start.
         */
        private Disposable otpTimeoutSubscription;

        @Inject
        OtpPresenterImpl(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
            // The listener fields are declared at the end of the class and assigned here, before
            // any popup can use them.
            productSelectListener = (dialog, which) -> {
                dialog.cancel();
                getSdkBus().loadProductSelectScreen.onNext(true);
            };
            uidaiUnavailableListener = (dialog, which) -> {
                dialog.cancel();
                getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(999, "We are currently unable to access UIDAI website. Please try again after sometime."));
            };
            // Closes the SDK with code 1111 when the user confirms the no-OTP popup.
            otpNotReceivedListener = (dialog, which) -> {
                dialog.cancel();
                getSdkBus().unexpectedlyCloseSdk
                        .onNext(new Pair<>(1111,
                                "Seems like you might not have received OTP. Please try again later."));
            };

            // Used by the attempt-limit and TOTP-mismatch popups to return to the previous module.
            backClickListener = (dialog, which) -> {
                dialog.cancel();
                onModuleBack();
            };
        }

        private void startOtpTimeout() {
            // Disposing any earlier timer first keeps only one pending. After getUIDAIOtpTimeout
            // seconds, ignoreElements turns the single tick into completion, and that completion
            // shows the no-OTP popup.
            cancelOtpTimeout();

            otpTimeoutSubscription = Observable.timer(getDataManager().getUIDAIOtpTimeout(), TimeUnit.SECONDS)
                    .ignoreElements()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> getSdkBus().showPopup.onNext(new Pair<>("Seems like you might not have received OTP. Please try again later.", otpNotReceivedListener)));

            // Adding to CleanBin so as to prevent memory leak.
            addToCleanup(otpTimeoutSubscription);
        }

        private void cancelOtpTimeout() {
            if (otpTimeoutSubscription != null) {
                otpTimeoutSubscription.dispose();
            }
        }

        @Override
        public void verifyOtp(String totpCode, String securityCode) {
            // Accepts exactly 6 or 8 digits: "123456" and "12345678" pass, while "1234567" and
            // "12a456" fail.
            if (!totpCode.matches("[0-9]{6}|[0-9]{8}")) {
                getView().showOtpError("OTP should be of length 6 or 8.");
                return;
            }
            // The field must be 4 letters or digits: "ab12" passes, while "ab-1" and "abc" are
            // rejected.
            if (securityCode.length() != 4 || !securityCode.matches("[A-Za-z0-9]{4}")) {
                getView().showInputError("Enter any field of length 4 (alphabets and numbers allowed)");
                return;
            }
            // Validation emits the xml, and on the main thread the loader text changes. The chain
            // then hops back to a new thread to upload that xml as a ZIP named after the
            // transaction id, along with the security code, mobile number and email from the
            // DataManager.
            addToCleanup(getDataManager()
                    .validateWedoOtp(getDataManager().getWedoUuid(), totpCode, securityCode)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(xml -> getView().showLoading("Uploading document..."))
                    .observeOn(Schedulers.newThread())
                    .flatMapCompletable(xml -> getDataManager().uploadDocument(
                            getDataManager().getClientCode(),
                            getDataManager().getApiKey(),
                            getDataManager().getSessionId(),
                            getDataManager().getUserId(),
                            getDataManager().getTxnId(),
                            BaseConstants.AadhaarDocType.UIDAI_PORTAL_XML_WEDO,
                            xml,
                            securityCode,
                            "ZIP",
                            getDataManager().getTxnId() + ".zip",
                            getDataManager().getMobileNumber(),
                            getDataManager().getAutoEmail()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        // call only once
                        getView().showLoading("Validating OTP...");
                        // Stopping the timer as the request starts keeps the no-OTP popup from
                        // appearing mid-request; the error path starts it again.
                        cancelOtpTimeout();
                    })
                    .subscribe(() -> {
                        // On success the loader is hidden and the module reports SUCCESS with no
                        // result data.
                        getView().hideLoading();
                        getSdkBus().flowModuleResult.onNext(new FlowModule.FlowModuleResult(null, FlowModule.FlowModuleResult.Status.SUCCESS));
                    }, throwable -> {
                        throwable.printStackTrace();
                        Log.e(logTag, "onProceedClicked: OnError: " + throwable.getMessage(), throwable);

                        getView().hideLoading();
                        // Every failure, including an invalid OTP, restarts the full timeout.
                        startOtpTimeout();

                        if (throwable instanceof WedoApiException) {
                            WedoApiException e = (WedoApiException) throwable;
                            // 390002 keeps the user on the screen with an inline error. 390009 and
                            // 390011 show popups whose button goes back a module.
                            if (e.getCode() == 390002) {
                                getView().showOtpError("Invalid OTP!");
                                return;
                            } else if (e.getCode() == 390009) {
                                getSdkBus().showPopup.onNext(new Pair<>("Maximum attempts for OTP exceeded!", backClickListener));
                                return;
                            } else if (e.getCode() == 390011) {
                                getSdkBus().showPopup.onNext(new Pair<>("TOTP mismatch!", backClickListener));
                                return;
                            }
                        }
                        // Unmatched codes and non-Wedo errors follow the same path as the entry
                        // screen: the IO interceptor first, then the UIDAI-unavailable or
                        // product-select popup.
                        if (!Util.ioExceptionInterceptor(throwable, getSdkBus())) {
                            if (throwable instanceof WedoApiException && ((WedoApiException) throwable).getCode() == 390008)
                                getSdkBus().showPopup.onNext(new Pair<>("We are currently unable to access UIDAI website. Please try again after sometime.", uidaiUnavailableListener));
                            else
                                getSdkBus().showPopup.onNext(new Pair<>("We are facing some issues. Please try again later.", productSelectListener));
                        }
                    }));
        }

        @Override
        public void onBackClicked() {
            onModuleBack();
        }

        @Override
        public void onModuleStart(Map<String, String> inputMap) {

        }

        @Override
        protected void onAttach(boolean isFirst) {
            // Only on first attach are the hint, field and errors cleared and the timer started,
            // so the countdown runs from when the screen first appears.
            if (isFirst) {
                getView().setHintText("");
                getView().showOtpError(null);
                getView().setFieldText("");
                getView().showInputError(null);
                startOtpTimeout();
            }
        }

        @Override
        public void onModuleBack() {
            // Sends the same -1 signal as the entry screen. It is used by the back click and by
            // the popups built on backClickListener.
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        // REGION: onClickListeners
        private DialogInterface.OnClickListener productSelectListener;
        private DialogInterface.OnClickListener uidaiUnavailableListener;
        private DialogInterface.OnClickListener otpNotReceivedListener;
        // END REGION: onClickListeners
    }
}
