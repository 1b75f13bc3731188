// Stand-in for the Voucherify voucher (not served): the fields the caller reads of a redeemed
// voucher. The stand-in client never makes one.
package io.voucherify.android.client.model;

import java.util.Date;

public class Voucher {

    private String code;
    private String campaign;
    private Date startDate;
    private Date expirationDate;
    private boolean active;

    public String getCode() {
        return code;
    }

    public String getCampaign() {
        return campaign;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public boolean isActive() {
        return active;
    }
}
