package com.lantelio.base.ui.mvp;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;

import java.util.Map;

/**
 * Presenter of a screen of type V.
 */
public interface BasePresenter<V extends BaseView> {

    /**
     * isFirstTime is true on the first attach, the one on which onModuleStart also runs.
     */
    void attachView(V view, boolean isFirstTime);

    void detachView();

    void onModuleRestart();

    V getView();

    boolean isViewAttached();

    SdkBus getSdkBus();

    DataManager getDataManager();

    String getScreenTitle();

    /**
     * Called on the first attach with the screen's in-params.
     */
    void onModuleStart(Map<String, String> params);

    void onModuleBack();
}
