/*
 * Defines the view and presenter roles for a screen that shows one message and then lets the flow
 * continue. The presenter takes the text from the module's input properties in onModuleStart and
 * pushes it to the view when attached with a created view. It reports back or success through
 * SdkBus subjects.
 */
package com.lantelio.videoidkyc.message;

import android.util.Log;

import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.util.Util;

import java.util.Map;

import javax.inject.Inject;

public interface MessageContract {
    interface MessagePresenter extends BasePresenter<MessageView>, FlowModulePresenter {
        void proceed();
    }

    interface MessageView extends BaseView {
        void showMessage(String message);
    }

    final class MessagePresenterImpl extends BasePresenterImpl<MessageView> implements MessagePresenter {

        private final String logTag = Util.getLogTag(this);
        private String message;

        @Inject
        MessagePresenterImpl(SdkBus sdkBus, DataManager dm) {
            super(sdkBus, dm);
        }

        @Override
        public void onModuleStart(Map<String, String> inputProps) {
            // A missing "message" key leaves this null, which onAttach later treats as fatal.
            message = inputProps.get("message");
        }

        @Override
        public void onModuleBack() {
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        @Override
        public void proceed() {
            // Success carries no result data, only the SUCCESS status.
            getSdkBus().flowModuleResult.onNext(new FlowModule.FlowModuleResult(null, FlowModule.FlowModuleResult.Status.SUCCESS));
        }

        @Override
        protected void onAttach(boolean viewCreated) {
            if (viewCreated) {
                if (this.message == null) {
                    Log.e(logTag, "initUi: Message is null.");
                    // Returns before showMessage, so the view never receives null. The code and
                    // text go out together as one pair.
                    getSdkBus().fatalException.onNext(new Pair<>(333, "There seems to be an unknown issue. Please try again later."));
                    return;
                }
                getView().showMessage(message);
            }
        }
    }
}
