// Stand-in for the Voucherify redemption result (not served): the result ("SUCCESS"/"FAILURE"),
// the failure message and the redeemed voucher (null unless redeemed; the stand-in never redeems).
package io.voucherify.android.client.model;

public class VoucherRedemptionResult {

    private final String result;
    private final String failureMessage;
    private final Voucher voucher;

    public VoucherRedemptionResult(String result, String failureMessage, Voucher voucher) {
        this.result = result;
        this.failureMessage = failureMessage;
        this.voucher = voucher;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    @Override
    public String toString() {
        return "VoucherRedemptionResult{result=" + result + ", failureMessage=" + failureMessage
                + ", voucher=" + voucher + "}";
    }
}
