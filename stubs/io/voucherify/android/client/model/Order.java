// Stand-in for the Voucherify order (not served): an amount and its items.
package io.voucherify.android.client.model;

import java.util.List;

public class Order {

    private final Integer amount;
    private final List<OrderItem> items;

    public Order(Integer amount, List<OrderItem> items) {
        this.amount = amount;
        this.items = items;
    }
}
