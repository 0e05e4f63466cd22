/*
 * Defines the result screen's view and presenter. The presenter reads the KYC outcome and an
 * optional message when its flow module starts, and on first attach shows a matching icon and
 * text. On success it also reports the transaction to the data manager and starts a six-second
 * timer whether that call succeeds or fails; on a fatal result it starts the timer at once. When
 * the timer fires, the presenter either reports module success on the SDK bus or asks the SDK to
 * close with the stored result code and message.
 */
package com.lantelio.videoidkyc.screens.result;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.util.Util;
import com.lantelio.videoidkyc.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public interface ResultContract {
    interface ResultPresenterContract extends BasePresenter<ResultView>, FlowModulePresenter {
    }

    interface ResultView extends BaseView {
        void showIcon(int resId);

        void showMessageResource(int resId);

        void showMessage(String message);
    }

    /**
     * KYCResult Presenter
     */
    final class ResultPresenter extends BasePresenterImpl<ResultView> implements
        ResultPresenterContract {
        /**
         * Package-visible so MarkErrorConsumer can log under the same tag.
         */
        final String logTag = Util.getLogTag(this);
        /**
         * Stays SUCCESS until onModuleStart overwrites it from the data manager.
         */
        private BaseConstants.KycResult kycResult = BaseConstants.KycResult.SUCCESS;
        /**
         * Null unless the module params hold a "message" entry; null makes onAttach use the
         * built-in success string.
         */
        private String message;

        @Inject ResultPresenter(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
        }

        @Override
        public void onModuleStart(Map<String, String> params) {
            // onAttach reads both fields, so if it runs before this method it sees SUCCESS and a
            // null message.
            this.kycResult = getDataManager().getKycResult();
            this.message = params.get("message");
        }

        @Override
        public void onModuleBack() {
        }

        @Override
        protected void onAttach(boolean isCreated) {
            // Only the first attach acts, so a reattached view does not repeat the backend call or
            // start a second timer.
            if (isCreated) {
                // A result other than SUCCESS or FATAL matches no case, so no icon, no message and
                // no timer follow.
                switch (kycResult) {
                    case SUCCESS:
                        getView().showIcon(R.drawable.ic_done_white_72dp);
                        if (message == null) {
                            getView().showMessageResource(R.string.vikyc_kyc_success_message);
                        } else {
                            getView().showMessage(message);
                        }
                        // Kept for cleanup so the call is disposed with the presenter; it runs on
                        // a new thread, its callbacks return on the main thread, and both lead to
                        // scheduleAutoClose.
                        addToCleanup(getDataManager().markTxnSuccessful(
                            getDataManager().getLocation(),
                            getDataManager().getClientCode(),
                            getDataManager().getApiKey(),
                            getDataManager().getSessionId(),
                            getDataManager().getUserId(),
                            getDataManager().getTxnId())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new MarkSuccessAction(this), new MarkErrorConsumer(this))
                        );
                        break;

                    case FATAL:
                        getView().showIcon(R.drawable.ic_warning_white_72dp);
                        getView().showMessage(getDataManager().getKycResultMessage());
                        scheduleAutoClose();
                        break;
                }
            }
        }

        /**
         * kycResult is read when the timer fires, not when it is scheduled.
         */
        final void scheduleAutoClose() {
            // ignoreElements turns the single timer tick into a completion, so the Action runs
            // once, 6000 ms after subscription, unless cleanup disposes it first.
            addToCleanup(
                Observable.timer(6000, TimeUnit.MILLISECONDS)
                    .ignoreElements()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() {
                            // SUCCESS hands control to the next flow step; every other result,
                            // FATAL included, closes the SDK with the code and message from the
                            // data manager.
                            if (kycResult == BaseConstants.KycResult.SUCCESS) {
                                getSdkBus().flowModuleResult.onNext(
                                    new FlowModule.FlowModuleResult(
                                        null,
                                        FlowModule.FlowModuleResult.Status.SUCCESS
                                    )
                                );
                            } else {
                                getSdkBus().unexpectedlyCloseSdk.onNext(
                                    new Pair<>(
                                        getDataManager().getKycResultCode(),
                                        getDataManager().getKycResultMessage()
                                    )
                                );
                            }
                        }
                    })
            );
        }
    }
}
