package com.lantelio.videoidkyc.ui.init;

import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.flowmanager.FlowManager;
import com.lantelio.base.flow.flowmanager.FlowManagerImpl;
import com.lantelio.base.ui.base.ModuleFactory;
import com.lantelio.base.ui.base.ModuleFragment;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.util.Util;
import com.lantelio.videoidkyc.ui.base.BaseModuleFactory;
import com.lantelio.videoidkyc.ui.base.SimpleModuleFactory;
import com.lantelio.vikycapi.FlowConstants;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Contract between the SDK entry screen and its presenter, which builds the module factory, starts
 * the session and routes SDK bus events to the view.
 */
public interface InitContract {

    /**
     * The getters return the launch inputs given to the SDK; the presenter copies them into the
     * data manager before starting a new session.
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

        List<ModuleFactory> getModuleFactories();
    }

    interface InitPresenter extends BasePresenter<InitView> {

        FlowConstants.ModuleCode getCurModuleCode();
    }

    /**
     * Presenter that owns the flow manager for one SDK run; flowManager stays null until a session
     * exists, so bus handlers that use it assume initialisation has finished.
     */
    class InitPresenterImpl extends BasePresenterImpl<InitView> implements InitPresenter {

        final String logTag = Util.getLogTag(this);

        BaseModuleFactory moduleFactory;

        /**
         * Callback to receive flow manager events.
         */
        FlowManager.FlowManagerCallback flowManagerCallback = new FlowManager.FlowManagerCallback() {

            @Override
            public void onStartModule(FlowConstants.ModuleCode moduleCode, Map<String, String> params) {

                getSdkBus().loadModuleFragment.onNext(moduleFactory.getModuleFragment(moduleCode, params));
            }

            @Override
            public Integer getSelectedFlowId() {

                return getDataManager().getSelectedFlowId();
            }

            // The result JSON gives the status with the user and transaction ids.
            @Override
            public void onFlowSuccessfullyCompleted() {

                Map<String, String> result = new HashMap<>();
                result.put("status", BaseConstants.KycResult.SUCCESS.toString());
                result.put("user_id", getDataManager().getUserId());
                result.put("txn_id", getDataManager().getTxnId());
                getSdkBus().sdkResult.onNext(new JSONObject(result).toString());
            }

            // Backing out of the first module closes the SDK with code 111.
            @Override
            public void onPoppedFromFront(FlowConstants.ModuleCode moduleCode) {

                getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(111, "KYC cancelled."));
            }

            @Override
            public FlowConstants.ModuleCode getBridgeModuleCode() {

                return FlowConstants.ModuleCode.PRODUCT_SELECT;
            }
        };

        FlowManager flowManager;

        Set<FlowConstants.ModuleCode> availableModules;

        @Inject
        InitPresenterImpl(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
        }

        @Override
        protected void onAttach(boolean isFirstAttach) {

            // Setup runs only on the first attach, so a reattach after a configuration change
            // keeps the existing subscriptions and flow instead of starting a second session.
            if (isFirstAttach) {

                // create module factory.
                {
                    // The default factory is registered before the external ones, so it comes
                    // first in the builder's order.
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
                    // A module counts as available only when some factory returns a fragment for
                    // it with empty properties; this set is later given to every
                    // LocalClientConfig.
                    availableModules = new HashSet<>();
                    for (FlowConstants.ModuleCode moduleCode : EnumSet.allOf(FlowConstants.ModuleCode.class)) {
                        // Probing calls getModuleFragment once per enum constant, so each factory
                        // must tolerate creation with an empty property map.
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
                    // A null session id means no session yet, so launch inputs are stored first
                    // because initiateSdk reads them back from the data manager.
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
                    // Must run before initiateSdk is subscribed; an invalid OTP type already posts
                    // a close event here, but session start still continues.
                    setupAutoOtp();

                    // Order within the chain matters: session fields are stored first, then the
                    // expiry timer, then the config is mapped, and the flow manager is created
                    // before the subscriber calls start on it.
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
            // Build fields are copied as read; any of them may be null or "unknown" on some
            // devices.
            Map<String, String> systemInfo = new HashMap<>();
            systemInfo.put("version_release", Build.VERSION.RELEASE);
            systemInfo.put("version_incremental", Build.VERSION.INCREMENTAL);
            // SDK_INT is concatenated with an empty string to store it as text, for example 29
            // becomes "29".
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
            systemInfo.put("total_memory", getView().getTotalMemory());
            return systemInfo;
        }

        private void setupAutoOtp() {
            String autoOtpType = getView().getAutoOtpType();

            BaseConstants.OtpType type = null;
            // A null or empty value leaves the OTP type as null; an unknown name is logged, closes
            // the SDK with code 111, and still stores null.
            if (autoOtpType != null && !autoOtpType.equals("")) {
                try {
                    type = BaseConstants.OtpType.valueOf(autoOtpType);
                } catch (IllegalArgumentException exp) {
                    exp.printStackTrace();
                    Log.e(logTag, "setupAutoOtp: Invalid otp type " + autoOtpType + ".", exp);
                    getSdkBus().unexpectedlyCloseSdk.onNext(new Pair<>(111,"Invalid otp type."));
                }
            }

            // set otp type
            getDataManager().setAutoOtpType(type);

            // set email id
            getDataManager().setAutoEmail(getView().getAutoEmail());

            // set mobile number
            getDataManager().setAutoMobileNumber(getView().getAutoMobileNumber());
            // The auto mobile number is stored twice, as the auto value and as the session mobile
            // number.
            getDataManager().addMobileNumber(getView().getAutoMobileNumber());
        }

        @Override
        protected void beforeDetach() {
            // clear alarm.
            getDataManager().cancelTxnTimer();
            // The timer is cancelled before the transaction manager is destroyed, so no expiry
            // fires during teardown.
            getDataManager().destroyTxnManager();
        }

        @Override
        protected void afterDetach() {
            // always set session to null.
            getDataManager().setSessionId(null);
        }

        @Override
        public void onModuleStart(Map<String, String> moduleProperties) {

        }

        @Override
        public void onModuleBack() {

        }

        @Override
        public FlowConstants.ModuleCode getCurModuleCode() {
            FlowConstants.ModuleCode code = null;
            // Throws if called before flowManager exists; returns null when no module is current.
            if (flowManager.getCurModule() != null) {
                code = flowManager.getCurModule().getModuleCode();
            }
            return code;
        }
    }
}
