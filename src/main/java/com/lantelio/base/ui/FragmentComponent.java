package com.lantelio.base.ui;

import com.lantelio.base.ui.base.BaseFragment;

/**
 * Injects a module fragment of type T; implementations cast the fragment they are given.
 */
public interface FragmentComponent<T> {

    /**
     * Takes the base type, so the cast to T happens in the implementation.
     */
    void inject(BaseFragment fragment);
}
