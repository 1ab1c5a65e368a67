/*
 * Outcome callbacks for an instance load: loaded, failed, or none found, plus inherited network
 * errors.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.model.AppJsonModels.Instance;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

public interface InstanceServiceListener extends NetworkErrorHandler {
    void handleInstance(Instance instance);
    void handleInstanceError();
    void noInstanceFound();
}
