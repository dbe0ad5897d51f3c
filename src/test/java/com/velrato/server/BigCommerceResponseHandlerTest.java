/*
 * Drives BigCommerceResponseHandler against the stub API, with signIn, await and app() from
 * StubApiTest. The tests create a cart, add lines, check totals, line prices and options, and
 * check that a refused add returns no cart and leaves the total unchanged. They also remove lines
 * one by one until the cart is gone. item() builds the one-line request each call sends.
 */
package com.velrato.server;

import android.os.Bundle;

import com.velrato.model.AddToCartLineItem;
import com.velrato.model.AddToCartProductLineItem;
import com.velrato.model.CartData;
import com.velrato.model.CartItem;
import com.velrato.model.IAddToCartLineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BigCommerceResponseHandlerTest extends StubApiTest {

    /**
     * A new handler is made per test instance; each call gets its own Handler from await.
     */
    private final BigCommerceResponseHandler store = new BigCommerceResponseHandler();

    /**
     * A variantId of -1 selects a product-only line: item(107, -1, 1) makes an
     * AddToCartProductLineItem, while item(101, 1011, 2) makes an AddToCartLineItem carrying
     * variant 1011.
     */
    private static ArrayList<IAddToCartLineItem> item(int productId, int variantId, int quantity) {
        ArrayList<IAddToCartLineItem> items = new ArrayList<>();
        if (variantId == -1) {
            AddToCartProductLineItem item = new AddToCartProductLineItem();
            item.setQuantity(quantity);
            item.setProduct_id(productId);
            items.add(item);
        } else {
            AddToCartLineItem item = new AddToCartLineItem();
            item.setQuantity(quantity);
            item.setProduct_id(productId);
            item.setVariant_id(variantId);
            items.add(item);
        }
        return items;
    }

    @Test
    public void cartIsPricedFromTheCatalogueAndChecksStock() throws Exception {
        signIn("shopper@example.com", "Shay Shopper");
        CartData created = (CartData) await(h -> store.createCart(item(101, 1011, 2), app(), h)).getSerializable("cart");
        // Two of the 89.00 line give the 178.00 total.
        assertEquals("178.00", created.getCart_amount());
        CartItem shoe = created.getLine_items().getPhysical_items().get(0);
        assertEquals("89.00", shoe.getList_price());
        assertEquals("9", shoe.getOptions().get(0).getValue());
        assertEquals("USD", created.getCurrency().getCode());

        String id = created.getId();
        CartData cart = (CartData) await(h -> store.addToCart(id, item(107, -1, 1), app(), h)).getSerializable("cart");
        // The total rises from 178.00 to 187.00, so the e-book adds 9.00 and is listed among the
        // digital items.
        assertEquals("187.00", cart.getCart_amount());
        assertEquals("Weeknight Recipes e-Book", cart.getLine_items().getDigital_items().get(0).getName());

        // Each of these three adds gets no cart back; the last one repeats the first line and
        // quantity.
        assertNull(await(h -> store.addToCart(id, item(103, -1, 1), app(), h)).getSerializable("cart"));
        assertNull(await(h -> store.addToCart(id, item(104, -1, 1), app(), h)).getSerializable("cart"));
        assertNull(await(h -> store.addToCart(id, item(101, 1011, 2), app(), h)).getSerializable("cart"));
        // The stored cart still totals 187.00, so none of the refused adds was applied.
        assertEquals("187.00", ((CartData) await(h -> store.getCart(app(), h)).getSerializable("cart")).getCart_amount());
    }

    @Test
    public void removingTheLastItemDropsTheCart() throws Exception {
        signIn("remover@example.com", "Rae Remover");
        String id = ((CartData) await(h -> store.createCart(item(102, -1, 1), app(), h)).getSerializable("cart")).getId();
        CartData cart = (CartData) await(h -> store.addToCart(id, item(105, 1052, 1), app(), h)).getSerializable("cart");
        ArrayList<CartItem> lines = cart.getLine_items().getPhysical_items();

        // Removing the first physical line returns isRemove with the remaining cart, which totals
        // 109.00.
        Bundle first = await(h -> store.removeCartItem(id, lines.get(0).getId(), app(), h));
        assertTrue(first.getBoolean("isRemove"));
        assertEquals("109.00", ((CartData) first.getSerializable("cart")).getCart_amount());

        // Removing the only remaining line still sets isRemove, but no cart comes back, and
        // getCart then finds none.
        Bundle last = await(h -> store.removeCartItem(id, lines.get(1).getId(), app(), h));
        assertTrue(last.getBoolean("isRemove"));
        assertNull(last.getSerializable("cart"));
        assertNull(await(h -> store.getCart(app(), h)).getSerializable("cart"));
    }
}
