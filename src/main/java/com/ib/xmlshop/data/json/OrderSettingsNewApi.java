/*
 * Groups order custom fields and payment methods, both already converted to CustomField and
 * Payment.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.Payment;

import java.util.ArrayList;

public class OrderSettingsNewApi {


	public ArrayList<CustomField> customFieldArrayList;
	public ArrayList<Payment> paymentArrayList;

}
