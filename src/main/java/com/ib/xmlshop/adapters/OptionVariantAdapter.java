/*
 * Supplies the rows of a list-backed view, such as the option dialog in OfferOptionsAdapter, for a
 * list of OptionVariant items. Each row shows the variant name and, when present, its value
 * formatted with the currency. getView reuses recycled rows through a holder stored in the view's
 * tag.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.OptionVariant;
import com.ib.xmlshop.utils.Utils;

import java.util.List;

public class OptionVariantAdapter extends BaseAdapter {
    private Context context;
    private List<OptionVariant> variantList;
    private String currency;

    public OptionVariantAdapter(Context context, List<OptionVariant> variantList, String currency) {
        this.context = context;
        this.variantList = variantList;
        this.currency = currency;
    }

    @Override
    public int getCount() {
        return variantList.size();
    }

    @Override
    public Object getItem(int position) {
        return variantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item ID, so IDs are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // With a null parent the inflated root's layout attributes are not resolved against
            // any parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_variant, null);
            viewHolder = new ViewHolder();

            viewHolder.nameTextView = convertView.findViewById(R.id.itemVariantNameTextView);
            viewHolder.valueTextView = convertView.findViewById(R.id.itemVariantPriceTextView);
            // Keeping the holder in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTextView.setText(variantList.get(position).getName());

        // A null or empty value hides the price line. Visibility is set in both branches because a
        // recycled view may still carry the previous row's state.
        if(TextUtils.isEmpty(variantList.get(position).getValue())) {
            viewHolder.valueTextView.setVisibility(View.GONE);
        } else {
            viewHolder.valueTextView.setVisibility(View.VISIBLE);
            viewHolder.valueTextView.setText(Utils.formatPriceWithCurrency(variantList.get(position).getValue(), currency));
        }

        return convertView;
    }

    /**
     * Caches the two text views of one row.
     */
    static class ViewHolder {
        TextView nameTextView;
        TextView valueTextView;
    }
}
