/*
 * Response type whose Gson-mapped JSON key user_id fills the int userId.
 */
package com.draratro.axnmobile.services.sptApi.responses;

import com.google.gson.annotations.SerializedName;

public class SPTUpdateUserResponse extends BaseSPTResponse{

    @SerializedName("user_id")
    protected int userId;
}
