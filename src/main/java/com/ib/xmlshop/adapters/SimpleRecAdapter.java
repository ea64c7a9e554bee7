/*
 * Reuses OfferListAdapter's row binding for recommendation rows inflated from rec_item_offer and
 * adds a deferred cart step. The constructor switches offers whose id contains "short;" to their
 * original id and marks them minimal. When such an offer later binds with advanced options loaded,
 * those options are applied, the row's cart spinner is hidden and any action queued in addList for
 * that id runs once. With the recommendation cart button turned off, the cart button view is
 * hidden instead.
 */
package com.ib.xmlshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.model.MainActivityCallback;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.RemoteRepository;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class SimpleRecAdapter extends OfferListAdapter {

    private CompositeDisposable disposable = new CompositeDisposable();
    private RemoteRepository repository = XmlShopApplication.getApplication().getRemoteRepository();

    public SimpleRecAdapter(Context context, List<Offer> offers, RequestManager glide) {
        super(context, offers, glide);

        // Mutates the caller's offers in place, so other holders of the same objects also see the
        // swapped id and the minimal flag.
        for (Offer offer : offers) {
            if (offer.getId().contains("short;")) {
                offer.setId(offer.getOriginalId());
                offer.setMinimal(true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rec_item_offer, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        Offer offer = getOffer(position);

        if (SettingsProvider.getInstance().isRecAddCartButtonEnabled()) {
            if (offer.isMinimal() && offer != null && offer.getAdvancedOptions() != null) {
                offer.setAdvanvedOfferOptions(offer.getAdvancedOptions());
                // addList maps offer ids to a pending cart action; an id with no entry just
                // finishes loading without touching the cart.
                Integer status = addList.get(offer.getId());
                // Clearing the minimal flag makes this block run only once per offer, even if the
                // row is bound again.
                offer.setMinimal(false);
                ((ViewHolder)holder).pbCart.setVisibility(View.GONE);
                if (status != null) {
                    switch (status){
                        case ACTION_ADD:
                            // Offers with options open the detail screen through
                            // MainActivityCallback instead of being added directly, so context
                            // must implement that interface.
                            if (offer.hasOptions()) {
                                ((MainActivityCallback)context).goOfferAnimate(offer.getId(), true);
                            } else {
                                getCartProvider().addToCart(offer);
                            }
                            break;
                        case ACTION_INCREASE:
                            getCartProvider().increaseCount(offer);
                            break;
                        case ACTION_DECREASE:
                            getCartProvider().decreaseCount(offer);
                            break;
                    }
                    // Removing the entry keeps the action from repeating on later binds.
                    addList.remove(offer.getId());
                }
            }
        } else {
            ((ViewHolder)holder).cartButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * Disposes every subscription held; a disposed CompositeDisposable also disposes anything
     * added to it afterwards.
     */
    public void clear() {
        disposable.dispose();
    }

}
