/*
 * Ties an injected presenter to the activity lifecycle. Each onResume attaches this activity as
 * the view, and onDestroy detaches it. wasViewRecreated makes only the first resume after creation
 * or destruction pass true, so the presenter's first-time setup runs once per instance. The
 * default BaseView members return empty params and no fragment, and ignore logo calls.
 */
package com.lantelio.base.ui.mvp;

import android.graphics.Bitmap;

import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.base.ModuleFragment;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Base class for an MVP-flavored Activity.
 *
 */
public abstract class MvpActivity<View extends BaseView, Presenter extends BasePresenter<View>>
        extends BaseActivity implements BaseView {

    @Inject
    protected Presenter presenter;
    /**
     * Starts true so the first onResume reports a first-time attach; onDestroy resets it.
     */
    private boolean wasViewRecreated = true;

    protected void onResume() {
        super.onResume();
        // The unchecked cast relies on the subclass also implementing View.
        presenter.attachView((View) this, wasViewRecreated);
        wasViewRecreated = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        wasViewRecreated = true;
    }

    @Override
    public Map<String, String> getInParams() {
        return new HashMap<>();
    }

    @Override
    public ModuleFragment getModuleFragment() {
        return null;
    }

    @Override
    public void showClientLogo(Bitmap clientLogo) {

    }

    @Override
    public void hideLogoBanner() {

    }
}
