/*
 * Map step of initWedoSession. It receives a pair of uuid and Base64 captcha and decodes the
 * captcha exactly as CaptchaDecodeFunction does. It returns the uuid unchanged beside the scaled
 * Bitmap for InitSuccessConsumer.
 */
package com.lantelio.videoidkyc.aadhaar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.core.util.Pair;

import io.reactivex.functions.Function;

final class InitCaptchaMapper implements Function<Pair<String, String>, Pair<String, Bitmap>> {
    private UidaiFlowContracts.AadhaarPresenterImpl presenter;

    InitCaptchaMapper(UidaiFlowContracts.AadhaarPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public Pair<String, Bitmap> apply(Pair<String, String> info) throws Exception {
        float scaleFactor = presenter.getView().getScaleFactor();
        byte[] decodedString = Base64.decode(info.second, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        // At a scale factor of 1 the bitmap is 144 by 48 pixels; at 3 it is 432 by 144.
        Bitmap captchaBitmap = Bitmap.createScaledBitmap(decodedByte, (int)(144 * scaleFactor), (int)(48 * scaleFactor), false);
        return new Pair<>(info.first, captchaBitmap);
    }
}
