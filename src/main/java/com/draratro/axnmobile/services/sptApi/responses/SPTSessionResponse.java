/*
 * Response type whose JSON key session_id is read by Gson into the string sessionId.
 */
package com.draratro.axnmobile.services.sptApi.responses;

import com.google.gson.annotations.SerializedName;

public class SPTSessionResponse extends BaseSPTResponse {

    @SerializedName("session_id")
   protected String sessionId;
}
