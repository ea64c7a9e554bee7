package com.ib.xmlshop.firstrun;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ib.xmlshop.AppHost;
import com.ib.xmlshop.R;
import com.ib.xmlshop.data.model.UserLocation;
import com.raizlabs.android.dbflow.sql.language.Delete;

import java.util.ArrayList;
import java.util.List;

/** Steps the first-run tests share. */
final class FirstRunSteps {

    private FirstRunSteps() {
    }

    /** A new install: no city chosen yet (the tests of a run share one database). */
    static void freshInstall() {
        Delete.table(UserLocation.class);
    }

    /** The texts of the shown rows of a list whose rows hold a text view with this id. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Taps the row of the list whose text view with this id shows the text. */
    static void tapRow(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                row.performClick();
                AppHost.settle(200);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(list, textId));
    }

    static List<String> locations(RecyclerView list) {
        return rowTexts(list, R.id.tv_location);
    }

    static void tapLocation(RecyclerView list, String name) {
        tapRow(list, R.id.tv_location, name);
    }
}
