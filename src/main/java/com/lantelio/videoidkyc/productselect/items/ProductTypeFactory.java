/*
 * Maps the item type numbers that list items return (0 tile, 1 horizontal row, 2 radio row) to
 * their layout resources and view holders. Any other number is passed to BaseTypeFactory.
 */
package com.lantelio.videoidkyc.productselect.items;

import android.view.View;

import com.lantelio.multiitemlistadapter.BaseTypeFactory;
import com.lantelio.multiitemlistadapter.ViewHolder;

/**
 * helps create viewholders.
 */
public final class ProductTypeFactory extends BaseTypeFactory {

    @Override
    public int getLayout(int itemType) {
        // These case numbers must match what each item's type() returns, and must stay in step
        // with the cases in createViewHolder.
        switch (itemType) {
            case 0:
                return ProductViewHolder.layoutRes;
            case 1:
                return ProductHorizontalViewHolder.layoutRes;
            case 2:
                return ProductRadioViewHolder.layoutRes;
            default:
                return super.getLayout(itemType);
        }
    }

    @Override
    public ViewHolder createViewHolder(View view, int itemType) {
        // The holder for each type must fit the layout that getLayout returned for the same
        // number, because the holders look up view ids from that layout.
        switch (itemType) {
            case 0:
                return new ProductViewHolder(view);
            case 1:
                return new ProductHorizontalViewHolder(view);
            case 2:
                return new ProductRadioViewHolder(view);
            default:
                return super.createViewHolder(view, itemType);
        }
    }
}
