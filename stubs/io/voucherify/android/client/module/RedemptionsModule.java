// Stand-in for the Voucherify client's redemptions (not served). It always refuses: redeem answers
// a FAILURE result with no voucher and the message that the voucher is not valid, which the caller
// treats as a wrong code. It never answers a redeemed voucher.
package io.voucherify.android.client.module;

import io.voucherify.android.client.model.RedemptionContext;
import io.voucherify.android.client.model.VoucherRedemptionResult;

import java.io.IOException;

public class RedemptionsModule {

    public VoucherRedemptionResult redeem(String code, RedemptionContext context) throws IOException {
        // Ignores context and never throws, unlike the real network call.
        return new VoucherRedemptionResult("FAILURE", "voucher " + code + " is not valid", null);
    }
}
