/*
 * Binds a ProductHorizontalItem into the horizontal row. The record's level is shown as an icon,
 * its value as the name and its key as the description, and a tap on the card passes the record to
 * the item's click listener.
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

public final class ProductHorizontalViewHolder extends ViewHolder {

    public ProductHorizontalViewHolder(View itemView) {
        super(itemView);
    }

    static final int layoutRes = R.layout.vikyc_item_product_horizontal;

    @Override
    public void bind(ListItem item, FragmentActivity activity) {

        // The cast holds because ProductTypeFactory creates this holder only for type 1, which
        // only ProductHorizontalItem returns here.
        final ProductHorizontalItem productItem = (ProductHorizontalItem) item;

        ImageView productIconIv = itemView.findViewById(R.id.productIconIv);
        // getLevel is used directly as a drawable resource id for the icon.
        productIconIv.setImageDrawable(ContextCompat.getDrawable(activity, productItem.getProduct().getLevel()));

        TextView productNameTv = itemView.findViewById(R.id.productNameTv);
        productNameTv.setText(productItem.getProduct().getValue());

        TextView productDescTv = itemView.findViewById(R.id.productDescTv);
        productDescTv.setText(productItem.getProduct().getKey());

        // The item's listener must be a ProductItem.ProductClickListener; the cast happens only
        // when the card is tapped, so a wrong or missing listener fails at click time, not at bind
        // time.
        itemView.findViewById(R.id.parentCv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductItem.ProductClickListener) productItem.getOnClickListener()).onProductClick(productItem.getProduct());
            }
        });
    }
}
