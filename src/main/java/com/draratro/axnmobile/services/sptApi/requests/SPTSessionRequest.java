/*
 * Body of the session call: session id, installation id and start time. SptAnalytics.sendSession
 * fills it from a Session and the stored installation id, and stored copies are rebuilt from JSON.
 */
package com.draratro.axnmobile.services.sptApi.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SPTSessionRequest extends BaseSPTRequest {

    @SerializedName("session_id")
    public String sessionId;


    @SerializedName("installation_id")
    public String installationId;

    @SerializedName("session_start")
    public Date sessionStart;

    public SPTSessionRequest(String sessionId, String installationId, Date sessionStart) {
        this.sessionId = sessionId;
        this.installationId = installationId;
        this.sessionStart = sessionStart;
    }
}
