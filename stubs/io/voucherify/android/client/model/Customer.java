// Stand-in for the Voucherify customer (not served): the caller sends an empty one.
package io.voucherify.android.client.model;

public class Customer {

    private Customer() {
    }

    public static class Builder {

        public Customer build() {
            return new Customer();
        }
    }
}
