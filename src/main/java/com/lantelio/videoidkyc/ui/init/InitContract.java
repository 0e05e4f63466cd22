/*
 * Defines the view and presenter contract for the screen that opens a KYC session and hosts its
 * module fragments. On first attach the presenter builds a combined module factory, probes which
 * module codes it can supply, and subscribes to the SDK bus streams. It then either rebuilds the
 * flow manager from a stored config or calls initiateSdk to open a new session. The session
 * response is stored in the DataManager, arms a transaction timer, is turned into a
 * LocalClientConfig and a FlowManagerImpl, and the flow is started. Later flow manager callbacks
 * and bus events reach the main thread, where small consumer classes pass fragments, popups,
 * results and close requests to the view; detaching cancels the timer and clears the session id.
 */
package com.lantelio.videoidkyc.ui.init;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.LocalClientConfig;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.base.flow.flowmanager.FlowManager;
import com.lantelio.base.flow.flowmanager.FlowManagerImpl;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.base.ModuleFactory;
import com.lantelio.base.ui.base.ModuleFragment;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.util.TimeUtil;
import com.lantelio.base.util.Util;
import com.lantelio.videoidkyc.ui.base.BaseModuleFactory;
import com.lantelio.videoidkyc.ui.base.SimpleModuleFactory;
import com.lantelio.vikycapi.FlowConstants;
import com.lantelio.vikycapi.api.model.InitiateSdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import java.text.ParseException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public interface InitContract {

    /**
     * Implemented by the hosting screen: the presenter reads the launch parameters through the
     * getters once, on first attach, and drives all screen changes through the other methods.
     */
    interface InitView extends BaseView, LoadingView {

        void loadFragment(ModuleFragment fragment);

        void showPopup(String message, DialogInterface.OnClickListener listener);

        void showPopup(SdkBus.PopupRequest request);

        void close(String resultJson);

        void closeSdkWithError(int errorCode, String errorMessage, String userId, int resultCode);

        String getDynamicTitle();

        String getCustomerId();

        String getHash();

        String getPurpose();

        String getRequestId();

        String getApiKey();

        String getClientCode();

        String getTotalMemory();

        String getAutoAgentId();

        String getAutoAgentName();

        String getAutoOtpType();

        String getAutoEmail();

        String getAutoMobileNumber();

        String getAutoPlmaRequired();

        String getAutoCafNumber();

        String getSalt();

        /**
         * Extra factories registered after the default SimpleModuleFactory, so they add to the
         * module codes the presenter can build.
         */
        List<ModuleFactory> getModuleFactories();
    }

    interface InitPresenter extends BasePresenter<InitView> {

        /**
         * Null when the flow has no current module.
         */
        FlowConstants.ModuleCode getCurModuleCode();
    }

    class InitPresenterImpl extends BasePresenterImpl<InitView> implements InitPresenter {

        /**
         * Tag shared by the presenter and its nested consumers for every log line.
         */
        final String logTag = Util.getLogTag(this);

        /**
         * Null until the first onAttach builds it; both the flow manager callback and
         * FatalExceptionConsumer create fragments through it.
         */
        BaseModuleFactory moduleFactory;

        /**
         * Callback to receive flow manager events.
         */
        FlowManager.FlowManagerCallback flowManagerCallback = new FlowManager.FlowManagerCallback() {

            @Override
            public void onStartModule(FlowConstants.ModuleCode moduleCode, Map<String, String> params) {

                // Nothing is shown directly here; the fragment goes onto loadModuleFragment, whose
                // subscription hands it to the view on the main thread.
                getSdkBus().loadModuleFragment.onNext(moduleFactory.getModuleFragment(moduleCode, params));
            }

            @Override
            public Integer getSelectedFlowId() {

                // The flow manager reads the chosen flow from the DataManager on demand rather
                // than holding a copy.
                return getDataManager().getSelectedFlowId();
            }

            // The result JSON gives the status with the user and transaction ids.
            @Override
            public void onFlowSuccessfullyCompleted() {

                // A HashMap gives no key order, so the JSON text may list status, user_id and
                // txn_id in any order.
                Map<String, String> result = new HashMap<>();
                result.put("status", BaseConstants.KycResult.SUCCESS.toString());
                result.put("user_id", getDataManager().getUserId());
                result.put("txn_id", getDataManager().getTxnId());
                // The sdkResult subscriber in onAttach passes this string to getView().close on
                // the main thread.
                getSdkBus().sdkResult.onNext(new JSONObject(result).toString());
            }

            // Backing out of the first module closes the SDK with code 111.
            @Override
            public void onPoppedFromFront(FlowConstants.ModuleCode moduleCode) {

                // CloseSdkConsumer receives this pair and closes the view with code 111 and this
                // message.
                getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(111, "KYC cancelled."));
            }

            @Override
            public FlowConstants.ModuleCode getBridgeModuleCode() {

                // Reported to the flow manager as its bridge module.
                return FlowConstants.ModuleCode.PRODUCT_SELECT;
            }
        };

        /**
         * Created in one of two places: directly in onAttach when a session id already exists, or
         * by FlowManagerCreator once the session response arrives. The consumers that call into it
         * assume it is already set.
         */
        FlowManager flowManager;

        /**
         * Module codes for which the combined factory returned a fragment; filled once on first
         * attach and passed into every LocalClientConfig built by ClientConfigMapper.
         */
        Set<FlowConstants.ModuleCode> availableModules;

        @Inject
        InitPresenterImpl(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
        }

        @Override
        protected void onAttach(boolean isFirstAttach) {

            // All setup runs once per presenter, so later re-attaches keep the same factory,
            // subscriptions and flow manager.
            if (isFirstAttach) {

                // create module factory.
                {
                    // The default factory is added before the factories from the view; the builder
                    // sees them in that order.
                    BaseModuleFactory.Builder builder = new BaseModuleFactory.Builder();

                    // register default module factory.
                    builder.addModuleFactory(SimpleModuleFactory.newInstance());

                    // register external module factory.
                    for (ModuleFactory factory : getView().getModuleFactories()) {
                        builder.addModuleFactory(factory);
                    }

                    moduleFactory = builder.build();
                }

                // find available modules.
                {
                    availableModules = new HashSet<>();
                    for (FlowConstants.ModuleCode moduleCode : EnumSet.allOf(FlowConstants.ModuleCode.class)) {
                        // A module counts as available only if the factory can build a fragment
                        // for it; an empty parameter map is used just for this probe and the
                        // fragment is discarded.
                        if (moduleFactory.getModuleFragment(moduleCode, new HashMap<String, String>()) != null) {
                            availableModules.add(moduleCode);
                            Log.d(logTag, "initModuleFactory: Module " + moduleCode + " is available.");
                        } else {
                            Log.d(logTag, "initModuleFactory: Module " + moduleCode + " is not available.");
                        }
                    }
                }

                // Observe events from sdk bus.
                addToCleanup(
                    getSdkBus()
                        .loadModuleFragment
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ModuleFragmentConsumer(this)),

                    getSdkBus()
                        .flowModuleResult
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ModuleResultConsumer(this)),

                    getSdkBus()
                        .unexpectedlyCloseSdk
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CloseSdkConsumer(this)),

                    getSdkBus()
                            .transactionExpired
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new TransactionExpiredConsumer(this)),

                    getSdkBus()
                        .fatalException
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FatalExceptionConsumer(this)),

                    getSdkBus()
                        .goToPreviousModule
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PreviousModuleConsumer(this)),

                    getSdkBus()
                        .showPopup
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PopupConsumer(this)),

                    getSdkBus()
                            .loadProductSelectScreen
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ProductSelectConsumer(this)),

                    getSdkBus()
                        .showPopupEx
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PopupRequestConsumer(this)),

                    getSdkBus()
                        .sdkResult
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resultJson -> getView().close(resultJson))
                );

                // initiate first time only.
                if (getDataManager().getSessionId() != null) {

                    // create flow.
                    flowManager = new FlowManagerImpl(getDataManager().getClientConfig(), flowManagerCallback);

                    // start.
                    flowManager.start();

                } else {

                    // set customer id.
                    getDataManager().addCustomerId(getView().getCustomerId());
                    // These launch values are stored first because the initiateSdk call below
                    // reads them back from the DataManager, not from the view.
                    getDataManager().addClientCode(getView().getClientCode());
                    getDataManager().addApiKey(getView().getApiKey());
                    getDataManager().addPurpose(getView().getPurpose());
                    getDataManager().addRequestId(getView().getRequestId());
                    getDataManager().setHash(getView().getHash());
                    getDataManager().addSalt(getView().getSalt());
                    getDataManager().setPlmaRequied(getView().getAutoPlmaRequired());
                    getDataManager().setCAFNumber(getView().getAutoCafNumber());
                    getDataManager().setAgentName(getView().getAutoAgentName());
                    getDataManager().setAgentId(getView().getAutoAgentId());
                    // Must run before the request; an invalid OTP type posts a close event, but
                    // the request below is still made.
                    setupAutoOtp();

                    // Only the subscribeOn nearest the source takes effect, so the request is
                    // subscribed on a new thread and the later subscribeOn calls change nothing.
                    // SessionDetailsConsumer runs on the emitting thread, then TxnTimerConsumer,
                    // the mapper and FlowManagerCreator run on the main thread after observeOn.
                    // Any exception thrown in a step, such as a ParseException from the timer or
                    // an InvalidFlowException from the mapper, skips the rest and ends in
                    // SessionErrorHandler. doOnSubscribe shows the loading view as the chain is
                    // subscribed, before any response.
                    addToCleanup(getDataManager()
                        .initiateSdk(
                                getDataManager().getClientCode(),
                                getDataManager().getApiKey(),
                                getDataManager().getRequestId(),
                                getDataManager().getPurpose(),
                                getDataManager().getHash(),
                                getDataManager().getCustomerId(),
                                getSystemInfo()
                        )
                        .doOnNext(new SessionDetailsConsumer(this))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new TxnTimerConsumer(this))
                        .subscribeOn(Schedulers.newThread())
                        .map(new ClientConfigMapper(this))
                        .doOnNext(new FlowManagerCreator(this))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new SessionLoadingConsumer(this))
                        .subscribe(
                            new SessionStartedConsumer(this),
                            new SessionErrorHandler(this)
                        )
                    );
                }
            }
        }

        // device and build details sent with the session request.
        private Map<String, String> getSystemInfo() {
            // Keys are fixed; each value is the Build field as a string, and numeric fields are
            // turned into text by concatenation, for example an SDK_INT of 30 becomes "30".
            Map<String, String> systemInfo = new HashMap<>();
            systemInfo.put("version_release", Build.VERSION.RELEASE);
            systemInfo.put("version_incremental", Build.VERSION.INCREMENTAL);
            systemInfo.put("version_sdk_number", "" + Build.VERSION.SDK_INT);
            systemInfo.put("board", Build.BOARD);
            systemInfo.put("bootloader", Build.BOOTLOADER);
            systemInfo.put("brand", Build.BRAND);
            systemInfo.put("cpu_abi", Build.CPU_ABI);
            systemInfo.put("cpu_abi2", Build.CPU_ABI2);
            systemInfo.put("display", Build.DISPLAY);
            systemInfo.put("fingerprint", Build.FINGERPRINT);
            systemInfo.put("hardware", Build.HARDWARE);
            systemInfo.put("host", Build.HOST);
            systemInfo.put("id", Build.ID);
            systemInfo.put("manufacturer", Build.MANUFACTURER);
            systemInfo.put("model", Build.MODEL);
            systemInfo.put("product", Build.PRODUCT);
            systemInfo.put("tags", Build.TAGS);
            systemInfo.put("time", "" + Build.TIME);
            systemInfo.put("type", Build.TYPE);
            systemInfo.put("user", Build.USER);
            // The only value taken from the view rather than from Build.
            systemInfo.put("total_memory", getView().getTotalMemory());
            return systemInfo;
        }

        /**
         * Reads the auto OTP type and contact details from the view and stores them in the
         * DataManager; the type stays null when the input is null or empty.
         */
        private void setupAutoOtp() {
            String autoOtpType = getView().getAutoOtpType();

            BaseConstants.OtpType type = null;
            if (autoOtpType != null && !autoOtpType.equals("")) {
                try {
                    // valueOf needs the exact enum constant name, so a different case or spelling
                    // throws and is handled below.
                    type = BaseConstants.OtpType.valueOf(autoOtpType);
                } catch (IllegalArgumentException exp) {
                    exp.printStackTrace();
                    Log.e(logTag, "setupAutoOtp: Invalid otp type " + autoOtpType + ".", exp);
                    // The SDK close is only requested here; the method goes on and stores a null
                    // type, the email and the mobile number anyway.
                    getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(111,"Invalid otp type."));
                }
            }

            // set otp type
            getDataManager().setAutoOtpType(type);

            // set email id
            getDataManager().setAutoEmail(getView().getAutoEmail());

            // set mobile number
            getDataManager().setAutoMobileNumber(getView().getAutoMobileNumber());
            // The same mobile number is stored twice, once as the auto value and once added as a
            // mobile number.
            getDataManager().addMobileNumber(getView().getAutoMobileNumber());
        }

        @Override
        protected void beforeDetach() {
            // clear alarm.
            getDataManager().cancelTxnTimer();
            // The timer is cancelled before the transaction manager is destroyed.
            getDataManager().destroyTxnManager();
        }

        /**
         * Clearing the session id here means a new presenter attaching later takes the initiateSdk
         * path again.
         */
        @Override
        protected void afterDetach() {
            // always set session to null.
            getDataManager().setSessionId(null);
        }

        /**
         * The presenter does nothing on module start or back; navigation goes through the bus and
         * the flow manager.
         */
        @Override
        public void onModuleStart(Map<String, String> moduleProperties) {

        }

        @Override
        public void onModuleBack() {

        }

        @Override
        public FlowConstants.ModuleCode getCurModuleCode() {
            // Precondition: flowManager must already exist, which is only true after a session has
            // started or a stored session was resumed.
            FlowConstants.ModuleCode code = null;
            if (flowManager.getCurModule() != null) {
                code = flowManager.getCurModule().getModuleCode();
            }
            return code;
        }

        /**
         * Last step of the session chain: by now FlowManagerCreator has set presenter.flowManager,
         * so starting it here begins the first module.
         */
        static class SessionStartedConsumer implements Consumer<LocalClientConfig> {
            /**
             * Each nested consumer keeps a reference to the presenter so it can reach its view,
             * bus, DataManager and flow manager.
             */
            private InitContract.InitPresenterImpl presenter;

            SessionStartedConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(LocalClientConfig localClientConfig) {
                presenter.getView().hideLoading();
                presenter.flowManager.start();
            }
        }

        /**
         * Handles any failure from the request or the chain steps: it logs, hides loading, and
         * asks the SDK to close with a code and message derived from the throwable.
         */
        static class SessionErrorHandler implements Consumer<Throwable> {
            private InitContract.InitPresenterImpl presenter;

            SessionErrorHandler(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                Log.e(presenter.logTag, "initiateSession: OnError: " + throwable.getMessage(), throwable);
                presenter.getView().hideLoading();
                // Closing goes through the bus, so CloseSdkConsumer supplies 333 and a default
                // message when either part is null.
                presenter.getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(Util.getInitSdkErrorCode(throwable), Util.getInitSdkErrorMessage(throwable)));
            }
        }

        /**
         * Runs on subscription, before the request finishes, so loading is always on when
         * SessionStartedConsumer or SessionErrorHandler hides it.
         */
        static class SessionLoadingConsumer implements Consumer<Disposable> {
            private InitContract.InitPresenterImpl presenter;

            SessionLoadingConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(Disposable disposable) {
                presenter.getView().showLoading("Initializing Session...");
            }
        }

        /**
         * Stores the config so a later attach with a live session id can rebuild the flow from the
         * DataManager, then replaces the presenter's flow manager.
         */
        static class FlowManagerCreator implements Consumer<LocalClientConfig> {
            private InitContract.InitPresenterImpl presenter;

            FlowManagerCreator(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(LocalClientConfig localClientConfig) {
                presenter.getDataManager().setClientConfig(localClientConfig);

                // create flow.
                presenter.flowManager = new FlowManagerImpl(
                        localClientConfig,
                        presenter.flowManagerCallback
                );
            }
        }

        /**
         * Checks the server config version and wraps the config together with the presenter's
         * available modules.
         */
        static class ClientConfigMapper implements Function<InitiateSdk.Res, LocalClientConfig> {
            private InitContract.InitPresenterImpl presenter;

            ClientConfigMapper(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public LocalClientConfig apply(InitiateSdk.Res res) throws InvalidFlowException, ModuleNotAvailableException {
                Log.d(presenter.logTag, "initiateSession: Config json version = " + res.getClientConfig().getVersion());
                // A version rejected by Util.isValidConfigJsonVersion stops the chain here; the
                // thrown InvalidFlowException reaches SessionErrorHandler.
                if (!Util.isValidConfigJsonVersion(res.getClientConfig().getVersion())) {
                    Log.e(presenter.logTag, "initiateSession: Invalid config json version " + res.getClientConfig().getVersion() + " for sdk version 4.2.0-GA.");
                    throw new InvalidFlowException("You have invalid config! Please contact support.");
                }

                return new LocalClientConfig(res.getClientConfig(), presenter.availableModules);
            }
        }

        /**
         * Arms the transaction timer from the session window given by the server.
         */
        static class TxnTimerConsumer implements Consumer<InitiateSdk.Res> {
            private InitContract.InitPresenterImpl presenter;

            TxnTimerConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(InitiateSdk.Res res) throws ParseException {
                // set timer to expire session.
                long sessionStartTime = TimeUtil.getTimeMilisec(res.getSessionStartTime());
                // Both times are parsed by TimeUtil; an unparsable value throws ParseException and
                // the session fails in SessionErrorHandler.
                long sessionEndTime = TimeUtil.getTimeMilisec(res.getSessionEndTime());
                // The timeout is the session length clamped to at least 1000 ms: a start at
                // 10:00:00 and an end at 10:15:00 give 900000 ms, while an end at or before the
                // start gives 1000 ms.
                presenter.getDataManager().resetTxnTimer(Math.max(1000, sessionEndTime - sessionStartTime));
            }
        }

        /**
         * Copies the session fields from the response into the DataManager before any later step
         * runs.
         */
        static class SessionDetailsConsumer implements Consumer<InitiateSdk.Res> {
            private InitContract.InitPresenterImpl presenter;

            SessionDetailsConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(InitiateSdk.Res res) {
                presenter.getDataManager().setSessionId(res.getSessionId());
                presenter.getDataManager().setUserId(res.getUserId());
                presenter.getDataManager().setClientName(res.getClientName());
                presenter.getDataManager().setFrsScanLicenseKey(res.getFrsScanLicenseKey());
                presenter.getDataManager().setFrsFaceLicenseKey(res.getFrsFaceLicenseKey());

                // The logo is decoded only when present; with no logo, the DataManager's logo is
                // left as it was.
                final String clientLogoBase64 = res.getClientLogo();
                if (clientLogoBase64 != null) {
                    byte[] decodedBytes = Base64.decode(clientLogoBase64, Base64.DEFAULT);
                    Bitmap clientLogo = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    presenter.getDataManager().setClientLogo(clientLogo);
                }

                presenter.getDataManager().setWedoConsentMsg(res.getWedoConsentMsg());
                presenter.getDataManager().setConsentMessage(res.getConsentMsg());
                presenter.getDataManager().setTnc(res.getTermsAndConditions());
                // The logo is shown unless the server says otherwise: null, "Y" or "y" give true,
                // and "N" or any other value gives false.
                presenter.getDataManager().setShowClientLogo(res.getShowLogo() == null || res.getShowLogo().equalsIgnoreCase("Y"));

                // A non-empty title from the view always wins; otherwise the title comes from the
                // service code, and any code other than the two below leaves the title unchanged.
                if(presenter.getView().getDynamicTitle() != null && !presenter.getView().getDynamicTitle().isEmpty())
                    presenter.getDataManager().setScreenTitle(presenter.getView().getDynamicTitle());
                else
                {
                    if(res.getServiceCode().equals("OFFLINE_KYC"))
                        presenter.getDataManager().setScreenTitle("Offline KYC");

                    else if(res.getServiceCode().equals("VIDEO_ID_KYC"))
                        presenter.getDataManager().setScreenTitle("Video ID KYC");
                }

                // Timeouts arrive as strings and are parsed only when present; a non-numeric value
                // throws NumberFormatException and the session ends in SessionErrorHandler.
                if (res.getOtpTimeout() != null) {
                    presenter.getDataManager().setOtpTimeout(Integer.parseInt(res.getOtpTimeout()));
                }

                if (res.getUidaiOtpTimeout() != null) {
                    presenter.getDataManager().setUIDAIOtpTimeout(Integer.parseInt(res.getUidaiOtpTimeout()));
                }
            }
        }

        /**
         * Final stop for loadModuleFragment: both flow manager starts and fatal errors post
         * fragments that end up here.
         */
        static class ModuleFragmentConsumer implements Consumer<ModuleFragment> {
            private InitContract.InitPresenterImpl presenter;

            ModuleFragmentConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(ModuleFragment fragment) {
                Log.d(presenter.logTag, "attachToSdkBus: loadModuleFragment: accept: Loading fragment = " + fragment);
                presenter.getView().loadFragment(fragment);
            }
        }

        /**
         * Passes each module's result to the flow manager, which decides the next module.
         */
        static class ModuleResultConsumer implements Consumer<FlowModule.FlowModuleResult> {
            private InitContract.InitPresenterImpl presenter;

            ModuleResultConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(FlowModule.FlowModuleResult result) throws InvalidFlowException {
                Log.d(presenter.logTag, "attachToSdkBus: flowModuleResult: accept: Accepting flow module result = " + result);
                presenter.flowManager.onFlowResult(result);
            }
        }

        /**
         * Every close request from the bus ends here, including cancel, expiry, invalid OTP type
         * and session errors.
         */
        static class CloseSdkConsumer implements Consumer<Pair<Integer, String>> {
            private InitContract.InitPresenterImpl presenter;

            CloseSdkConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(Pair<Integer, String> errorDetails) {

                // Null parts fall back to defaults: a pair of (null, null) closes with code 333
                // and the generic retry message.
                int errorCode = errorDetails.first != null ? errorDetails.first : 333;
                String errorMessage = errorDetails.second != null ? errorDetails.second : "There seems to be an unknown issue. Please try again later.";

                // The user id and result code are read from the DataManager when the close
                // happens, so they reflect the latest session state.
                presenter.getView().closeSdkWithError(errorCode, errorMessage,presenter.getDataManager().getUserId(),
                        presenter.getDataManager().getResultCode());
            }
        }

        /**
         * Converts an expiry event into a close request; the Boolean value itself is not read.
         */
        static class TransactionExpiredConsumer implements Consumer<Boolean> {
            private InitContract.InitPresenterImpl presenter;

            TransactionExpiredConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(Boolean transactionExpired) {

                // Code not "333" but 777
                presenter.getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(777, "Transaction expired!"));
            }
        }

        /**
         * Records a fatal KYC result and shows the result screen instead of closing the SDK.
         */
        static class FatalExceptionConsumer implements Consumer<Pair<Integer, String>> {
            private InitContract.InitPresenterImpl presenter;

            FatalExceptionConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(Pair<Integer, String> errorCodeAndMessage) {

                // Set kyc result with error code/message.
                presenter.getDataManager().setKycResult(BaseConstants.KycResult.FATAL);
                // A null code falls back to 333, while a null message is stored as it is.
                presenter.getDataManager().setKycResultCode(errorCodeAndMessage.first != null ? errorCodeAndMessage.first : 333);
                presenter.getDataManager().setKycResultMessage(errorCodeAndMessage.second);

                // Load result screen.
                presenter.getSdkBus().loadModuleFragment.onNext(
                        presenter.moduleFactory.getModuleFragment(FlowConstants.ModuleCode.RESULT, new HashMap<String,String>()));
            }
        }

        /**
         * Any event on goToPreviousModule moves the flow back one module; the Integer value is not
         * used.
         */
        static class PreviousModuleConsumer implements Consumer<Integer> {
            private InitContract.InitPresenterImpl presenter;

            PreviousModuleConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(Integer ignored) throws InvalidFlowException {
                presenter.flowManager.onFlowModuleBack();
            }
        }

        /**
         * Shows a simple popup made of a message and a click listener, both taken from the pair.
         */
        static class PopupConsumer implements Consumer<Pair<String, DialogInterface.OnClickListener>> {
            private InitContract.InitPresenterImpl presenter;

            PopupConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(Pair<String, DialogInterface.OnClickListener> popup) {

                presenter.getView().showPopup(popup.first, popup.second);
            }
        }

        /**
         * Any event on loadProductSelectScreen asks the flow manager to load its bridging module;
         * the value is not read.
         */
        static class ProductSelectConsumer implements Consumer<Boolean> {
            private InitContract.InitPresenterImpl presenter;

            ProductSelectConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(Boolean ignored) {

                presenter.flowManager.loadBridgingModule();
            }
        }

        /**
         * Forwards a full popup request to the view unchanged, after logging it.
         */
        static class PopupRequestConsumer implements Consumer<SdkBus.PopupRequest> {
            private InitContract.InitPresenterImpl presenter;

            PopupRequestConsumer(InitContract.InitPresenterImpl presenter) {
                this.presenter = presenter;
            }

            @Override
            public void accept(SdkBus.PopupRequest request) {
                Log.d(presenter.logTag, "attachToSdkBus: showPopupEx: accept: " + request);
                presenter.getView().showPopup(request);
            }
        }
    }
}
