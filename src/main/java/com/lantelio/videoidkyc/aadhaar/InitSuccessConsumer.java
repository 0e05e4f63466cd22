/*
 * Success step of initWedoSession on the main thread. It hides the loader, stores the pair's first
 * element as the Wedo uuid in the DataManager, and shows the captcha. Later captcha, submit and
 * OTP calls read that uuid back through getWedoUuid.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import io.reactivex.functions.Consumer;

final class InitSuccessConsumer implements Consumer<Pair<String, Bitmap>> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    InitSuccessConsumer(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Pair<String, Bitmap> info) throws Exception {

        presenter.getView().hideLoading();
        presenter.getDataManager().setWedoUuid(info.first);
        presenter.getView().showCaptcha(info.second);
    }
}
