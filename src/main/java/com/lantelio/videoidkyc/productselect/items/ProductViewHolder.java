/*
 * Binds a ProductItem into the tile layout, showing the record's level as an icon and its value as
 * the name. A tap on the card passes the record to the item's click listener.
 */
package com.lantelio.videoidkyc.productselect.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lantelio.multiitemlistadapter.ListItem;
import com.lantelio.multiitemlistadapter.ViewHolder;
import com.lantelio.videoidkyc.R;

/**
 * tile layout for item.
 */
public final class ProductViewHolder extends ViewHolder {

    public ProductViewHolder(View itemView) {
        super(itemView);
    }

    static final int layoutRes = R.layout.vikyc_item_product;

    @Override
    public void bind(ListItem item, FragmentActivity activity) {

        // The cast holds because ProductTypeFactory creates this holder only for type 0, which
        // only ProductItem returns here.
        final ProductItem productItem = (ProductItem) item;

        ImageView productIconIv = itemView.findViewById(R.id.productIconIv);
        // getLevel is read as a drawable resource id; a value that is not a valid drawable id
        // makes the lookup fail.
        productIconIv.setImageDrawable(ContextCompat.getDrawable(activity, productItem.getProduct().getLevel()));

        TextView productNameTv = itemView.findViewById(R.id.productNameTv);
        productNameTv.setText(productItem.getProduct().getValue());

        // The listener is looked up and cast on each tap, so it must be a
        // ProductItem.ProductClickListener by the time the user taps.
        itemView.findViewById(R.id.parentCv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductItem.ProductClickListener) productItem.getOnClickListener()).onProductClick(productItem.getProduct());
            }
        });
    }
}
