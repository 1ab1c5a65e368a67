/*
 * Callback receiving the Volley NetworkResponse of a failed network request.
 */
package com.draratro.axnmobile.ui.util;

import com.android.volley.NetworkResponse;

public interface NetworkErrorHandler {
    void onNetworkError(NetworkResponse error);
}
