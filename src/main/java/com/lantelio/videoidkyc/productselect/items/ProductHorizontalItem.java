/*
 * Wraps one KycRecord as a list item with view type 1, which ProductTypeFactory maps to the
 * horizontal row layout and ProductHorizontalViewHolder.
 */
package com.lantelio.videoidkyc.productselect.items;

import com.lantelio.multiitemlistadapter.ListItem;
import com.lantelio.videoidkyc.kyc.model.KycRecord;

public class ProductHorizontalItem extends ListItem {

    private KycRecord product;

    public ProductHorizontalItem(KycRecord product) {
        this.product = product;
    }

    @Override
    public String id() {
        return this.getClass().hashCode() + "";
    }

    @Override
    public String concreteClass() {
        return ProductHorizontalItem.class.toString();
    }

    @Override
    public int type(Object typeFactory) {
        ProductTypeFactory viewTypeFactory = (ProductTypeFactory) typeFactory;
        // The type is always 1; the factory is only cast, and the cast fails if any other kind of
        // factory is passed.
        return 1;
    }

    public KycRecord getProduct() {
        return product;
    }
}
