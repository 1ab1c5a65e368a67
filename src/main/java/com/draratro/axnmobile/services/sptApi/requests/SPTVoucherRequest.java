/*
 * Body of the voucher call: the voucher id, the username, an activation date and a validity
 * period, with the id and dates named in snake_case.
 */
package com.draratro.axnmobile.services.sptApi.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SPTVoucherRequest extends BaseSPTRequest {

    @SerializedName("voucher_id")
    public String voucherId;

    public String username;

    @SerializedName("activation_date")
    public Date activationDate;

    /**
     * Typed as a Date, so the validity period goes out as a point in time formatted by the Gson
     * instance, like activationDate.
     */
    @SerializedName("validity_period")
    public Date validityPeriod;

    public SPTVoucherRequest(String voucherId, String username, Date activationDate, Date validityPeriod) {
        this.voucherId = voucherId;
        this.username = username;
        this.activationDate = activationDate;
        this.validityPeriod = validityPeriod;
    }
}
