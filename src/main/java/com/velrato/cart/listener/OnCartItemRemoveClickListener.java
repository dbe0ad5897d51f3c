/*
 * Callback a cart row uses to ask for removal of one item.
 */
package com.velrato.cart.listener;

public interface OnCartItemRemoveClickListener {
    void onCartItemRemoveClicked(String cartId, String itemId);
}
