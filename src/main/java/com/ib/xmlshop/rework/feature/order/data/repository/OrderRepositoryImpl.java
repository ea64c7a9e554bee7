/*
 * Data-layer OrderRepository for repeating an order into the cart; as shown, repeat returns null
 * for any order id and throws nothing.
 */
package com.ib.xmlshop.rework.feature.order.data.repository;

import com.ib.xmlshop.rework.core.domain.exception.DomainException;
import com.ib.xmlshop.rework.feature.offerlist.domain.model.CartOperationResult;
import com.ib.xmlshop.rework.feature.order.domain.repository.OrderRepository;

public class OrderRepositoryImpl implements OrderRepository {

    @Override
    public CartOperationResult repeat(String orderId) throws DomainException {
        return null;
    }
}
