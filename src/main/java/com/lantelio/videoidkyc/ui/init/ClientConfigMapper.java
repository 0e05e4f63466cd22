package com.lantelio.videoidkyc.ui.init;

import android.util.Log;

import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.LocalClientConfig;
import com.lantelio.base.flow.ModuleNotAvailableException;
import com.lantelio.base.util.Util;
import com.lantelio.vikycapi.api.model.InitiateSdk;

import io.reactivex.functions.Function;

/**
 * Checks the server config version before building the local config; a mismatch throws, which
 * sends the chain to the error handler.
 */
class ClientConfigMapper implements Function<InitiateSdk.Res, LocalClientConfig> {
    private InitContract.InitPresenterImpl presenter;

    ClientConfigMapper(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public LocalClientConfig apply(InitiateSdk.Res res) throws InvalidFlowException, ModuleNotAvailableException {
        Log.d(presenter.logTag, "initiateSession: Config json version = " + res.getClientConfig().getVersion());
        if (!Util.isValidConfigJsonVersion(res.getClientConfig().getVersion())) {
            Log.e(presenter.logTag, "initiateSession: Invalid config json version " + res.getClientConfig().getVersion() + " for sdk version 4.2.0-GA.");
            throw new InvalidFlowException("You have invalid config! Please contact support.");
        }

        // Restricts the config to modules with a registered fragment; the constructor may throw
        // ModuleNotAvailableException.
        return new LocalClientConfig(res.getClientConfig(), presenter.availableModules);
    }
}
