package com.lantelio.videoidkyc.ui.init;

import com.lantelio.base.util.TimeUtil;
import com.lantelio.vikycapi.api.model.InitiateSdk;

import io.reactivex.functions.Consumer;

import java.text.ParseException;

/**
 * Arms the transaction expiry timer from the server's session window; a parse failure fails the
 * whole chain.
 */
class TxnTimerConsumer implements Consumer<InitiateSdk.Res> {
    private InitContract.InitPresenterImpl presenter;

    TxnTimerConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(InitiateSdk.Res res) throws ParseException {
        // set timer to expire session.
        long sessionStartTime = TimeUtil.getTimeMilisec(res.getSessionStartTime());
        long sessionEndTime = TimeUtil.getTimeMilisec(res.getSessionEndTime());
        // Never shorter than 1000 ms, so a session already past its end still expires about a
        // second later; for example, an end 60 s after start gives 60000 ms.
        presenter.getDataManager().resetTxnTimer(Math.max(1000, sessionEndTime - sessionStartTime));
    }
}
