package com.lantelio.videoidkyc.ui.init;

import android.content.DialogInterface;

import androidx.core.util.Pair;

import io.reactivex.functions.Consumer;

/**
 * The pair holds the message first and the click listener second, both passed to the view
 * unchanged.
 */
class PopupConsumer implements Consumer<Pair<String, DialogInterface.OnClickListener>> {
    private InitContract.InitPresenterImpl presenter;

    PopupConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Pair<String, DialogInterface.OnClickListener> popup) {

        presenter.getView().showPopup(popup.first, popup.second);
    }
}
