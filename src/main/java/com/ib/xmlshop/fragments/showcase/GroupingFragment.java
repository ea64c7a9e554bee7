/*
 * Renders grouping JSON as rows of tappable chips, and each chip opens the detail screen of the
 * offer it names. onCreate parses the content argument with Gson into a GroupingItemsList.
 * onViewCreated then adds one titled row per group, whose FlexboxLayout holds one chip per entry
 * of that group's values map: the key is the label and the value is the offer id. Chip colours
 * come from SettingsProvider, and the chip matching this fragment's own offer id is drawn in the
 * selected colour.
 */
package com.ib.xmlshop.fragments.showcase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.json.GroupingItem;
import com.ib.xmlshop.data.json.GroupingItemsList;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.OfferRepository;
import com.ib.xmlshop.fragments.offer.OfferDetailFragment;

import java.util.ArrayList;
import java.util.Random;

import timber.log.Timber;

public class GroupingFragment extends Fragment {
    private static final String CONTENT = "CONTENT";
    private static final String OFFERID = "OFFERID";

    String content;
    String offerId;
    GroupingItemsList items;

    public static GroupingFragment newInstance(String content, String ID) {
        GroupingFragment offerGroupingFragment = new GroupingFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        args.putString(OFFERID, ID);
        offerGroupingFragment.setArguments(args);
        return offerGroupingFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = getArguments().getString(CONTENT);
            offerId = getArguments().getString(OFFERID);
            extractItems();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grouping, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        // If parsing failed, items is null; if the list is empty, there are no groups. Either way
        // the inflated layout stays empty.
        if (items == null || items.isEmpty()) return;

        OfferRepository.getNewOffers();
        Random rnd = new Random();
        int groupingBackgroundColor = SettingsProvider.getInstance().getOfferGroupingBackgroundColor();
        int groupingTextColor = SettingsProvider.getInstance().getOfferGroupingTextColor();
        int groupingSelectedTextColor = SettingsProvider.getInstance().getOfferGroupingSelectedColor();
        for (GroupingItem item : items) {
            // Inflating against the root view with attachToRoot false gives the row the root's
            // layout params without adding it yet; the row is added once its chips are filled in.
            // The root must be a ViewGroup for this cast and the later ones.
            View itemView = layoutInflater.inflate(R.layout.grouping_items_layout, (ViewGroup) view, false);
            FlexboxLayout fblContainer = (FlexboxLayout) itemView.findViewById(R.id.fbl_grouping_container);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_grouping_title);
            tvTitle.setText(item.title);
            ArrayList<String> keys = new ArrayList<>(item.values.keySet());

            for (String title : keys) {
                // Double quotes are stripped from the value's text before it is used as an id, so
                // "\"1042\"" becomes "1042".
                String offerID = item.values.get(title).toString().replace("\"", "");

                TextView offerGroup = (TextView) layoutInflater.inflate(R.layout.grouping_item, (ViewGroup) view, false);
                // The chip for the offer already on screen gets groupingSelectedTextColor as its
                // background; every other chip gets groupingBackgroundColor.
                if(offerId.equals(offerID)) {
                    offerGroup.setBackgroundColor(groupingSelectedTextColor);
                }else{
                    offerGroup.setBackgroundColor(groupingBackgroundColor);
                }
                offerGroup.setTextColor(groupingTextColor);
                offerGroup.setText(title);
                offerGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap replaces the main container with a new OfferDetailFragment and
                        // pushes the transaction onto the back stack, so Back returns to the
                        // current screen.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.mainFragmentContainer, OfferDetailFragment.newInstance(offerID))
                                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                                .addToBackStack(null).commit();
                    }
                });
                fblContainer.addView(offerGroup);
            }

            ((ViewGroup)view).addView(itemView);
        }
    }

    /**
     * Nothing is saved, because the groups are rebuilt from the arguments each time the view is
     * created.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void extractItems() {
        Gson gson = new Gson();
        try {
            // Any exception, malformed JSON included, is logged and swallowed, which leaves items
            // null.
            items = gson.fromJson(content, GroupingItemsList.class);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
