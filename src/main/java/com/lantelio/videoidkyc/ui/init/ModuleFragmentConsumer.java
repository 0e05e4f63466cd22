package com.lantelio.videoidkyc.ui.init;

import android.util.Log;

import com.lantelio.base.ui.base.ModuleFragment;

import io.reactivex.functions.Consumer;

/**
 * Every module fragment, including the RESULT screen from the fatal path, is shown through this
 * single handler on the main thread.
 */
class ModuleFragmentConsumer implements Consumer<ModuleFragment> {
    private InitContract.InitPresenterImpl presenter;

    ModuleFragmentConsumer(InitContract.InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(ModuleFragment fragment) {
        Log.d(presenter.logTag, "attachToSdkBus: loadModuleFragment: accept: Loading fragment = " + fragment);
        presenter.getView().loadFragment(fragment);
    }
}
