/*
 * Defines the product selection screen's view and presenter contracts and the presenter behind
 * them. The presenter reads the flow hierarchy from DataManager off the main thread, converts it
 * into a tree of KycRecord objects wrapped in list items, and keeps a stack of the lists shown so
 * back can return to an earlier level. Choosing a product with no children stores its flow id,
 * option codes and a transaction id in DataManager and publishes SUCCESS on the SdkBus. This
 * happens by tap, or automatically when the top level holds exactly one such product. Back pops
 * the stack and, once nothing is left, asks the SdkBus for the previous module.
 */
package com.lantelio.videoidkyc.productlist;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.lantelio.base.SdkBus;
import com.lantelio.base.data.DataManager;
import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.graph.FlowGraph;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.ui.mvp.BasePresenter;
import com.lantelio.base.ui.mvp.BasePresenterImpl;
import com.lantelio.base.ui.mvp.BaseView;
import com.lantelio.base.ui.mvp.FlowModulePresenter;
import com.lantelio.base.ui.mvp.LoadingView;
import com.lantelio.base.util.TimeUtil;
import com.lantelio.base.util.Util;
import com.lantelio.multiitemlistadapter.ListItem;
import com.lantelio.videoidkyc.R;
import com.lantelio.videoidkyc.kyc.model.KycRecord;
import com.lantelio.videoidkyc.productselect.items.ProductHorizontalItem;
import com.lantelio.videoidkyc.productselect.items.ProductItem;
import com.lantelio.videoidkyc.productselect.items.ProductRadioItem;
import com.lantelio.vikycapi.api.model.FlowHierarchy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public interface ProductListMvp {

    interface ProductListView extends BaseView, LoadingView {
        void showProductItems(List<ListItem> items);
        /**
         * The presenter passes level 1 for lists of ProductHorizontalItem entries and level 2 for
         * lists of ProductItem entries.
         */
        void showProductLevel(List<ListItem> items, int level);
        void openLeafProduct();
    }

    interface ProductListPresenterContract extends
            BasePresenter<ProductListView>,
            FlowModulePresenter {
        void handleBack();
    }

    final class ProductListPresenter extends BasePresenterImpl<ProductListView>
            implements ProductListPresenterContract {
        private final String logTag = Util.getLogTag(this);
        /**
         * Each entry is one displayed list, with the current list on top. Radio lists for
         * AADHAAR_XML and EAADHAAR children are shown without being pushed, so while one is
         * visible the top is still the list that held its parent.
         */
        private Stack<List<ListItem>> productStack;

        @Inject
        ProductListPresenter(SdkBus sdkBus, DataManager dataManager) {
            super(sdkBus, dataManager);
            productStack = new Stack<>();
        }

        @SuppressLint("CheckResult")
        @Override
        protected void onAttach(boolean firstTime) {
            // Only the first attach loads; onModuleRestart also reaches ensureProductsLoaded.
            if (firstTime) {
                ensureProductsLoaded();
            }
        }

        private void ensureProductsLoaded() {
            // Fetching happens only when nothing is stacked; otherwise the top list is shown
            // again.
            if (!restoreLastList()) {
                fetchProducts();
            }
        }

        private void fetchProducts() {
            final ProductListPresenter presenter = this;
            addToCleanup(
                    Observable.fromCallable(new Callable<List<FlowHierarchy>>() {
                        @Override
                        public List<FlowHierarchy> call() throws Exception {
                            return getDataManager().getFlowHierarchy();
                        }
                    })
                            .map(new Function<List<FlowHierarchy>, List<ListItem>>() {
                                @Override
                                public List<ListItem> apply(List<FlowHierarchy> flowHierarchies) throws Exception {
                                    List<ListItem> productItems = new ArrayList<>();
                                    for (FlowHierarchy flowHierarchy : flowHierarchies) {
                                        ProductItem productItem = new ProductItem(toProduct(flowHierarchy)).setOnClickListener(itemClickListener);
                                        productItems.add(productItem);
                                    }
                                    return productItems;
                                }
                            })
                            .delay(1, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    getView().showLoading("");
                                }
                            }).subscribe(new Consumer<List<ListItem>>() {
                                @Override
                                public void accept(List<ListItem> productItem) throws Exception {
                                    KycRecord product = null;
                                    // Auto-selection applies only when the hierarchy has exactly
                                    // one top-level node and that node has no children.
                                    if (productItem.size() == 1) {
                                        ListItem listItem = productItem.get(0);
                                        if (listItem instanceof ProductItem) {
                                            product = ((ProductItem)productItem.get(0)).getProduct();
                                        } else if (listItem instanceof ProductHorizontalItem) {
                                            product = ((ProductHorizontalItem)productItem.get(0)).getProduct();
                                        }
                                        if (product != null && product.getChildren().isEmpty()) {
                                            // Pushing the single list lets restoreLastList
                                            // recognise this auto-selected case later.
                                            presenter.productStack.push(productItem);
                                            // Directly open leaf product.
                                            getDataManager().setSelectedFlowId(product.getSortOrder());
                                            // For leaves, label and hint hold the flow graph's
                                            // option and sub-option codes set in toProduct, and
                                            // the flow id set just above is the node's fid held as
                                            // sortOrder; the loading view stays visible on this
                                            // path.
                                            getDataManager().setOptionCode(product.getLabel());
                                            getDataManager().setSubOptionCode(product.getHint());
                                            getDataManager().setTxnId("" + TimeUtil.getCurTimeMilisec());
                                            getSdkBus().flowModuleResult.onNext(new FlowModule.FlowModuleResult(null,
                                                    FlowModule.FlowModuleResult.Status.SUCCESS));
                                            return;
                                        }
                                    }
                                    // With several top-level nodes, or one that has children, the
                                    // list is pushed and shown. An empty hierarchy makes get(0)
                                    // throw, and RxJava hands that to the error consumer below.
                                    presenter.productStack.push(productItem);
                                    if (productItem.get(0) instanceof ProductHorizontalItem) {
                                        getView().showProductLevel(productItem, 1);
                                    } else if (productItem.get(0) instanceof ProductItem) {
                                        getView().showProductLevel(productItem, 2);
                                    }

                                    getView().hideLoading();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Errors from the read, from toProduct or thrown in the
                                    // success consumer end here: loading is hidden and the error
                                    // code and message are published as a pair on fatalException.
                                    throwable.printStackTrace();
                                    Log.e(logTag, "initProductList: OnError: " + throwable.getMessage(), throwable);
                                    getView().hideLoading();
                                    getSdkBus().fatalException.onNext(new Pair<>(Util.getErrorCode(throwable), Util.getErrorMessage(throwable)));
                                }
                            })
            );
        }

        /**
         * One listener serves every item type, including the radio and horizontal children built
         * inside it.
         */
        private ProductItem.ProductClickListener itemClickListener = new ProductItem.ProductClickListener() {
            @Override
            public void onProductClick(KycRecord product) {
                                // A leaf tap tells the view first, then stores the same selection
                                // values as the auto-selection in fetchProducts and reports
                                // SUCCESS; the stack is left unchanged.
                                if (product.getChildren().isEmpty()) {
                                    getView().openLeafProduct();
                                    // Directly open leaf product.
                                    getDataManager().setSelectedFlowId(product.getSortOrder());
                                    getDataManager().setOptionCode(product.getLabel());
                                    getDataManager().setSubOptionCode(product.getHint());
                                    getDataManager().setTxnId("" + TimeUtil.getCurTimeMilisec());
                                    getSdkBus().flowModuleResult.onNext(new FlowModule.FlowModuleResult(null,
                                            FlowModule.FlowModuleResult.Status.SUCCESS));

                                } else {
                                    List<ListItem> productItems = new ArrayList<>();

                                    // Aadhaar XML and e-Aadhaar children are shown as radio options
                                    if (product.getTitle().equals("AADHAAR_XML") || product.getTitle().equals("EAADHAAR")) {

                                        // These children are not pushed, so a back from this list
                                        // pops the list that contained the tapped parent and shows
                                        // the one below it, or leaves the module.
                                        for (KycRecord productItem : product.getChildren()) {
                                            ProductRadioItem item = new ProductRadioItem(productItem);
                                            item.setOnClickListener(itemClickListener);
                                            productItems.add(item);
                                        }

                                        getView().showProductItems(productItems);

                                    } else {
                                        for (KycRecord productItem : product.getChildren()) {
                                            ProductHorizontalItem item = new ProductHorizontalItem(productItem);
                                            item.setOnClickListener(itemClickListener);
                                            productItems.add(item);
                                        }

                                        // Children are non-empty in this branch, so get(0) cannot
                                        // fail; every item built here is a ProductHorizontalItem,
                                        // so the new level is always shown as level 1.
                                        productStack.push(productItems);

                                        if (productItems.get(0) instanceof ProductHorizontalItem) {
                                            getView().showProductLevel(productItems, 1);
                                        } else if (productItems.get(0) instanceof ProductItem) {
                                            getView().showProductLevel(productItems, 2);
                                        }
                                    }
                                }
            }
        };

        private boolean restoreLastList() {
            // Loading is shown before the empty check, so on an empty stack it stays visible while
            // fetchProducts starts.
            getView().showLoading("");
            if (productStack.isEmpty()) {
                return false;
            }
            List<ListItem> items = productStack.peek();
            // A single stacked list holding one childless product means fetchProducts
            // auto-selected it. Instead of showing it again, handleBack pops it and, with the
            // stack now empty, sends the flow to the previous module.
            if (productStack.size() == 1 && items.size() == 1) {
                KycRecord product = null;
                ListItem listItem = items.get(0);
                if (listItem instanceof ProductItem) {
                    product = ((ProductItem)items.get(0)).getProduct();
                } else if (listItem instanceof ProductHorizontalItem) {
                    product = ((ProductHorizontalItem)items.get(0)).getProduct();
                }
                if (product != null && product.getChildren().isEmpty()) {
                    handleBack();
                    return true;
                }
            }
            // Any other item type matches neither branch, so nothing is shown for it.
            if (items.get(0) instanceof ProductHorizontalItem) {
                getView().showProductLevel(items, 1);
            } else if (items.get(0) instanceof ProductItem) {
                getView().showProductLevel(items, 2);
            }
            getView().hideLoading();
            return true;
        }

        private boolean popList() {
            if (productStack.isEmpty()) {
                return false;
            }
            // Pop current list.
            productStack.pop();
            // An empty stack after the pop returns false so handleBack falls through to
            // onModuleBack; with two levels stacked, the first back shows the top level and the
            // second leaves the module.
            if (productStack.isEmpty()) {
                return false;
            }
            // Show previous list.
            List<ListItem> items = productStack.peek();
            if (items.get(0) instanceof ProductHorizontalItem) {
                getView().showProductLevel(items, 1);
            } else if (items.get(0) instanceof ProductItem) {
                getView().showProductLevel(items, 2);
            }
            return true;
        }

        /**
         * Converts one hierarchy node and, for non-leaf nodes, all its descendants depth first.
         * The code becomes the title, the name the label, the description the content text and the
         * fid the sort order. The icon is chosen from the code, with the Aadhaar icon for any code
         * not listed.
         */
        private KycRecord toProduct(
                @NonNull FlowHierarchy flowHierarchy
        ) throws InvalidFlowException {
            @DrawableRes int iconRes;
            final String title = flowHierarchy.getCode();
            final String label = flowHierarchy.getName();
            final String contentDesc = flowHierarchy.getDescription();
            final Integer sortOrder = flowHierarchy.getFid();
            switch (flowHierarchy.getCode()) {
                case "AADHAAR":
                case "AADHAAR_PHYSICAL":
                    iconRes = R.drawable.ic_doc_aadhaar;
                    break;
                case "EAADHAAR":
                case "EAADHAAR_IDO":
                case "EAADHAAR_WEDO":
                    iconRes = R.drawable.ic_eaadhaar;
                    break;
                case "AADHAAR_XML":
                case "AADHAAR_XML_IDO":
                case "AADHAAR_XML_WEDO":
                    iconRes = R.drawable.ic_aadhaar_website;
                    break;
                case "AADHAAR_QR":
                    iconRes = R.drawable.ic_aadhaar_qr;
                    break;
                case "PAN":
                    iconRes = R.drawable.ic_doc_pan;
                    break;
                case "VOTER_ID":
                    iconRes = R.drawable.ic_doc_voterid;
                    break;
                case "DL":
                    iconRes = R.drawable.ic_doc_dl;
                    break;
                case "PASSPORT":
                    iconRes = R.drawable.ic_doc_passport;
                    break;
                default:
                    iconRes = R.drawable.ic_doc_aadhaar;
                    break;
            }

            KycRecord product = new KycRecord(title,label, contentDesc, sortOrder, iconRes);
            // leaf node
            if (flowHierarchy.getFid() != null) {
                // A node counts as a leaf exactly when its fid is set; its label and hint are then
                // replaced by the option and sub-option codes of the flow graph for that fid, so
                // fid 7 reads getFlowGraph(7).
                FlowGraph flowGraph = getDataManager().getFlowGraph(flowHierarchy.getFid());
                product.setLabel(flowGraph.getOptionCode());
                product.setHint(flowGraph.getSubOptionCode());
            } else { // non leaf node
                // A non-leaf node without children is rejected, which fails the whole fetch
                // through the error consumer.
                if (flowHierarchy.getFlowHierarchy() == null || flowHierarchy.getFlowHierarchy().isEmpty()) {
                    Log.e(logTag, "getProduct: Non leaf flow hierarchy " + flowHierarchy
                            + " has no sub flow hierarchies.");
                    throw new InvalidFlowException("Non leaf flow hierarchy has no sub flow hierarchies.");
                }
                // Children are added in the order the hierarchy lists them.
                for (FlowHierarchy leaf :flowHierarchy.getFlowHierarchy()){
                    product.addChild(toProduct(leaf));
                }
            }
            return product;
        }

        /**
         * Does nothing; loading starts from onAttach instead.
         */
        @Override
        public void onModuleStart(Map<String, String> params) {
        }

        @Override
        public void onModuleRestart() {
            // Shows the stacked top list again, fetches when the stack is empty, or leaves the
            // module when the only stacked list was auto-selected.
            ensureProductsLoaded();
        }

        @Override
        public void onModuleBack() {
            // Publishes -1 on goToPreviousModule; handleBack ends here once no earlier list
            // remains.
            getSdkBus().goToPreviousModule.onNext(-1);
        }

        @Override
        public void handleBack() {
            if (!popList()) {
                onModuleBack();
            }
        }
    }
}
