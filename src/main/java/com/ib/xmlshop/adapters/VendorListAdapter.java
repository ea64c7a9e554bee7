/*
 * Shows a list of vendor names in a RecyclerView. Each row also shows that vendor's offer count,
 * fetched from OfferRepository when the row is bound. The adapter only holds the list and the
 * context, and the inner view holder does the per-row work: it fills two text views and wires a
 * click that swaps in an offers fragment filtered by that vendor. The stored context must be a
 * FragmentActivity, because the click handler casts it to reach the fragment manager.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.R;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.offers.OffersFragmentBuilder;

import java.util.List;

public class VendorListAdapter extends RecyclerView.Adapter<VendorListAdapter.VendorViewHolder> {
    /**
     * Indexed by adapter position and read by both getItemCount and onBindViewHolder, so it must
     * not change without notifying the adapter.
     */
    private final List<String> vendorList;
    private final Context context;

    public VendorListAdapter(Context context, List<String> vendorList) {
        this.context = context;
        this.vendorList = vendorList;
    }


    @Override
    public VendorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_item_vendor, parent, false);
        return new VendorViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(VendorViewHolder holder, int position) {
        holder.bind(this.vendorList.get(position));
    }
    @Override
    public int getItemCount() {
        return vendorList.size();
    }
    /**
     * Not static, so the click handler can reach the adapter's context field.
     */
    class VendorViewHolder extends RecyclerView.ViewHolder {
        TextView tvVendorItemName;
        TextView tvVendorItemCount;

        VendorViewHolder(View itemView) {
            super(itemView);
            tvVendorItemName = itemView.findViewById(R.id.tv_vendor_item_name);
            tvVendorItemCount = itemView.findViewById(R.id.tv_vendor_item_count);
        }

        void bind(final String vendor) {
            // Queried on every bind, so scrolling repeats the lookup. A null count prints as the
            // text "null", because String.valueOf takes its Object overload for a Long.
            Long vendorCount = OfferRepository.getOffersByVendorCount(vendor);
            tvVendorItemName.setText(vendor);
            tvVendorItemCount.setText(String.valueOf(vendorCount));

            // Set again on each bind so that a recycled row opens the vendor it currently shows,
            // captured through the final parameter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the vendor-filtered offers fragment, then replaces the main container
                    // with it. The animations are set before replace so that they apply to it, and
                    // addToBackStack lets Back return to this list.
                    Fragment offersFragment = new OffersFragmentBuilder()
                            .type("vendor")
                            .vendor(vendor)
                            .create();

                    ((FragmentActivity)context).getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fragment_enter,
                                    R.anim.fragment_exit,
                                    R.anim.fragment_pop_enter,
                                    R.anim.fragment_pop_exit)
                            .replace(R.id.mainFragmentContainer, offersFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }
}
