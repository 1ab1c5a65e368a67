/*
 * Supplies a Google Play services Task of type T each time get is called.
 */
package com.draratro.axnmobile.utils;

import com.google.android.gms.tasks.Task;

public interface TaskSupplier<T extends Task> {
    T get();
  }
