/*
 * RecyclerView adapter that shows the remote offer list backed by OfferRemoteViewModel, with an
 * item count taken from the server total rather than from the offers already loaded. It observes
 * the ViewModel's offer map, size and page LiveData, and each arriving page updates the count and
 * redraws that page's rows. When a row is bound for a position not yet loaded, a placeholder is
 * shown and the ViewModel is asked to fetch that page; binding a loaded row triggers a prefetch
 * check. The selection listener opens an option picker before adding to the cart and refreshes the
 * affected row and the cart indicators after cart changes.
 */
package com.ib.xmlshop.fragments.offers.remote;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ib.xmlshop.NetworkChangeReceiver;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.adapters.OfferListAdapter;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.model.OfferOption;
import com.ib.xmlshop.data.model.OfferPage;
import com.ib.xmlshop.data.providers.CartActionProvider;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.fragments.offer.options.OfferOptionSelectorView;
import com.ib.xmlshop.fragments.offers.SelectionListener;
import com.ib.xmlshop.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class RemoteOffersAdapter extends OfferListAdapter {

    /**
     * Replaced by the ViewModel's own map once the getOffers observer fires, so it then shares
     * entries with the ViewModel rather than holding copies.
     */
    private HashMap<Integer, Offer>offers=new HashMap<>();
    private OfferRemoteViewModel viewModel;
    /**
     * Placeholder returned for positions whose page has not arrived yet: empty name, zero price,
     * marked available.
     */
    private Offer emptyOffer=new Offer();
    public int size=0;

    public RemoteOffersAdapter(Context context, final OfferRemoteViewModel viewModel, RequestManager requestManager, LifecycleOwner owner) {
        // Passes null as the parent's list; rows here are served through getOffer from the offer
        // map.
        super(context,null, requestManager);
        emptyOffer.setName("");
        emptyOffer.setPrice(0D);
        emptyOffer.setAvailable(true);
        this.viewModel=viewModel;
      viewModel.getOffers.observe(owner, new Observer<HashMap<Integer, Offer>>() {
          @Override
          public void onChanged(HashMap<Integer, Offer> integerOfferHashMap) {
            offers=integerOfferHashMap;
          }
      });

        viewModel.getSize().observe(owner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                setSize(integer);
            }
        });

       viewModel.getOfferPage().observe(owner, new Observer<OfferPage>() {
           @Override
           public void onChanged(OfferPage offerPage) {
                 update(offerPage);
           }
       });
    }

    private void setSize(int size) {
        this.size=size;
        notifyDataSetChanged();
        Timber.v("SIZE "+size);
    }

    @Override
    public int getItemCount() {
       // The count is the server's total, so the list shows its full length at once and unloaded
       // rows are filled with the placeholder.
       return size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }



    public void reset() {
        size=0;
        // After the first observe this map is the ViewModel's own, so clearing it here also
        // empties the ViewModel's offers.
        offers.clear();
        notifyDataSetChanged();

    }

    private void  update(OfferPage  page){
        Timber.v("UPDATE position"+page.position+" size "+page.offers.size());
        // The first page turns a zero count into the total, which needs a full refresh; later
        // pages only redraw their own range, e.g. a page at position 24 with 24 offers refreshes
        // rows 24 to 47.
        int previousSize=size;
        size=page.totalCount;
        if(previousSize==0)
          notifyDataSetChanged();

         notifyItemRangeChanged(page.position,page.offers.size());


    }

    @Override
    public Offer getOffer(int position) {
        Offer offer=    offers.get(position);
        // A missing entry means its page has not arrived; requesting it lets that page's update
        // later redraw this row with the real offer.
        if(offer==null) {
            viewModel.requestOffer(position);
            return emptyOffer;
        }
        // Binding a loaded row drives prefetching of the following page.
        viewModel.checkForNextPage(position);
        return offer;
    }

    @Override
    public SelectionListener initSelectionListener(final CartActionProvider provider) {
        return new SelectionListener<OfferOption>() {
            @Override
            public void makeSelection(final Offer offer, OfferOption offerOption) {
                final View root = LayoutInflater.from(context).inflate(R.layout.option_selection_view, null);
                final BottomSheetDialog dialog = new BottomSheetDialog(context);
                final OfferOptionSelectorView selector = root.findViewById(R.id.option_selector);
                Button addToCart=root.findViewById(R.id.btn_option_add_to_cart);
                addToCart.setTextColor(SettingsProvider.getInstance().getOfferAddToCartCatalogTextColor());


                Utils.applyColorToDrawable(addToCart.getBackground(),SettingsProvider.getInstance().getOfferAddToCartCatalogColor());
                addToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With options still unselected, a short toast lists their names in
                        // lowercase after the fixed prompt, separated by commas (Size and Color
                        // give the prompt followed by " size, color"), and the offer is not added.
                        if(selector.getSelectedId()==null) {
                            StringBuilder builder=new StringBuilder("Выберите");
                            List<String > unselected=  selector.requestUnselectedOptions();
                            for(int i=0;i<unselected.size();i++){
                                if(i==0) {
                                    builder.append(" ");
                                    builder.append(unselected.get(i).toLowerCase());

                                }
                                else {
                                    builder.append(", ");
                                    builder.append(unselected.get(i).toLowerCase());

                                }
                            }
                            Toast.makeText(context, builder.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        provider.addToCart(offer);
                        dialog.dismiss();
                    }
                });
                selector.setOptions(offer, null);
                dialog.setContentView(root);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the sheet discards the partial option choice stored on the
                        // offer.
                        offer.getSelectedOptions().clear();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dialog.show();
            }

            private void findItemChanged(Offer offer, boolean added) {

                // Linear scan of the loaded offers by id; the first match gets the justAdded flag
                // and is redrawn with the offer as payload, so only that row changes.
                for(Map.Entry<Integer,Offer>entry: offers.entrySet()) {
                    if(offer.getId().equals(entry.getValue().getId())) {
                        offer.setJustAdded(added);
                        notifyItemChanged(entry.getKey(), offer);
                        break;
                    }
                }

            }

            @Override
            public void offerCountChanged(Offer offer,double prevValue) {
               // The cart indicators are updated through MainActivity, so this adapter needs a
               // MainActivity as its context; any other context fails the cast.
               findItemChanged(offer,false);

                ((MainActivity)context).refreshCartIndicator();
                ((MainActivity)context).setDrawerCartIndicatorValue();



            }

            @Override
            public void offerAddedToCart(Offer offer,double prevValue) {

                // When offline, only a connection error is shown, and the row and cart indicators
                // stay unchanged.
                if(!NetworkChangeReceiver.isOnline(context)){
                    Toast.makeText(context,R.string.connection_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                findItemChanged(offer,true);
                Toast.makeText(context,R.string.toast_cart_added, Toast.LENGTH_SHORT).show();
                ((MainActivity)context).refreshCartIndicator();
                ((MainActivity)context).setDrawerCartIndicatorValue();

            }

            @Override
            public void offerAlreadyInCart(Offer offer,double prevValue) {
                // An offer already in the cart only has its row's just-added flag reset, with no
                // toast.
                findItemChanged(offer,false);

            }

            @Override
            public void offerRemovedFromCart(Offer offer) {
               findItemChanged(offer,false);
                // Removing from the cart also clears the offer's chosen options, so reopening the
                // picker starts empty.
                offer.getSelectedOptions().clear();
                Toast.makeText(context,R.string.toast_cart_deleted, Toast.LENGTH_SHORT).show();
                ((MainActivity)context).refreshCartIndicator();
                ((MainActivity)context).setDrawerCartIndicatorValue();

            }

            @Override
            public void offerAddedToFavourites() {
                Toast.makeText(context,R.string.toast_favorite_added, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void offerRemovedFromFavourites() {
                Toast.makeText(context,R.string.toast_favorite_delete, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void offerCantBeAdded(String reason) {
                // The reason text comes from the cart provider and is shown as is.
                Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
            }
        };


    }
}
