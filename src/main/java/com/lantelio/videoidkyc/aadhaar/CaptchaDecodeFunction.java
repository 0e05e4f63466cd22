/*
 * Decodes a Base64 captcha string into a Bitmap and scales it for the screen. It is the map step
 * of both captcha fetch chains in AadhaarPresenterImpl, and it reads the view's scale factor on
 * each call.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import io.reactivex.functions.Function;

final class CaptchaDecodeFunction implements Function<String, Bitmap> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    CaptchaDecodeFunction(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public Bitmap apply(String captchaString) throws Exception {
        float scaleFactor = presenter.getView().getScaleFactor();
        byte[] decodedString = Base64.decode(captchaString, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        // The size is 144 by 48 times the view factor, truncated to int, so a factor of 2.5 gives
        // 360 by 120. Passing false turns off filtering while scaling.
        return Bitmap.createScaledBitmap(decodedByte, (int)(144 * scaleFactor), (int)(48 * scaleFactor), false);
    }
}
