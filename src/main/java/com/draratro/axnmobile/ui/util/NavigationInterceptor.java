/*
 * Contract for screens that handle back presses and report whether back is possible.
 */
package com.draratro.axnmobile.ui.util;

public interface NavigationInterceptor {
    void backPressed();
    boolean canGoBack();
}
