/*
 * Fragment counterpart of the MVP base. onViewCreated looks up optional logo and banner views from
 * resource ids that subclasses return, where 0 means none. Injection fills the presenter only
 * while it is still null. The presenter is attached on every resume and detached when the view is
 * destroyed, and wasViewRecreated marks the first resume after each new view. showClientLogo and
 * hideLogoBanner do nothing when their view is absent.
 */
package com.lantelio.base.ui.mvp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.base.ModuleFragment;

import javax.inject.Inject;

/**
 * Base class for an MVP-flavored Fragment.
 *
 */
public abstract class MvpFragment<V extends BaseView, Presenter extends BasePresenter<V>>
        extends ModuleFragment implements BaseView {

    @Inject
    public Presenter presenter;
    private boolean wasViewRecreated = true;
    protected ImageView clientLogoIv;
    protected View logoBannerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // checking if the client_logo imageview is present in the underlying layout
        if (getClientLogoIvResId() != 0)
            clientLogoIv = view.findViewById(getClientLogoIvResId());
        else
            clientLogoIv = null;

        // binding logo banner view for later use
        if (getBannerView() != 0)
            logoBannerView = view.findViewById(getBannerView());
        else
            logoBannerView = null;
    }

    @Override
    final protected void injectDependencies(BaseActivity baseActivity) {
        super.injectDependencies(baseActivity);

        // Skips injection once a presenter exists, so repeated injectDependencies calls keep the
        // same presenter; final stops subclasses from bypassing this.
        if (presenter == null) {
            injectMvpDependencies(baseActivity);
        }
    }

    protected abstract void injectMvpDependencies(BaseActivity baseActivity);

    public void onResume() {
        super.onResume();
        // The unchecked cast relies on the subclass also implementing V.
        presenter.attachView((V) this, wasViewRecreated);
        wasViewRecreated = false;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here rather than in onDestroy means a fragment whose view is rebuilt gets
        // isFirstTime true again, so the logo setup rebinds to the new views.
        presenter.detachView();
        wasViewRecreated = true;
    }

    @Override
    public void showClientLogo(Bitmap clientLogo) {
        if (clientLogoIv != null) {
            clientLogoIv.setImageBitmap(clientLogo);
        }
    }

    @Override
    public void hideLogoBanner() {
        if (logoBannerView != null)
            logoBannerView.setVisibility(View.GONE);
    }

    @Override
    public void restart() {
        presenter.onModuleRestart();
    }

    /**
     * Default 0 leaves logoBannerView null; subclasses return a real id to enable hideLogoBanner.
     */
    public int getBannerView() {
        return 0;
    }

    /**
     * Default 0 leaves clientLogoIv null, so showClientLogo is ignored.
     */
    public int getClientLogoIvResId() {
        return 0;
    }

    @Override
    public ModuleFragment getModuleFragment() {
        return this;
    }
}
