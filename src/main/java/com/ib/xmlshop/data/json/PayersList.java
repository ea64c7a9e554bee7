/*
 * Wrapper whose personType list holds UserTypeOfPayer entries, null until assigned.
 */
package com.ib.xmlshop.data.json;

import com.ib.xmlshop.data.model.UserTypeOfPayer;

import java.util.List;

public class PayersList{

    public List<UserTypeOfPayer> personType;

}
