/*
 * Shows the product-selection screen and lets its presenter decide what appears on it. The
 * fragment gets its presenter from a Dagger component built on the host activity's SdkComponent,
 * inflates the layout and sets the toolbar title from the presenter. After that the presenter
 * drives the screen through the view callbacks: a grid of product tiles, a dialog that lists a
 * level's items, a loading overlay, and error or toast messages. Back presses are passed to the
 * presenter.
 */
package com.lantelio.videoidkyc.productlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lantelio.base.di.FragmentScope;
import com.lantelio.base.di.SdkComponent;
import com.lantelio.base.ui.FragmentComponent;
import com.lantelio.base.ui.base.BaseActivity;
import com.lantelio.base.ui.mvp.MvpFragment;
import com.lantelio.multiitemlistadapter.ListItem;
import com.lantelio.multiitemlistadapter.MultiItemListAdapter;
import com.lantelio.videoidkyc.R;
import com.lantelio.videoidkyc.productselect.items.ProductTypeFactory;

import dagger.Binds;
import dagger.Component;

import java.util.List;

/**
 * Screen that lets the user pick a product.
 */
public final class ProductSelectFragment extends MvpFragment<ProductListMvp.ProductListView, ProductListMvp.ProductListPresenterContract>
        implements ProductListMvp.ProductListView {

    /**
     * Anchor view for the Snackbar in showError.
     */
    private ConstraintLayout rootLayout;
    private RecyclerView productsList;
    private TextView loadingText;
    /**
     * The dialog most recently opened by showProductItems, kept so openLeafProduct can dismiss it;
     * it stays null until the first dialog is shown, and each new dialog replaces the reference.
     */
    private AlertDialog dialog;
    private View loadingView;

    @Override
    protected void injectMvpDependencies(BaseActivity componentActivity) {
        // The component takes its SDK dependency from the host activity, so this must run after
        // the activity exposes its SdkComponent.
        ProductListComponentImpl.builder()
                .setSdkComponent(componentActivity.getSdkComponent())
                .build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // framework attaches the returned view itself.
        View viewGroup = inflater.inflate(R.layout.vikyc_fragment_product_select, container, false);
        rootLayout = viewGroup.findViewById(R.id.parentCl);
        productsList = viewGroup.findViewById(R.id.productsRv);
        loadingView = viewGroup.findViewById(R.id.loadingParentV);
        loadingText = viewGroup.findViewById(R.id.loadingTv);
        Toolbar toolbar = viewGroup.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation arrow goes to the activity's back handling rather than
                // straight to the presenter.
                activity.onBackPressed();
            }
        });
        // The presenter must already be injected here, because the title comes from it while the
        // view is being created.
        toolbar.setTitle(presenter.getScreenTitle());
        return viewGroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getClientLogoIvResId() {
        return R.id.clientLogoIv;
    }

    @Override
    public int getBannerView() {
        return R.id.banner;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as consumed, leaving navigation to the presenter's
        // handleBack.
        presenter.handleBack();
        return true;
    }

    @Override
    public void showProductLevel(List<ListItem> list, int spanCount) {
        // The cast assumes the RecyclerView already has a GridLayoutManager; only the span count
        // is changed, so with spanCount 2 the tiles are laid out two per row.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) productsList.getLayoutManager();
        gridLayoutManager.setSpanCount(spanCount);
        // A new adapter is set on each call, so the passed list replaces whatever was shown
        // before.
        productsList.setAdapter(new MultiItemListAdapter(activity, new ProductTypeFactory(), list));
    }

    @Override
    public void showProductItems(List<ListItem> list) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The layout is inflated with no parent, because the dialog supplies the window that holds
        // the view.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.vikyc_dialog_product, null);
        builder.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.titleTv);
        title.setText(R.string.vikyc_idowedo_title);

        RecyclerView itemsRv = dialogView.findViewById(R.id.itemsRv);
        itemsRv.setLayoutManager(new LinearLayoutManager(activity));
        MultiItemListAdapter multiItemListAdapter = new MultiItemListAdapter(activity, new ProductTypeFactory(), list);
        itemsRv.setAdapter(multiItemListAdapter);

        // The reference is kept so that openLeafProduct can close this dialog later.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void openLeafProduct() {
        if (dialog != null) {
            // The null check makes this a no-op when no dialog was ever shown.
            dialog.dismiss();
        }
    }

    @Override
    public void showLoading(String message) {
        loadingText.setText(message);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showError(String errorMsg) {
        Snackbar.make(rootLayout, errorMsg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String toastMsg) {
        Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean passActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false, so this screen handles no activity results.
        return false;
    }

    /**
     * A fragment-scoped component that combines the module's binding below with what SdkComponent
     * exposes.
     */
    @FragmentScope
    @Component(modules = ProductSelectModule.class, dependencies = SdkComponent.class)
    interface ProductSelectComponent extends FragmentComponent<ProductSelectFragment> {
    }

    @dagger.Module
    public static abstract class ProductSelectModule {

        /**
         * Any request for the presenter contract is served with the concrete ProductListPresenter.
         */
        @Binds
        public abstract ProductListMvp.ProductListPresenterContract bindPresenter(ProductListMvp.ProductListPresenter presenter);
    }
}
