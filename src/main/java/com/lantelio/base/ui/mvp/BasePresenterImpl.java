/*
 * Keeps the attached view, the SdkBus, the DataManager and a list of Disposables for a presenter.
 * attachView stores the view; on a first attach it then calls onModuleStart with the view's input
 * params, then onAttach, then the logo setup. detachView runs beforeDetach, drops the view,
 * disposes and empties the list, then calls afterDetach. Subclasses supply onAttach and may
 * override both detach hooks.
 */
package com.lantelio.base.ui.mvp;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BasePresenterImpl<View extends BaseView> implements BasePresenter<View> {

    private View view;
    private List<Disposable> disposables;
    private SdkBus sdkBus;
    private DataManager dataManager;

    public BasePresenterImpl(SdkBus sdkBus, DataManager dataManager) {
        this.sdkBus = sdkBus;
        this.dataManager = dataManager;
        disposables = new ArrayList<>();
    }

    @Override
    public void attachView(View view, boolean isFirstTime) {
        // Set first so getView() inside onModuleStart, onAttach and the logo setup returns the new
        // view.
        this.view = view;

        if (isFirstTime)
            onModuleStart(getView().getInParams());

        onAttach(isFirstTime);

        if (isFirstTime)
            configureClientLogo();
    }

    /**
     * The two checks are independent: the banner is hidden only when the flag is false, while a
     * non-null logo is shown whatever the flag says.
     */
    private void configureClientLogo(){
        if (!getDataManager().getShowClientLogo()) {
            getView().hideLogoBanner();
        }

        if(getDataManager().getClientLogo() != null){
            getView().showClientLogo(getDataManager().getClientLogo());
        }
    }

    @Override
    public void detachView() {
        beforeDetach();
        // From here on isViewAttached returns false, including inside afterDetach.
        this.view = null;

        // The list is cleared once they are disposed, so each detach tears down only what was
        // added since the last one.
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();

        afterDetach();
    }

    protected void beforeDetach() {

    }

    protected void afterDetach() {

    }


    @Override
    public void onModuleRestart() {
    }

    /**
     * Entries stay until the next detachView; calling with no arguments adds nothing.
     */
    public void addToCleanup(Disposable... disposables) {
        this.disposables.addAll(Arrays.asList(disposables));
    }

    protected abstract void onAttach(boolean isFirstTime);


    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean isViewAttached() {
        return this.view != null;
    }

    @Override
    public SdkBus getSdkBus() {
        return sdkBus;
    }

    @Override
    public DataManager getDataManager() {
        return this.dataManager;
    }

    @Override
    public String getScreenTitle() {
        String screenTitle = getDataManager().getScreenTitle();
        // A null or empty title falls back to the fixed default string.
        if(screenTitle == null || screenTitle.equals(""))
            return "Video ID KYC";

        return screenTitle;
    }
}
