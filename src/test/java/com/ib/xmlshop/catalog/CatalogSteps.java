package com.ib.xmlshop.catalog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.categories.RemoteCategoriesFragment;

import java.util.ArrayList;
import java.util.List;

/** Steps the catalogue tests share: waiting for a screen, reading and tapping list rows. */
final class CatalogSteps {

    private CatalogSteps() {
    }

    /** The drawer's catalogue item: the category tree, once its four roots are listed. */
    static RecyclerView openCatalogue(MainActivity main) {
        AppHost.tapDrawer(main, R.id.nav_category);
        RecyclerView tree = AppHost.waitShown(main, RemoteCategoriesFragment.class).getView()
                .findViewById(R.id.categoryRecyclerView);
        AppHost.settleUntil(() -> tree.getAdapter().getItemCount() == 4);
        return tree;
    }

    /** The texts of the given view in the rows the list shows now, top to bottom. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString().trim());
            }
        }
        return texts;
    }

    /** Scrolls the list, as a user does, until a row whose text view shows the text, and returns that row. */
    static View row(RecyclerView list, int textId, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppHost.frame((Activity) list.getContext());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            TextView view = holder == null ? null : holder.itemView.findViewById(textId);
            if (view != null && text.equals(view.getText().toString().trim())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in the list");
    }

    /** Waits until the list shows rows whose text views hold these texts, in this order, at its top. */
    static void waitRows(RecyclerView list, int textId, String... texts) {
        try {
            AppHost.settleUntil(() -> rows(list, textId).size() >= texts.length
                    && rows(list, textId).subList(0, texts.length).equals(java.util.Arrays.asList(texts)));
        } catch (AssertionError e) {
            throw new AssertionError("expected rows " + java.util.Arrays.toString(texts) + " but the list shows "
                    + rows(list, textId), e);
        }
    }
}
