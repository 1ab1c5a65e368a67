/*
 * Response type whose JSON key voucher_id is read by Gson into the string voucherId.
 */
package com.draratro.axnmobile.services.sptApi.responses;

import com.google.gson.annotations.SerializedName;

public class SPTVoucherResponse extends BaseSPTResponse {

    @SerializedName("voucher_id")
    protected String voucherId;

}
