package com.ib.xmlshop.rework.core.presentation;

import androidx.fragment.app.FragmentManager;

import com.ib.xmlshop.R;
import com.ib.xmlshop.rework.feature.cart.presentation.ui.fragment.CartFragment;
import com.ib.xmlshop.rework.feature.order.presentation.model.OrderInfo;
import com.ib.xmlshop.rework.feature.order.presentation.ui.fragment.OrderFragment;

/**
 * Opens the rework cart and order screens in the main activity's container. Each screen replaces
 * the current one and goes on the back stack, so back returns to the previous screen.
 */
public class FragmentRouter {

    public void routeToCart(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .replace(R.id.mainFragmentContainer, CartFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    public void routeToOrderScreen(FragmentManager fragmentManager, OrderInfo orderInfo) {
        fragmentManager.beginTransaction()
                .replace(R.id.mainFragmentContainer, OrderFragment.newInstance(orderInfo))
                .addToBackStack(null)
                .commit();
    }
}
