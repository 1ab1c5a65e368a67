/*
 * Callback for ContentService results; network errors also arrive through NetworkErrorHandler.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.model.GeneralContentWrapper;
import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

public interface ContentServiceListener extends NetworkErrorHandler {
    /**
     * element may be null after a failed parse.
     */
    void handleElement(GeneralContentWrapper element, ContentService.RequestType type, String target);
}
