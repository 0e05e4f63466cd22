/*
 * Binds a ProductRadioItem into a radio-button row whose label shows the record's value in bold
 * with its key on the next line. Tapping the button passes the record to the item's
 * ProductClickListener.
 */
package com.lantelio.videoidkyc.productselect.items;

import android.text.Html;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.lantelio.multiitemlistadapter.ListItem;
import com.lantelio.multiitemlistadapter.ViewHolder;
import com.lantelio.videoidkyc.R;

public final class ProductRadioViewHolder extends ViewHolder {

    public ProductRadioViewHolder(View itemView) {
        super(itemView);
    }

    static final int layoutRes = R.layout.vikyc_item_product_radio;

    @Override
    public void bind(ListItem item, FragmentActivity activity) {

        // The cast holds because the factory creates this holder only for type 2, which only
        // ProductRadioItem returns here.
        final ProductRadioItem productItem = (ProductRadioItem) item;

        ((RadioButton) itemView.findViewById(R.id.rb))
                .setText(Html.fromHtml("<b>" + productItem.getProduct().getValue() + "</b><br>" + productItem.getProduct().getKey()));

        // The listener is set on the radio button itself, so the tap reports the record; the
        // selection state is not read.
        itemView.findViewById(R.id.rb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductItem.ProductClickListener) productItem.getOnClickListener()).onProductClick(productItem.getProduct());
            }
        });
    }
}
