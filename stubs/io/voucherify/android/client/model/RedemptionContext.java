// Stand-in for the Voucherify redemption context (not served): customer, order and metadata sent
// with a redemption.
package io.voucherify.android.client.model;

import java.util.Map;

public class RedemptionContext {

    private final Customer customer;
    private final Order order;
    private final Map<String, String> metadata;

    public RedemptionContext(Customer customer, Order order, Map<String, String> metadata) {
        this.customer = customer;
        this.order = order;
        this.metadata = metadata;
    }
}
