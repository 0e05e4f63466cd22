/*
 * Defines the consent screen's view and presenter contract and the presenter that drives it. The
 * host first calls onModuleStart with a config map, which fixes the title and the set of visible
 * step points. A fresh attach then pushes those, plus the data manager's consent message, terms,
 * client name and purpose, to the view. When proceed is tapped, submitConsent either shows a toast
 * or stores the consent, with ConsentLoadingStarter, ConsentSavedAction and ConsentErrorHandler
 * handling the subscription, success and failure callbacks. Back navigation and errors are
 * reported through the shared SdkBus.
 */
package com.lantelio.videoidkyc.consent;

import android.text.Spanned;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.api.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.inject.Inject;

public interface ConsentContract {

    interface ConsentView extends BaseView, LoadingView {
        @Override
        void showToast(String s);

        void showTermsDialog();

        /**
         * tnc and consentMessage may contain {client_name} and {purpose} placeholders, and
         * requiredPoints holds the ids of the step rows to show.
         */
        void showConsentDetails(String consentMessage, String tnc, String clientName, String purpose, String title, HashSet<String> requiredPoints);

        /**
         * Returns the parsed terms text that submitConsent sends with the stored consent; it is
         * only set once showConsentDetails has run.
         */
        Spanned getTermsText();
    }

    interface ConsentPresenter extends BasePresenter<ConsentView>, FlowModulePresenter {
        void submitConsent(boolean userHasConsented);

        void onTermsClicked();
    }

    final class ConsentPresenterImpl extends BasePresenterImpl<ConsentView> implements ConsentPresenter {

        /**
         * Package-private so ConsentErrorHandler can log under the same tag.
         */
        final String logTag = Util.getLogTag(this);
        /**
         * Both this and requiredPoints are set by onModuleStart and read on fresh attach, so
         * onModuleStart must run before the first attach, since the view calls contains on
         * requiredPoints.
         */
        private String title;
        private HashSet<String> requiredPoints;

        @Inject
        ConsentPresenterImpl(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
        }

        @Override
        protected void onAttach(boolean freshAttach) {
            // Only a fresh attach rebuilds the view's content; a re-attach keeps what the view
            // already shows.
            if (freshAttach) {
                getView().showConsentDetails(getDataManager().getConsentMessage(), getDataManager().getTnc(), getDataManager().getClientName(), getDataManager().getPurpose(), title, requiredPoints);
            }

        }

        @Override
        public void onModuleStart(Map<String, String> cfg) {
            title = cfg.get("title");
            // A fresh set on each module start, so points from an earlier run don't linger.
            // Example: "1,3" yields {"1","3"}, and a missing key shows all three steps.
            requiredPoints = new HashSet<>();
            String rp = cfg.get("required_points");
            if (rp != null) {
                requiredPoints.addAll(Arrays.asList(rp.split(",")));
            } else {
                requiredPoints.add("1");
                requiredPoints.add("2");
                requiredPoints.add("3");
            }
        }

        @Override
        public void onModuleBack() {
            // Emits -1 on goToPreviousModule; the bus subscribers decide where that leads.
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        @Override
        public void submitConsent(boolean userHasConsented) {
            // Without consent nothing is sent and the loading overlay is never shown.
            if (!userHasConsented) {
                getView().showToast("Please give consent!");
                return;
            }
            // The terms text is taken from the view as plain text without markup, so
            // showConsentDetails must have run first. The request runs on a new thread and its
            // callbacks on the main thread; doOnSubscribe shows the overlay before the request
            // starts, and the resulting Disposable is registered through addToCleanup.
            addToCleanup(
                    getDataManager()
                            .storeKycConsent(getDataManager().getClientCode(), getDataManager().getSessionId(), getDataManager().getUserId(), getView().getTermsText().toString())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new ConsentLoadingStarter(this))
                            .subscribe(new ConsentSavedAction(this), new ConsentErrorHandler(this))
            );


        }


        @Override
        public void onTermsClicked() {
            ConsentView view = getView();
            getDataManager().getClientName();
            getDataManager().getPurpose();
            view.showTermsDialog();
        }

        /**
         * An ApiException always ends in a popup carrying Util's message for it. Any other
         * throwable goes to fatalException with the code and message Util derives from it.
         */
        static void handleStoreConsentError(ConsentPresenterImpl presenter, Throwable e, SdkBus bus) {
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                String errorMessage = Util.getErrorMessage(apiException);
                int code = apiException.getCode();
                // These API error codes are also reported as a fatal error before the popup is shown.
                switch (code) {
                    case 380027:
                    case 380029:
                    case 380109:
                    case 380110:
                    case 380111:
                    case 380112:
                    case 380113:
                        bus.fatalException.onNext(new Pair<>(333,
                                "There seems to be an unknown issue. Please try again later."));
                        break;
                    default:
                        break;
                }
                bus.showPopup.onNext(new Pair<>(errorMessage, null));
                return;
            }
            bus.fatalException.onNext(new Pair<>(Util.getErrorCode(e), Util.getErrorMessage(e)));
        }
    }
}
