/*
 * Wraps one KycRecord as a list item with view type 0, which ProductTypeFactory renders as a tile
 * through ProductViewHolder. It also defines the click callback shared by all product item types.
 */
package com.lantelio.videoidkyc.productselect.items;

import com.lantelio.multiitemlistadapter.ListItem;
import com.lantelio.videoidkyc.kyc.model.KycRecord;

/**
 * List item shown as a product tile.
 */
public class ProductItem extends ListItem {

    private KycRecord product;

    public ProductItem(KycRecord product) {
        this.product = product;
    }

    @Override
    public String id() {
        return this.getClass().hashCode() + "";
    }

    @Override
    public String concreteClass() {
        return ProductItem.class.toString();
    }

    @Override
    public int type(Object typeFactory) {
        ProductTypeFactory viewTypeFactory = (ProductTypeFactory) typeFactory;
        // The type is always 0 and must match the case in ProductTypeFactory.
        return 0;
    }

    public KycRecord getProduct() {
        return product;
    }

    /**
     * The view holders of all three item types cast the item's listener to this interface and pass
     * it the tapped record.
     */
    public interface ProductClickListener {
        void onProductClick(KycRecord selectedProduct);
    }
}
