package com.lantelio.base.ui.mvp;

/**
 * A screen that can show that it is busy.
 */
public interface LoadingView {

    /**
     * The message labels the busy state shown until hideLoading.
     */
    void showLoading(String message);

    void hideLoading();
}
