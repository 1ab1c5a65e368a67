/*
 * Body of an app interaction event, naming the app item acted on, its id and title, and the
 * action. The constructor sets only these four fields. SptAnalytics.sendInteraction fills in
 * interactionTime and sessionId just before sending.
 */
package com.draratro.axnmobile.services.sptApi.requests;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/* example request
{"interaction_time" : "2011-12-31 09:19:15+03:00","session_id": "fa02a835-4547-6710-0732-4614276252a5","app_item" : "content","app_item_name_id" : "12","app_item_name_title" : "The wheel of time","app_action_name": "click"}
*/

public class SPTAppInteractionRequest extends BaseSPTRequest {

    /**
     * Left null by the constructor, so both this field and sessionId stay null on any event that
     * never passes through sendInteraction.
     */
    @SerializedName("interaction_time")
    public Date interactionTime;

    @SerializedName("session_id")
    public String sessionId;

    @SerializedName("app_item")
    public String appItem;

    @SerializedName("app_item_name_id")
    public String appItemNameId;

    @SerializedName("app_item_name_title")
    public String appItemNameTitle;

    @SerializedName("app_action_name")
    public String appActionName;

    public SPTAppInteractionRequest(String appItem, String appItemNameId, String appItemNameTitle, String appActionName) {
        this.appItem = appItem;
        this.appItemNameId = appItemNameId;
        this.appItemNameTitle = appItemNameTitle;
        this.appActionName = appActionName;
    }
}
