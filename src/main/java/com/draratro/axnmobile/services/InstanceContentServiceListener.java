/*
 * Extends the content listener with a callback for an ID that was not found.
 */
package com.draratro.axnmobile.services;

public interface InstanceContentServiceListener extends ContentServiceListener {

    void notFound(String ID);

}
