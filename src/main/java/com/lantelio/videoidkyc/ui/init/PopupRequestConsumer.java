package com.lantelio.videoidkyc.ui.init;

import android.util.Log;

import com.lantelio.base.SdkBus;

import io.reactivex.functions.Consumer;

/**
 * Extended popup path that forwards the whole request object rather than a message and listener
 * pair.
 */
class PopupRequestConsumer implements Consumer<SdkBus.PopupRequest> {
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
