/*
 * Receives favorite add and delete results with the item id, auth errors, the end of a favorites
 * reload, and network errors.
 */
package com.draratro.axnmobile.services;

import com.draratro.axnmobile.ui.util.NetworkErrorHandler;

public interface FavoriteServiceListener extends NetworkErrorHandler {
    void handleAuthError();

    void handleSuccess(FavoriteService.FavoriteAction action, String id);

    void handleFailure(FavoriteService.FavoriteAction action, String id);

    void myFavoritesStored();
}
