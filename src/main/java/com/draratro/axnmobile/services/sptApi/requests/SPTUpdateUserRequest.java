/*
 * Body of the update-user call, holding the user's profile, TV subscription and authentication
 * details. The constructor sets every field. Gson writes each field under its SerializedName, or
 * under its own name where none is given. When a send fails with a storeable status, SptAnalytics
 * keeps the serialized copy for a retry.
 */
package com.draratro.axnmobile.services.sptApi.requests;

import android.arch.persistence.room.Ignore;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class SPTUpdateUserRequest extends BaseSPTRequest {

    public String username;

    public String email;

    @SerializedName("firstname")
    public String firstName;

    @SerializedName("lastname")
    public String lastName;

    public boolean premium;

    public String gender;

    public String address;

    /**
     * An int, so it cannot be null and is written as a JSON number, not text; numberOfKids behaves
     * the same way.
     */
    @SerializedName("zip_code")
    public int zipCode;

    @SerializedName("country_code")
    public String countryCode;

    /**
     * A String, unlike dateOfAuthentication, so it is sent exactly as given instead of being
     * formatted as a Date by the Gson instance.
     */
    @SerializedName("date_of_birth")
    public String dateOfBirth;

    @SerializedName("marital_status")
    public String maritalStatus;

    @SerializedName("number_of_kids")
    public int numberOfKids;

    @SerializedName("tv_subscription_provider_name")
    public String tvSubscriptionProviderName;

    @SerializedName("tv_subscription_package_name")
    public String tvSubscriptionPackageName;

    @SerializedName("date_of_authentication")
    public Date dateOfAuthentication;

    @SerializedName("type_of_authentication")
    public String typeOfAuthentication;

    @Ignore
    public List<String> genres;

    public SPTUpdateUserRequest(String username, String email, String firstName, String lastName, boolean premium, String gender, String address, int zipCode, String countryCode, String dateOfBirth, String maritalStatus, int numberOfKids, String tvSubscriptionProviderName, String tvSubscriptionPackageName, Date dateOfAuthentication, String typeOfAuthentication, List<String> genres) {
        this.username = username;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.premium = premium;
        this.gender = gender;
        this.address = address;
        this.zipCode = zipCode;
        this.countryCode = countryCode;
        this.dateOfBirth = dateOfBirth;
        this.maritalStatus = maritalStatus;
        this.numberOfKids = numberOfKids;
        this.tvSubscriptionProviderName = tvSubscriptionProviderName;
        this.tvSubscriptionPackageName = tvSubscriptionPackageName;
        this.dateOfAuthentication = dateOfAuthentication;
        this.typeOfAuthentication = typeOfAuthentication;
        this.genres = genres;
    }
}
