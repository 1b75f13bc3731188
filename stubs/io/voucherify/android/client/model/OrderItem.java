// Stand-in for the Voucherify order item (not served): a product, a SKU and a quantity.
package io.voucherify.android.client.model;

public class OrderItem {

    private final String productId;
    private final String skuId;
    private final Integer quantity;

    public OrderItem(String productId, String skuId, Integer quantity) {
        this.productId = productId;
        this.skuId = skuId;
        this.quantity = quantity;
    }
}
