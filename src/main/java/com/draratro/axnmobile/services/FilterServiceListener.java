/*
 * Callback that receives a parsed set of genre filters; network failures arrive through the
 * inherited error handler.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.model.AppJsonModels.BaseFilter;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

import java.util.Set;

public interface FilterServiceListener extends NetworkErrorHandler {

    public void handleGenres(Set<BaseFilter> items);

}
