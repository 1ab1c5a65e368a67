/*
 * Callback that receives a single chosen item of type T.
 */
package com.draratro.axnmobile.adapters;

public interface SelectedListener<T> {

    void itemSelected(T item);

}
