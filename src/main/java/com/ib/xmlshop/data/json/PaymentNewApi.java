/*
 * Raw payment method from the new API, converted to a Payment with id, name and description; SORT
 * and CHECKED are not carried over.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.Payment;

public class PaymentNewApi {
    
	private String id = "";
	private String NAME = "";
	private String ONLINE = "";
	private String SORT = "";
	private String DESCRIPTION = "";
	private String CHECKED = "";

	public Payment convertToPayment(){
		Payment payment = new Payment();
		payment.setId(id);
		payment.setPaymentName(NAME);

		payment.setDescription(DESCRIPTION);
		// Only exactly "Y" marks the payment as online, passed on as the string "checked";
		// anything else, such as "y", gives an empty string.
		if (ONLINE.equals("Y")){
			payment.setPaymentOnline("checked");
		}else {
			payment.setPaymentOnline("");
		}
		return payment;
	}

}
