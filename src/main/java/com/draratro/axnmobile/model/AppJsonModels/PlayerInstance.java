/*
 * Configuration of one player instance. Gson maps the JSON keys partnerKey, drmLang, name,
 * tenantId and partnerId onto same-named fields, which have plain getters and setters.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import com.google.gson.annotations.SerializedName;

/**
 * Representation of a single player instance configuration.
 */
public class PlayerInstance {

    @SerializedName("partnerKey")
    private String partnerKey;

    @SerializedName("drmLang")
    private String drmLang;

    @SerializedName("name")
    private String name;

    /**
     * Gson leaves primitive fields at 0 when the JSON omits them, so a missing id reads as 0.
     */
    @SerializedName("tenantId")
    private int tenantId;

    @SerializedName("partnerId")
    private int partnerId;

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }
 
    public String getPartnerKey() {
        return partnerKey;
    }

    public void setDrmLang(String drmLang) {
        this.drmLang = drmLang;
    }
 
    public String getDrmLang() {
        return drmLang;
    }

    public void setName(String name) {
        this.name = name;
    }
 
    public String getName() {
        return name;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }
 
    public int getTenantId() {
        return tenantId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }
 
    public int getPartnerId() {
        return partnerId;
    }

    /**
     * Wraps every value in quotes, numbers included.
     */
    @Override
    public String toString(){
        return "PlayerInstance{partnerKey = '" + partnerKey + "',drmLang = '" + drmLang + "',name = '" + name + "',tenantId = '" + tenantId + "',partnerId = '" + partnerId + "'}";
    }
}
