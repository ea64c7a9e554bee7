/*
 * Wrapper whose payment list holds raw PaymentNewApi entries before convertToPayment.
 */
package com.ib.xmlshop.data.json;

import java.util.ArrayList;

public class PaymentListNewApi {

	public ArrayList<PaymentNewApi> payment;
}
