/*
 * Response type whose JSON key installation_id is read into the string installationId.
 */
package com.draratro.axnmobile.services.sptApi.responses;

import com.google.gson.annotations.SerializedName;

public class SPTInstallationResponse extends BaseSPTResponse{

    @SerializedName("installation_id")
    protected String installationId;
}
