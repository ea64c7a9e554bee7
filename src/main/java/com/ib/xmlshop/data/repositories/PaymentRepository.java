/*
 * Clears and lists the stored payment variants through plain DBFlow delete and select calls.
 */
package com.ib.xmlshop.data.repositories;

import com.ib.xmlshop.data.model.Payment;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

public class PaymentRepository {
    public static void truncatePayments() {
        Delete.table(Payment.class);
    }

    public static List<Payment> getAllPaymentVariants() {
        return new Select().from(Payment.class).queryList();
    }
}
