/*
 * Declares read access to an item's short and long description text.
 */
package com.draratro.axnmobile.model.ContentJsonModels;

public interface Descripted {
    String getShortDescription();

    String getLongDescription();
}
