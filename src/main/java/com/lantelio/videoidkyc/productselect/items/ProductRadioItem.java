/*
 * Wraps one KycRecord as a list item with view type 2, which ProductTypeFactory renders as a
 * radio-button row through ProductRadioViewHolder.
 */
package com.lantelio.videoidkyc.productselect.items;

import com.lantelio.multiitemlistadapter.ListItem;
import com.lantelio.videoidkyc.kyc.model.KycRecord;

public class ProductRadioItem extends ListItem {

    private KycRecord product;

    public ProductRadioItem(KycRecord product) {
        this.product = product;
    }

    @Override
    public String id() {
        return this.getClass().hashCode() + "";
    }

    @Override
    public String concreteClass() {
        return ProductRadioItem.class.toString();
    }

    @Override
    public int type(Object typeFactory) {
        ProductTypeFactory viewTypeFactory = (ProductTypeFactory) typeFactory;
        // The type is always 2 and must match the case in ProductTypeFactory.
        return 2;
    }

    public KycRecord getProduct() {
        return product;
    }
}
