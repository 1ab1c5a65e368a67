/*
 * Body of the add-new-user call, carrying the account details, registration date and installation
 * id; several fields go out under lowercase or snake_case JSON names. SptAnalytics sends it
 * directly, and a storeable failure is kept as JSON and later rebuilt from it.
 */
package com.draratro.axnmobile.services.sptApi.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SPTAddNewUserRequest extends BaseSPTRequest {

    public String username;

    public String email;

    @SerializedName("date_of_registration")
    public Date dateOfRegistration;

    @SerializedName("firstname")
    public String firstName;

    @SerializedName("lastname")
    public String lastName;

    @SerializedName("installation_id")
    public String installationId;


    public SPTAddNewUserRequest(String username, String email, Date dateOfRegistration, String firstName, String lastName, String installationId) {
        this.username = username;
        this.email = email;
        this.dateOfRegistration = dateOfRegistration;
        this.firstName = firstName;
        this.lastName = lastName;
        this.installationId = installationId;
    }
}
