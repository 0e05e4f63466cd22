/*
 * Lets a presenter read its screen's in-params and fragment, show or hide the client branding, and
 * show toast or error messages.
 */
package com.lantelio.base.ui.mvp;

import android.graphics.Bitmap;

import com.lantelio.base.ui.base.ModuleFragment;

import java.util.Map;

/**
 * What every presenter may ask of its screen.
 */
public interface BaseView {

    Map<String, String> getInParams();

    ModuleFragment getModuleFragment();

    void showClientLogo(Bitmap clientLogo);

    void hideLogoBanner();

    void showToast(String message);

    void showError(String message);
}
