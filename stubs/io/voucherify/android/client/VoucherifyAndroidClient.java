// Stand-in for the Voucherify Android client (not served). The voucher server cannot be reached
// and is not rebuilt: every redemption is refused (see RedemptionsModule).
package io.voucherify.android.client;

import io.voucherify.android.client.module.RedemptionsModule;

import okhttp3.logging.HttpLoggingInterceptor;

public class VoucherifyAndroidClient {

    private final RedemptionsModule redemptions = new RedemptionsModule();

    private VoucherifyAndroidClient() {
    }

    public RedemptionsModule redemptions() {
        return redemptions;
    }

    /**
     * The credentials and the log level are taken and not used: nothing is sent anywhere.
     */
    public static class Builder {

        public Builder(String clientApplicationId, String clientSecretKey) {
        }

        public Builder setLogLevel(HttpLoggingInterceptor.Level logLevel) {
            return this;
        }

        public VoucherifyAndroidClient build() {
            return new VoucherifyAndroidClient();
        }
    }
}
