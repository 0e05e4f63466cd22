/*
 * Success step of the captcha fetch chains, run on the main thread. It empties any typed captcha
 * text, removes the loading indicator, and then shows the new image.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

final class CaptchaLoadedConsumer implements Consumer<Bitmap> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    CaptchaLoadedConsumer(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Bitmap captchaBitmap) throws Exception {
        presenter.getView().setCaptchaText("");
        presenter.getView().hideLoading();
        presenter.getView().showCaptcha(captchaBitmap);
    }
}
