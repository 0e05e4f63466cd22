/*
 * Carries events between SDK components as RxJava PublishSubjects: a publisher calls onNext on one
 * of the public fields, and every observer subscribed at that moment receives the value. A
 * PublishSubject replays nothing, so an observer must subscribe before the event is emitted or it
 * misses it. SdkModule supplies one instance per Dagger component, so every injected party
 * publishes to and listens on the same subjects. PopupRequest packs a dialog's text, cancelability
 * and button listeners into one value sent through showPopupEx.
 */
package com.lantelio.base;

import android.content.DialogInterface;

import androidx.core.util.Pair;

import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.base.ModuleFragment;

import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Singleton;

public class SdkBus {

    /**
     * Emits the ModuleFragment to show; observers get only values emitted after they subscribe.
     */
    public PublishSubject<ModuleFragment> loadModuleFragment = PublishSubject.create();
    public PublishSubject<FlowModule.FlowModuleResult> flowModuleResult = PublishSubject.create();

    /**
     * The payload is a Pair of an Integer and a String, read through first and second.
     * fatalException uses the same shape, so only the subject tells the two events apart.
     */
    public PublishSubject<Pair<Integer, String>> unexpectedlyCloseSdk = PublishSubject.create();
    /**
     * Carries a message and a single click listener; showPopupEx is the variant that also carries
     * cancelability and two labelled buttons.
     */
    public PublishSubject<Pair<String, DialogInterface.OnClickListener>> showPopup = PublishSubject.create();
    public PublishSubject<PopupRequest> showPopupEx = PublishSubject.create();
    public PublishSubject<Boolean> loadProductSelectScreen = PublishSubject.create();
    public PublishSubject<Boolean> transactionExpired = PublishSubject.create();
    public PublishSubject<Pair<Integer, String>> fatalException = PublishSubject.create();
    public PublishSubject<Integer> goToPreviousModule = PublishSubject.create();
    /**
     * The result JSON of a flow that ended successfully.
     */
    public PublishSubject<String> sdkResult = PublishSubject.create();

    @dagger.Module
    public static class SdkModule {

        @Provides
        @Singleton
        public SdkBus sdkBus() {
            return new SdkBus();
        }
    }

    /**
     * Value object: every field is set once in the constructor and there are no setters. Nothing
     * checks the strings or listeners, so any of them may be null.
     */
    public static class PopupRequest {

        private String message;
        private boolean cancelable;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonOnClickListener;
        private DialogInterface.OnClickListener negativeButtonOnClickListener;

        public PopupRequest(String message, boolean cancelable, String positiveButtonText,
                            String negativeButtonText,
                            DialogInterface.OnClickListener positiveButtonOnClickListener,
                            DialogInterface.OnClickListener negativeButtonOnClickListener) {

            this.message = message;
            this.cancelable = cancelable;
            this.positiveButtonText = positiveButtonText;
            this.negativeButtonText = negativeButtonText;
            this.positiveButtonOnClickListener = positiveButtonOnClickListener;
            this.negativeButtonOnClickListener = negativeButtonOnClickListener;
        }

        public String getMessage() {
            return message;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public String getPositiveButtonText() {
            return positiveButtonText;
        }

        public String getNegativeButtonText() {
            return negativeButtonText;
        }

        public DialogInterface.OnClickListener getPositiveButtonOnClickListener() {
            return positiveButtonOnClickListener;
        }

        public DialogInterface.OnClickListener getNegativeButtonOnClickListener() {
            return negativeButtonOnClickListener;
        }

        /**
         * Listeners print through their own toString, so the output shows object identities rather
         * than what they do.
         */
        @Override
        public String toString() {
            return "PopupRequest{" +
                    "message='" + message + '\'' +
                    ", cancelable=" + cancelable +
                    ", positiveButtonText='" + positiveButtonText + '\'' +
                    ", negativeButtonText='" + negativeButtonText + '\'' +
                    ", positiveButtonOnClickListener=" + positiveButtonOnClickListener +
                    ", negativeButtonOnClickListener=" + negativeButtonOnClickListener +
                    '}';
        }
    }
}
