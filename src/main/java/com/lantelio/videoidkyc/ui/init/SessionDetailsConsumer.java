package com.lantelio.videoidkyc.ui.init;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lantelio.vikycapi.api.model.InitiateSdk;

import io.reactivex.functions.Consumer;

/**
 * Copies the session response into the data manager; this runs first, so later stages and the
 * result path can read the session and user id.
 */
class SessionDetailsConsumer implements Consumer<InitiateSdk.Res> {
    private InitContract.InitPresenterImpl presenter;

    SessionDetailsConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(InitiateSdk.Res res) {
        presenter.getDataManager().setSessionId(res.getSessionId());
        presenter.getDataManager().setUserId(res.getUserId());
        presenter.getDataManager().setClientName(res.getClientName());
        presenter.getDataManager().setFrsScanLicenseKey(res.getFrsScanLicenseKey());
        presenter.getDataManager().setFrsFaceLicenseKey(res.getFrsFaceLicenseKey());

        // A Base64 logo is decoded when present; an undecodable image leaves the bitmap null,
        // which is still stored.
        final String clientLogoBase64 = res.getClientLogo();
        if (clientLogoBase64 != null) {
            byte[] decodedBytes = Base64.decode(clientLogoBase64, Base64.DEFAULT);
            Bitmap clientLogo = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            presenter.getDataManager().setClientLogo(clientLogo);
        }

        presenter.getDataManager().setWedoConsentMsg(res.getWedoConsentMsg());
        presenter.getDataManager().setConsentMessage(res.getConsentMsg());
        presenter.getDataManager().setTnc(res.getTermsAndConditions());
        // Logo display defaults to on; only a non-null value other than "Y" in any case turns it
        // off.
        presenter.getDataManager().setShowClientLogo(res.getShowLogo() == null || res.getShowLogo().equalsIgnoreCase("Y"));

        // A non-empty caller title overrides the server one; other service codes leave the title
        // unset, and a null service code throws.
        if(presenter.getView().getDynamicTitle() != null && !presenter.getView().getDynamicTitle().isEmpty())
            presenter.getDataManager().setScreenTitle(presenter.getView().getDynamicTitle());
        else
        {
            if(res.getServiceCode().equals("OFFLINE_KYC"))
                presenter.getDataManager().setScreenTitle("Offline KYC");

            else if(res.getServiceCode().equals("VIDEO_ID_KYC"))
                presenter.getDataManager().setScreenTitle("Video ID KYC");
        }

        if (res.getOtpTimeout() != null) {
            // Timeouts arrive as strings; a non-numeric value throws NumberFormatException and
            // fails session start.
            presenter.getDataManager().setOtpTimeout(Integer.parseInt(res.getOtpTimeout()));
        }

        if (res.getUidaiOtpTimeout() != null) {
            presenter.getDataManager().setUIDAIOtpTimeout(Integer.parseInt(res.getUidaiOtpTimeout()));
        }
    }
}
