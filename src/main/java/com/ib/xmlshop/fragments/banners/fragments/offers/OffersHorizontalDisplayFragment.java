/*
 * Shows one titled card of offers described by the fragment's titleDisplay, with a card title, an
 * optional "all" link and a row or one-row grid of offers. Offers come from the first source that
 * is set: remote offers embedded in titleDisplay (which are also saved), a list of ids, or a
 * custom query. If any offers are found, the RecyclerView is set up only after the first global
 * layout, because column count and item width are computed from its measured width. Cart events
 * from the activity's MainViewModel refresh single items through the adapter, and onDestroyView
 * drops the view, adapter and layout listener.
 */
package com.ib.xmlshop.fragments.banners.fragments.offers;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainViewModel;
import com.ib.xmlshop.data.model.Offer;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.banners.fragments.DisplayBaseFragment;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;
import com.ib.xmlshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Display Offers.
 * <p>
 * Factory method usage:
 * OffersHorizontalDisplayFragment.newInstance(titleDisplay)
 */
public class OffersHorizontalDisplayFragment extends DisplayBaseFragment {

    private RecyclerView customOffersRecyclerView;
    /**
     * Starts as an empty list and is replaced by whichever source matches in onViewCreated; the
     * repository result may be null, which onViewCreated checks for.
     */
    private List<Offer> offers = new ArrayList<>();
    private OffersDisplayAdapter offerListAdapter;
    /**
     * Kept in a field so onDestroyView can unregister it if the first layout never happened.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    public static OffersHorizontalDisplayFragment newInstance(TitleDisplay titleDisplay) {
        OffersHorizontalDisplayFragment fragment = new OffersHorizontalDisplayFragment();
        fragment.setArguments(createArguments(titleDisplay));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createCustomView(LayoutInflater inflater, ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rv_display_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Timber.v("CREATING VIEW");

        hideDefaultTitles(view);

        // The plain title is always hidden; the card title below is used instead.
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);

        TextView tv_title_card = view.findViewById(R.id.tv_title_card);
        // An empty or null title hides the card title entirely.
        if (!TextUtils.isEmpty(titleDisplay.title)) {
            tv_title_card.setText(titleDisplay.title);
            tv_title_card.setTextColor(SettingsProvider.getInstance().getSliderCardTitleColor());
        } else {
            tv_title_card.setVisibility(View.GONE);
        }

        TextView titleAll = view.findViewById(R.id.tv_title_all);
        if (!TextUtils.isEmpty(titleDisplay.subtitle)) {
            titleAll.setText(titleDisplay.subtitle);
            // Tapping the subtitle passes the header link type, link value and toolbar title to
            // clickListener.
            titleAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.click(titleDisplay.headerLinkType,
                            titleDisplay.headerLinkValue, titleDisplay.toolbarTitle);
                }
            });
            titleAll.setTextColor(SettingsProvider.getInstance().getSliderCardSubTitleColor());
        } else {
            titleAll.setVisibility(View.GONE);
        }
        customOffersRecyclerView = view.findViewById(R.id.customOffersRecyclerView);

        // Embedded offers win over offerQuery, which wins over categoryOfferQuery; if none is set,
        // offers stays the initial empty list.
        if (titleDisplay.offers != null && titleDisplay.offers.size() > 0) {
            offers = Offer.getOffersFromRemoteOffers(titleDisplay.offers);
            OfferRepository.saveOffers(offers);
        } else if (titleDisplay.offerQuery != null) {
            offers = getOffersByIds(titleDisplay.offerQuery);
        } else if (titleDisplay.categoryOfferQuery != null) {
            offers = OfferRepository.getOffersByCustomQuery(titleDisplay.categoryOfferQuery);
        }

        // With nothing to show, no layout listener is added, so offerListAdapter stays null and
        // the cart observer returns early.
        if (offers == null || offers.size() == 0) {
            customOffersRecyclerView.setVisibility(View.GONE);
        } else {
            customOffersRecyclerView.setVisibility(View.VISIBLE);

            //recyclerView
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initTypeRecyclerView();
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
        // Registered whether or not offers were found, tied to the view lifecycle.
        initObservers();
    }

    private void initObservers() {
        MainViewModel.getViewModel(requireActivity())
                .getCartEvents().observe(getViewLifecycleOwner(), cartEvent -> {
            // The adapter is null until the deferred layout setup has run, and again after
            // onDestroyView.
            if (offerListAdapter == null) return;
            switch (cartEvent) {
                // Only ADD_TO_CART passes true to notifyChange; the other three cart events pass
                // false.
                case ADD_TO_CART:
                    offerListAdapter.notifyChange(cartEvent.getOffer(), true);
                    break;
                case REMOVE_FROM_CART:
                case COUNT_CHANGE:
                case ALREADY_IN_CART:
                    offerListAdapter.notifyChange(cartEvent.getOffer(), false);
                    break;
            }
        });
    }

    /**
     * Builds an IN query with each id escaped by sqlEscapeString, which quotes it and doubles
     * inner quotes; ids ["a","b"] give SELECT * FROM products WHERE id in ('a','b');
     */
    public List<Offer> getOffersByIds(List<String> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM products WHERE id in (");
        int index = 0;
        for (String id : list) {
            // A comma goes before every id except the first.
            if (index == 0) {
                builder.append(DatabaseUtils.sqlEscapeString(id));
            } else {
                builder.append(",");
                builder.append(DatabaseUtils.sqlEscapeString(id));
            }
            index++;
        }
        builder.append(");");
        return OfferRepository.getOffersByCustomQuery(builder.toString());
    }

    /**
     * Subtracts a padding of 4 per column (converted by Utils.getSizeInDP) from the parent width
     * and splits the rest evenly; for example, a width of 1080 and padding of 36 with 3 columns
     * give (1080-36)/3 = 348.
     */
    public int getColumnWidth(int parentWidth, int columns) {
        int padding = Utils.getSizeInDP(columns * 4, getContext());
        int width = (parentWidth - padding) / columns;
        // If the computed width is zero - use default column width 130dp
        if (width == 0) width = Utils.getSizeInDP(130.0F, getContext());

        // The side_slide display type narrows each item by a further 5 converted units.
        if ("side_slide".equals(titleDisplay.displayType))
            width -= Utils.getSizeInDP(5.0F, getContext());

        return width;
    }

    /**
     * Converts pixels to dp with the display density, then rounds to 130dp columns; 1080px at
     * density 3 is 360dp, 360/130 = 2.77 rounds to 3; 1440px at density 2 is 720dp, which gives
     * 5.54 and rounds to 6.
     */
    public int getColumns(int parentWidth) {
        float width = parentWidth / getResources().getDisplayMetrics().density;
        float columns;
        // Minimum width of column is 130dp
        columns = Math.round(width / 130.0F);
        // Minimal number of columns is 3
        if (columns < 3) columns = 3;
        return (int) columns;
    }

    /**
     * Init the RecyclerView
     *
     */
    public void initTypeRecyclerView() {
        if (customOffersRecyclerView == null)
            return;

        // Called from the layout listener, so getWidth reflects the measured size.
        final int columns = getColumns(customOffersRecyclerView.getWidth());
        final int width = getColumnWidth(customOffersRecyclerView.getWidth(), columns);

        // When no offers exist show some random offers
        if (offers.size() == 0) offers = OfferRepository.getRandomOffers();

        // A category display with more offers than columns is cut to exactly columns items
        // (subList is a view of the list) and laid out as a vertical grid of that span, so it
        // fills a single row; every other case scrolls horizontally.
        if ("category".equals(titleDisplay.displayType) && offers.size() > columns) {
            //if the layout is grid view then limit offers to columns number
            offers = offers.subList(0, columns);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns,
                    GridLayoutManager.VERTICAL, false);
            customOffersRecyclerView.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager horizontalManager = new LinearLayoutManager(getActivity(),
                    RecyclerView.HORIZONTAL, false);
            customOffersRecyclerView.setLayoutManager(horizontalManager);
        }

        // Each item gets the computed column width and the activity's cart action provider.
        offerListAdapter = new OffersDisplayAdapter(getActivity(), offers,
                Glide.with(this), width, MainViewModel
                .getViewModel(requireActivity()).getCartActionProvider());
        // Nested scrolling is turned off so the enclosing scrolling container handles vertical
        // scrolling.
        customOffersRecyclerView.setHasFixedSize(true);
        customOffersRecyclerView.setNestedScrollingEnabled(false);

        customOffersRecyclerView.setAdapter(offerListAdapter);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener in case the first layout never fired, then clears references so
        // nothing outlives the view.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        customOffersRecyclerView = null;
        offerListAdapter = null;
        listener = null;
        super.onDestroyView();
    }
}
