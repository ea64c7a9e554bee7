package com.ib.xmlshop.data.model;

/**
 * Reply to the order POST. message carries the order number given by the server.
 */
public class OrderRes {
    public String message;
}
