/*
 * Runs the analytics upload on the IntentService worker thread, where each incoming intent makes a
 * fresh AnaliticManager send its events.
 */
package com.ib.xmlshop.services;

import android.app.IntentService;
import android.content.Intent;

import com.ib.xmlshop.analitics.AnaliticManager;

public class SendAnalyticsService extends IntentService {

    public SendAnalyticsService() {
        super("SendAnalyticsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new AnaliticManager().sendEvents();
    }
}
