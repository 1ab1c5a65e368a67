/*
 * Callback for handing a chosen GeneralContentWrapper to whatever displays it.
 */
package com.draratro.axnmobile.ui;

import com.draratro.axnmobile.model.GeneralContentWrapper;

public interface ItemSelectListener {
	void displayItem(GeneralContentWrapper item);
}
