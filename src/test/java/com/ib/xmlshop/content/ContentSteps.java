package com.ib.xmlshop.content;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;

import static org.robolectric.Shadows.shadowOf;

/** Small steps the content tests share. */
final class ContentSteps {

    private ContentSteps() {
    }

    /** Starts the app and waits, as a user does, until the home showcase has loaded. */
    static MainActivity startAtHome() {
        MainActivity main = AppHost.startAtMain();
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        AppHost.settleUntil(() -> home.getView() != null
                && AppHost.shownTexts(home.getView()).contains("Футболка хлопковая"));
        return main;
    }

    /** The row view at the adapter position, scrolled into place as a user would. */
    static View row(RecyclerView list, int position) {
        AppHost.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        AppHost.settleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The unread count a drawer item shows: its number, "none" when hidden, "no item" when the item is hidden. */
    static String drawerBadge(MainActivity main, int itemId) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        MenuItem item = drawer.getMenu().findItem(itemId);
        if (!item.isVisible()) {
            return "no item";
        }
        TextView badge = item.getActionView().findViewById(R.id.navigationDrawerCartIndicator);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "none";
    }

    static boolean drawerItemVisible(MainActivity main, int itemId) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        return drawer.getMenu().findItem(itemId).isVisible();
    }

    /** The next activity of another app that the app asked Android to start, or null. */
    static Intent nextStarted() {
        Intent started;
        do {
            started = shadowOf(AppHost.app()).getNextStartedActivity();
        } while (started != null && started.getComponent() != null
                && started.getComponent().getPackageName().equals(AppHost.app().getPackageName()));
        return started;
    }
}
