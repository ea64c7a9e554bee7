package com.ib.xmlshop;

import android.content.Intent;

import com.ib.xmlshop.activities.SplashActivity;
import com.ib.xmlshop.data.model.Payment;
import com.ib.xmlshop.data.repositories.PaymentRepository;
import com.ib.xmlshop.rework.core.di.DI;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ib.xmlshop.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app starts as Android starts it: the Application, its DI graph and database, then the launcher. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationBuildsDiAndDatabaseAndLauncherStarts() {
        XmlShopApplication app = XmlShopApplication.getApplication();
        assertNotNull(app.getAppComponent());
        assertNotNull(DI.getNetworkDependency().getRemoteRepository());
        assertTrue(FlowManager.getDatabase(XmlShopDatabase.NAME).getWritableDatabase().isOpen());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).create();
        assertNotNull(splash.get());
    }

    @Test
    public void paymentRepositoryReadsAndTruncatesRealRows() {
        Payment payment = new Payment();
        payment.insert();
        payment.insert();
        List<Payment> stored = PaymentRepository.getAllPaymentVariants();
        assertEquals(2, stored.size());
        PaymentRepository.truncatePayments();
        assertTrue(PaymentRepository.getAllPaymentVariants().isEmpty());
    }
}
