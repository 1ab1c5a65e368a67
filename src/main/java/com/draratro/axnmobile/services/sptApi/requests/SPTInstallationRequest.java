/*
 * Body of the installation call: the installation id, serialized as installation_id, plus the
 * device manufacturer and model under their own field names.
 */
package com.draratro.axnmobile.services.sptApi.requests;

import com.google.gson.annotations.SerializedName;

public class SPTInstallationRequest extends BaseSPTRequest {
    @SerializedName("installation_id")
    public String installationId;

    public String manufacturer;

    public String model;

    public SPTInstallationRequest(String installationId, String manufacturer, String model) {
        this.installationId = installationId;
        this.manufacturer = manufacturer;
        this.model = model;
    }
}
