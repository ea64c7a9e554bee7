/*
 * Shows a banner with the first delivery interval message and reloads it each time the fragment
 * resumes, then every 15 minutes while it stays resumed. Each load merges the cached interval list
 * with the remote one, so updateText can run once for each list either source emits. All
 * subscriptions share one CompositeDisposable: onPause clears it so nothing runs while paused, and
 * onDestroy disposes it. updateText hides the whole banner when there is nothing to show.
 */
package com.ib.xmlshop.fragments.banners.fragments.fixedbanners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ib.xmlshop.R;
import com.ib.xmlshop.XmlShopApplication;
import com.ib.xmlshop.data.json.IntervalList;
import com.ib.xmlshop.data.providers.SettingsProvider;
import com.ib.xmlshop.data.repositories.RemoteRepository;
import com.ib.xmlshop.fragments.banners.fragments.DisplayBaseFragment;
import com.ib.xmlshop.fragments.banners.model.TitleDisplay;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class DeliveryIntervalsFragment extends DisplayBaseFragment {

    /**
     * Taken from the application object when the fragment instance is constructed, not when its
     * view is created.
     */
    private RemoteRepository repository = XmlShopApplication.getApplication().getRemoteRepository();

    /**
     * clear() in onPause leaves this container usable for the next onResume, while dispose() in
     * onDestroy also makes it dispose anything added later.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private TextView tvDelivery;

    private View view;

    public static DeliveryIntervalsFragment newInstance(TitleDisplay mTitleDisplay) {

        DeliveryIntervalsFragment f = new DeliveryIntervalsFragment();

        Bundle args = createArguments(mTitleDisplay);

        f.setArguments(args);

        return f;
    }

    @Override
    public View createCustomView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery_banner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvDelivery = (TextView) view.findViewById(R.id.tv_delivery_interval);
        // The root is kept so updateText can hide the whole banner, not just the text; it is
        // released in onDestroyView.
        this.view = view;
        view.setBackgroundColor(SettingsProvider.getInstance().getCityButtonColor());
        tvDelivery.setTextColor(SettingsProvider.getInstance().getCityButtonTextColor());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads once right away, because the timer below emits its first tick only after the first
        // 15 minutes have passed.
        queue();
        disposable.add(Observable.interval(15, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(interval -> queue()));
    }

    private void queue() {
        disposable.add(repository.getCachedInterval()
                .mergeWith(repository.getTimeIntervals())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intervals -> updateText(intervals), error -> { }));
    }

    @Override
    public void onPause() {
        super.onPause();
        disposable.clear();
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes updateText drop any emission that arrives after the view is gone.
        tvDelivery = null;
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }

    private void updateText(IntervalList intervals) {
        if (view != null && tvDelivery != null) {
            // A null or empty list hides the banner; otherwise only element 0 is shown, so for a
            // list of three intervals only the first message appears.
            if (intervals == null || intervals.size() == 0) {
                tvDelivery.setText("");
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                tvDelivery.setText(intervals.get(0).getIntervalMessage());
            }
        }
    }

}
