package com.lantelio.videoidkyc.ui.init;

import androidx.core.util.Pair;

import com.lantelio.base.BaseConstants;
import com.lantelio.vikycapi.FlowConstants;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * A fatal error does not close the SDK; it records a FATAL result, with code 333 when the code is
 * null, then shows the RESULT module.
 */
class FatalExceptionConsumer implements Consumer<Pair<Integer, String>> {
    private InitContract.InitPresenterImpl presenter;

    FatalExceptionConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Pair<Integer, String> errorCodeAndMessage) {

        // Set kyc result with error code/message.
        presenter.getDataManager().setKycResult(BaseConstants.KycResult.FATAL);
        presenter.getDataManager().setKycResultCode(errorCodeAndMessage.first != null ? errorCodeAndMessage.first : 333);
        presenter.getDataManager().setKycResultMessage(errorCodeAndMessage.second);

        // Load result screen.
        presenter.getSdkBus().loadModuleFragment.onNext(
                presenter.moduleFactory.getModuleFragment(FlowConstants.ModuleCode.RESULT, new HashMap<String,String>()));
    }
}
