/*
 * Base class for SPT responses, holding the success flag that isSuccess returns.
 */
package com.draratro.axnmobile.services.sptApi.responses;

public class BaseSPTResponse {
    protected boolean success;

    public boolean isSuccess() {
        return success;
    }
}
