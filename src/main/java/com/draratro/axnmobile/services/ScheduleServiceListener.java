/*
 * Callback interface through which ScheduleService delivers parsed schedule items per channel; it
 * extends the network error handler contract.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

import java.util.ArrayList;

public interface ScheduleServiceListener extends NetworkErrorHandler {

    // Called when service received the schedule data
    void scheduleServiceCallback(Long channelId, ArrayList<ScheduleItem> scheduleItems);
}
