/*
 * Two presenters with their view contracts drive a one-time-password step: one collects a mobile
 * number or email, and the other verifies the code that was sent. ContactDetailPresenterImpl
 * validates the chosen contact and writes the OTP type and contact into the DataManager. It then
 * asks the server to generate an OTP and, on success, loads the OTP fragment through the SDK bus.
 * OtpVerifyPresenterImpl reads that type and contact back on its first attach, validates and
 * submits the typed code, and can resend it. Every server call runs on a new thread, reports on
 * the main thread, and goes to addToCleanup. Each error handler hides loading, lets
 * Util.fatalAndIoExceptionInterceptor claim the throwable first, and then maps ApiException codes
 * to an inline error, a popup or a fatal exception.
 */
package com.lantelio.videoidkyc.otp;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants.OtpType;
import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.FlowModule.FlowModuleResult;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.util.Util;
import com.lantelio.videoidkyc.R;
import com.lantelio.videoidkyc.ui.base.SimpleModuleFactory;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import javax.inject.Inject;

public interface OtpVerification {
  /**
   * Screen contract the OTP presenter drives: code input and error display, the prompt describing
   * where the code went, and the validity countdown with its resend control.
   */
  interface OtpVerifyView extends BaseView, LoadingView {
    void clearOtpInput();

    void resetOtpField();

    void clearError();

    /**
     * The first two arguments describe where the code was sent, as a label resource plus the
     * mobile number or email. The third is the instruction text resource, chosen from the OTP type
     * in onAttach.
     */
    void showOtpPrompt(
        @StringRes int otpContextTextRes,
        String otpContextValue,
        @StringRes int otpPromptRes
    );

    void showOtpError(String error);

    /**
     * Called with DataManager.getOtpTimeout() both on first attach and after each successful
     * resend, so every sent code restarts the countdown.
     */
    void startTimer(int seconds);

    void setOtpText(String otpText);

    void disableResend();
  }

  /**
   * User actions on the OTP screen. Edit only resets the field, while edit-contact-detail leaves
   * the screen for contact entry.
   */
  interface OtpVerifyPresenter extends BasePresenter<OtpVerifyView> {
    void onVerifyClicked(String otpText);

    void onEditClicked();

    void onEditContactDetail();

    void onResendClicked();
  }

  /**
   * Reads the OTP type, contact and session values from the DataManager but never writes them;
   * those are set by ContactDetailPresenterImpl before this screen is loaded.
   */
  static final class OtpVerifyPresenterImpl
      extends BasePresenterImpl<OtpVerifyView> implements OtpVerifyPresenter {
    final String logTag = Util.getLogTag(this);

    /**
     * Attached as the second element of popup pairs for error codes 370005, 370006 and 380051 in
     * both verify and resend. When the popup invokes it, the user is sent back to contact entry.
     */
    DialogInterface.OnClickListener cancelListener;

    @Inject
    OtpVerifyPresenterImpl(SdkBus sdkBus, DataManager dm) {
      super(sdkBus, dm);

      // The contact-detail fragment is posted to the bus first and the dialog is cancelled
      // afterwards, so the navigation is requested even though the dialog closes.
      cancelListener = (dialogInterface, i) -> {
        onEditContactDetail();
        dialogInterface.cancel();
      };
    }

    /**
     * Clears the input before the view detaches, so a typed code is not left in the field.
     */
    @Override
    protected void beforeDetach() {
      getView().clearOtpInput();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onVerifyClicked(String otpText) {
      // Util.verifyOtp returns null for acceptable input and an error message otherwise. A
      // non-null result stops here, so no request is made for input that fails local checks.
      String validateOtpMessage = Util.verifyOtp(otpText);
      if (validateOtpMessage != null) {
        getView().showOtpError(validateOtpMessage);
        return;
      }

      // Removes any earlier error before the new attempt, so a stale message does not sit beside
      // the loading state.
      getView().clearError();

      // validateOtp emits a boolean and needs the client code, API key and session id from the
      // DataManager. Because of observeOn, both callbacks run on the main thread and may touch the
      // view; the loading text is shown when the subscription starts.
      addToCleanup(
          getDataManager().validateOtp(
              getDataManager().getClientCode(),
              getDataManager().getApiKey(),
              getDataManager().getSessionId(),
              otpText
          ).subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe(disposable -> getView().showLoading("Verifying OTP..."))
          .subscribe(
              verified -> {
                getView().hideLoading();

                // A true result posts SUCCESS with a null first argument on flowModuleResult to
                // finish this module. A false result only shows an inline error and leaves the
                // user on the screen to retry.
                if (verified) {
                  getView().showToast("OTP verified successfully.");
                  getSdkBus().flowModuleResult.onNext(
                      new FlowModuleResult(
                          null,
                          FlowModuleResult.Status.SUCCESS
                      )
                  );
                } else {
                  getView().showOtpError("OTP verification failed.");
                }
              },
              throwable -> {
                // hideLoading comes before every branch, including the early return, so the
                // loading indicator never stays up after a failure. When the interceptor returns
                // true it has handled the throwable and nothing more is done.
                throwable.printStackTrace();
                Log.e(logTag, "onProceedClicked: OnError: " + throwable.getMessage(), throwable);
                getView().hideLoading();

                if (Util.fatalAndIoExceptionInterceptor(throwable, getSdkBus())) {
                  return;
                }

                // Server errors are routed by error.getCode(). For example, 370007 shows inline
                // under the field, and the 3800xx list from 380004 to 380031 is raised as fatal
                // with Util's code and text. Codes 370001 to 370003 and unlisted codes get a plain
                // popup, while 370005, 370006 and 380051 get a popup with cancelListener.
                if (throwable instanceof ApiException) {
                  ApiException error = (ApiException) throwable;
                  int errorCode = Util.getErrorCode(error);
                  String errorText = Util.getErrorMessage(error);
                  switch (error.getCode()) {
                    case 370007:
                      getView().showOtpError(errorText);
                      break;
                    case 380004:
                    case 380005:
                    case 380006:
                    case 380007:
                    case 380008:
                    case 380009:
                    case 380010:
                    case 380027:
                    case 380028:
                    case 380029:
                    case 380031:
                      getSdkBus().fatalException.onNext(new Pair<>(errorCode, errorText));
                      break;
                    case 370001:
                    case 370002:
                    case 370003:
                      getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                      break;
                    case 370005:
                    case 370006:
                    case 380051:
                      getSdkBus().showPopup.onNext(new Pair<>(errorText, cancelListener));
                      break;
                    default:
                      getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                  }
                } else {
                  // A throwable that is neither claimed by the interceptor nor an ApiException is
                  // always treated as fatal.
                  getSdkBus().fatalException.onNext(
                      new Pair<>(Util.getErrorCode(throwable), Util.getErrorMessage(throwable)));
                }
              }));
    }

    @Override
    public void onEditClicked() {
      // Only resets the input field, without calling the server or changing screens.
      getView().resetOtpField();
    }

    @Override
    public void onResendClicked() {
      // The resend call follows the stored OTP type. If the type is neither MOB_NO nor EMAIL, the
      // method does nothing at all, not even showing loading.
      if (getDataManager().getOtpType() == OtpType.MOB_NO) {
        addToCleanup(
            getDataManager().resendMobileOtp(
                getDataManager().getClientCode(),
                getDataManager().getApiKey(),
                getDataManager().getSessionId(),
                getDataManager().getMobileNumber()
            ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> getView().showLoading("Sending OTP..."))
            .subscribe(
                () -> {
                  // After a successful resend, the countdown restarts from the configured timeout
                  // and resend is disabled before loading is hidden.
                  getView().startTimer(getDataManager().getOtpTimeout());
                  getView().disableResend();
                  getView().hideLoading();
                  getView().showToast("OTP sent again.");
                },
                throwable -> {
                  throwable.printStackTrace();
                  Log.e(logTag, "resendMobileNoOtp: OnError: " + throwable.getMessage(), throwable);
                  getView().hideLoading();

                  if (Util.fatalAndIoExceptionInterceptor(throwable, getSdkBus())) {
                    return;
                  }

                  // Uses the same code mapping as verification, with the cases in a different
                  // order but the same outcomes. For example, 370007 stays inline and 380051
                  // raises the popup with cancelListener.
                  if (throwable instanceof ApiException) {
                    ApiException error = (ApiException) throwable;
                    int errorCode = Util.getErrorCode(error);
                    String errorText = Util.getErrorMessage(error);
                    switch (error.getCode()) {
                      case 380004:
                      case 380005:
                      case 380006:
                      case 380007:
                      case 380008:
                      case 380009:
                      case 380010:
                      case 380027:
                      case 380028:
                      case 380029:
                      case 380031:
                        getSdkBus().fatalException.onNext(new Pair<>(errorCode, errorText));
                        break;
                      case 370001:
                      case 370002:
                      case 370003:
                        getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                        break;
                      case 370005:
                      case 370006:
                      case 380051:
                        getSdkBus().showPopup.onNext(new Pair<>(errorText, cancelListener));
                        break;
                      case 370007:
                        getView().showOtpError(errorText);
                        break;
                      default:
                        getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                    }
                  } else {
                    getSdkBus().fatalException.onNext(
                        new Pair<>(Util.getErrorCode(throwable), Util.getErrorMessage(throwable)));
                  }
                }));
      } else if (getDataManager().getOtpType() == OtpType.EMAIL) {
        // The email branch mirrors the mobile branch and resends to DataManager.getEmail(); only
        // its log tag differs in the handlers.
        addToCleanup(
            getDataManager().resendEmailOtp(
                getDataManager().getClientCode(),
                getDataManager().getApiKey(),
                getDataManager().getSessionId(),
                getDataManager().getEmail()
            ).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> getView().showLoading("Sending OTP..."))
            .subscribe(
                () -> {
                  getView().startTimer(getDataManager().getOtpTimeout());
                  getView().disableResend();
                  getView().hideLoading();
                  getView().showToast("OTP sent again.");
                },
                throwable -> {
                  throwable.printStackTrace();
                  Log.e(logTag, "resendEmailOtp: OnError: " + throwable.getMessage(), throwable);
                  getView().hideLoading();

                  if (Util.fatalAndIoExceptionInterceptor(throwable, getSdkBus())) {
                    return;
                  }

                  if (throwable instanceof ApiException) {
                    ApiException error = (ApiException) throwable;
                    int errorCode = Util.getErrorCode(error);
                    String errorText = Util.getErrorMessage(error);
                    switch (error.getCode()) {
                      case 380004:
                      case 380005:
                      case 380006:
                      case 380007:
                      case 380008:
                      case 380009:
                      case 380010:
                      case 380027:
                      case 380028:
                      case 380029:
                      case 380031:
                        getSdkBus().fatalException.onNext(new Pair<>(errorCode, errorText));
                        break;
                      case 370001:
                      case 370002:
                      case 370003:
                        getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                        break;
                      case 370005:
                      case 370006:
                      case 380051:
                        getSdkBus().showPopup.onNext(new Pair<>(errorText, cancelListener));
                        break;
                      case 370007:
                        getView().showOtpError(errorText);
                        break;
                      default:
                        getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                    }
                  } else {
                    getSdkBus().fatalException.onNext(
                        new Pair<>(Util.getErrorCode(throwable), Util.getErrorMessage(throwable)));
                  }
                }));
      }
    }

    @Override
    public void onEditContactDetail() {
      // Posts the contact-detail fragment on loadModuleFragment. cancelListener also uses this
      // path to return the user to contact entry.
      getSdkBus().loadModuleFragment.onNext(
          moduleFactory.getModuleFragment(SimpleModuleFactory.FragmentCode.CONTACT_DETAIL_INPUT));
    }

    @Override
    protected void onAttach(boolean firstAttach) {
      // Setup runs only on the first attach, so reattaching does not reset the typed text or
      // restart the countdown.
      if (firstAttach) {
        final OtpType otpType = getDataManager().getOtpType();
        final int msgRes;
        String otpMessage;
        // For MOB_NO, the prompt shows the mobile-number label with the stored number and the
        // enter-mobile-OTP instruction. EMAIL uses the matching email resources and the stored
        // email.
        if (otpType == OtpType.MOB_NO) {
          msgRes = R.string.vikyc_enter_mobile_otp_label;
          otpMessage = getDataManager().getMobileNumber();
          getView().showOtpPrompt(
              R.string.vikyc_entered_mobile_number_label,
              otpMessage,
              msgRes
          );
        } else if (otpType == OtpType.EMAIL) {
          msgRes = R.string.vikyc_enter_email_otp_label;
          otpMessage = getDataManager().getEmail();
          getView().showOtpPrompt(
              R.string.vikyc_entered_email_label,
              otpMessage,
              msgRes
          );
        } else {
          // Any other OTP type, including null, raises fatal code 111 and returns before the text
          // is cleared or the timer is started.
          getSdkBus().fatalException.onNext(new Pair<>(111, "Invalid otp type."));
          return;
        }

        // The field is emptied and the countdown starts only after a valid prompt has been shown.
        getView().setOtpText("");

        // Start a timer for which OTP is valid
        getView().startTimer(getDataManager().getOtpTimeout());
      }
    }

    @Override
    public void onModuleBack() {
      // no-op
    }

    @Override
    public void onModuleStart(Map<String, String> params) {
      // no-op
    }

    /**
     * Filled from the SimpleModuleFactory singleton when the object is constructed, before the
     * constructor body runs, so onEditContactDetail can use it.
     */
    private SimpleModuleFactory moduleFactory = SimpleModuleFactory.getInstance();
  }

  /**
   * Screen contract for contact entry: mode selectors for mobile or email, the two entry fields
   * with their hints and validity marks, and the continue button.
   */
  interface ContactDetailView extends BaseView, LoadingView {
    void showSendingOtp();

    void showMobileError(String error);

    /**
     * The answer gates both select methods and the back handling in onBackClicked.
     */
    boolean isModeSelected();

    void setMobileText(String mobile);

    void hideModeSelectors();

    void showEmailError(String error);

    void showMobileEntry();

    void setEmailText(String email);

    void showEmailEntry();

    void resetEntryState();

    boolean isEmailEntryVisible();

    boolean isMobileEntryVisible();

    void showMobileHint();

    void showEmailHint();

    void hideOtpTypeChoices();

    void showContinueButton();

    void markMobileInvalid();

    void markEmailInvalid();

    void markMobileValid();

    void markEmailValid();
  }

  interface ContactDetailPresenter
      extends BasePresenter<ContactDetailView>, FlowModulePresenter {
    void selectMobileMode();

    void onContinueClicked(String mobile, String email);

    void selectEmailMode();

    void onBackClicked();
  }

  /**
   * On a valid continue it stores the OTP type and contact in the DataManager, then requests
   * generation. Only a successful generation loads the OTP fragment, which reads those stored
   * values on its first attach.
   */
  static final class ContactDetailPresenterImpl
      extends BasePresenterImpl<ContactDetailView>
      implements ContactDetailPresenter {
    final String logTag = Util.getLogTag(this);

    SimpleModuleFactory moduleFactory = SimpleModuleFactory.getInstance();

    @Inject
    ContactDetailPresenterImpl(SdkBus sdkBus, DataManager dm) {
      super(sdkBus, dm);
    }

    @Override
    public void onModuleBack() {
      // Steps back a module by posting -1 on goToPreviousModule.
      getSdkBus().goToPreviousModule.onNext(-1);
    }

    @Override
    public void onModuleStart(Map<String, String> params) {
      // no-op
    }

    @Override
    public void selectMobileMode() {
      // Switches to entry only while no mode is selected, so a second selection tap is ignored.
      if (!getView().isModeSelected()) {
        getView().hideModeSelectors();
        getView().showMobileEntry();
        getView().showContinueButton();
      }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onContinueClicked(String mobile, String email) {
      // Mobile entry is checked first, so it wins if both entries report visible. If neither is
      // visible, continue does nothing.
      if (getView().isMobileEntryVisible()) {
        String invalidMobile = Util.verifyMobileNumber(mobile);
        if (invalidMobile == null) {
          // The type and number are stored before the request and are not cleared on failure, so a
          // failed send leaves them in the DataManager.
          getDataManager().setOtpType(OtpType.MOB_NO);
          getDataManager().addMobileNumber(mobile);
          getView().showSendingOtp();

          // Completes without a value. On success it hides loading, shows a toast, and loads the
          // OTP fragment.
          addToCleanup(
              getDataManager().generateMobileNoOtp(
                  getDataManager().getClientCode(),
                  getDataManager().getApiKey(),
                  getDataManager().getSessionId(),
                  mobile
              ).subscribeOn(Schedulers.newThread())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(disposable -> getView().showLoading("Sending OTP..."))
              .subscribe(
                  () -> {
                    getView().hideLoading();

                    getView().showToast("OTP sent successfully.");
                    getSdkBus().loadModuleFragment.onNext(
                        moduleFactory.getModuleFragment(SimpleModuleFactory.FragmentCode.OTP));
                  },
                  throwable -> {
                    throwable.printStackTrace();
                    Log.e(logTag, "generateMobileNoOtp: OnError: " + throwable.getMessage(),
                        throwable);
                    getView().hideLoading();

                    if (Util.fatalAndIoExceptionInterceptor(throwable, getSdkBus())) {
                      return;
                    }

                    if (throwable instanceof ApiException) {
                      ApiException error = (ApiException) throwable;
                      int errorCode = Util.getErrorCode(error);
                      String errorText = Util.getErrorMessage(error);
                      // Generation uses a different mapping from the OTP screen. Codes 370001,
                      // 370002 and 380038 get a plain popup, the 3800xx list is fatal, and
                      // cancelListener is not used. Code 370007 falls to the default popup instead
                      // of an inline error.
                      switch (error.getCode()) {
                        case 370001:
                        case 370002:
                          getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                          break;
                        case 380038:
                          getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                          break;
                        case 380004:
                        case 380005:
                        case 380006:
                        case 380007:
                        case 380008:
                        case 380009:
                        case 380010:
                        case 380027:
                        case 380028:
                        case 380029:
                        case 380031:
                          getSdkBus().fatalException.onNext(new Pair<>(errorCode, errorText));
                          break;
                        default:
                          getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                      }
                    } else {
                      getSdkBus().fatalException.onNext(
                          new Pair<>(Util.getErrorCode(throwable), Util.getErrorMessage(throwable)));
                    }
                  }));

        } else {
          // An invalid number only shows the validator's message; nothing is stored and no request
          // is made.
          getView().showMobileError(invalidMobile);
        }
      } else if (getView().isEmailEntryVisible()) {
        String invalidEmail = Util.verifyEmail(email);
        if (invalidEmail == null) {
          // Besides the type and email, the email is also saved through setAutoEmail. onAttach
          // reads that value back through getAutoEmail when the auto OTP type is EMAIL.
          getDataManager().setOtpType(OtpType.EMAIL);
          getDataManager().setEmail(email);
          getView().showSendingOtp();

          getDataManager().setAutoEmail(email);
          addToCleanup(
              getDataManager().generateEmailOtp(
                  getDataManager().getClientCode(),
                  getDataManager().getApiKey(),
                  getDataManager().getSessionId(),
                  email
              ).subscribeOn(Schedulers.newThread())
              .observeOn(AndroidSchedulers.mainThread())
              .doOnSubscribe(disposable -> getView().showLoading("Sending OTP..."))
              .subscribe(
                  () -> {
                    getView().hideLoading();

                    getView().showToast("OTP sent successfully.");
                    getSdkBus().loadModuleFragment.onNext(
                        moduleFactory.getModuleFragment(SimpleModuleFactory.FragmentCode.OTP));
                  },
                  throwable -> {
                    throwable.printStackTrace();
                    Log.e(logTag, "generateEmailOtp: OnError: " + throwable.getMessage(), throwable);
                    getView().hideLoading();

                    if (Util.fatalAndIoExceptionInterceptor(throwable, getSdkBus())) {
                      return;
                    }

                    if (throwable instanceof ApiException) {
                      ApiException error = (ApiException) throwable;
                      int errorCode = Util.getErrorCode(error);
                      String errorText = Util.getErrorMessage(error);
                      switch (error.getCode()) {
                        case 370001:
                        case 370002:
                          getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                          break;
                        case 380038:
                          getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                          break;
                        case 380004:
                        case 380005:
                        case 380006:
                        case 380007:
                        case 380008:
                        case 380009:
                        case 380010:
                        case 380027:
                        case 380028:
                        case 380029:
                        case 380031:
                          getSdkBus().fatalException.onNext(new Pair<>(errorCode, errorText));
                          break;
                        default:
                          getSdkBus().showPopup.onNext(new Pair<>(errorText, null));
                      }
                    } else {
                      getSdkBus().fatalException.onNext(
                          new Pair<>(Util.getErrorCode(throwable), Util.getErrorMessage(throwable)));
                    }
                  }));

        } else {
          // An invalid email only shows the validator's message, and the DataManager is left
          // unchanged.
          getView().showEmailError(invalidEmail);
        }
      }
    }

    @Override
    public void selectEmailMode() {
      if (!getView().isModeSelected()) {
        getView().hideModeSelectors();
        getView().showEmailEntry();
        getView().showContinueButton();
      }
    }

    /**
     * Back first undoes a manual mode choice. For example, with no auto type and mobile selected,
     * it returns to the choice screen. With an auto type set, or with no mode chosen, it clears
     * the OTP type and leaves the module.
     */
    @Override
    public void onBackClicked() {
      if (getDataManager().getAutoOtpType() == null && getView().isModeSelected()) {
        getView().resetEntryState();
        getView().hideOtpTypeChoices();
      } else {
        getDataManager().setOtpType(null);
        onModuleBack();
      }
    }

    @Override
    protected void onAttach(boolean firstAttach) {
      if (firstAttach) {
        // The auto OTP type picks the first layout. With null, both fields are emptied and marked
        // invalid and the user must choose a mode. With MOB_NO or EMAIL, the selectors are hidden
        // and the matching field is prefilled from the auto value and marked by its validator.
        final OtpType otpType = getDataManager().getAutoOtpType();
        if (otpType == null) {
          getView().resetEntryState();
          getView().markMobileInvalid();
          getView().markEmailInvalid();
          getView().hideOtpTypeChoices();
          getView().setEmailText("");
          getView().setMobileText("");
        } else if (otpType == OtpType.MOB_NO) {
          getView().showMobileHint();
          getView().hideModeSelectors();
          getView().showMobileEntry();
          final String mobNo = getDataManager().getAutoMobileNumber();
          final boolean mobNoValid = Util.verifyMobileNumber(mobNo) == null;
          if (!mobNoValid) {
            getView().markMobileInvalid();
          } else {
            getView().markMobileValid();
          }
          // A missing auto number is shown as an empty field rather than null; the email branch
          // does the same.
          getView().setMobileText(mobNo == null ? "" : mobNo);
          getView().showContinueButton();
        } else if (otpType == OtpType.EMAIL) {
          getView().showEmailEntry();
          getView().hideModeSelectors();
          getView().showEmailHint();
          final String email = getDataManager().getAutoEmail();
          final boolean emailValid = Util.verifyEmail(email) == null;
          if (!emailValid) {
            getView().markEmailInvalid();
          } else {
            getView().markEmailValid();
          }
          getView().setEmailText(email == null ? "" : email);
          getView().showContinueButton();
        }
      }
    }
  }
}
