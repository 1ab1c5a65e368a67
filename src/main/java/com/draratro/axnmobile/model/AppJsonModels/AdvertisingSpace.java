package com.draratro.axnmobile.model.AppJsonModels;

import java.util.ArrayList;

public interface AdvertisingSpace {
    /**
	 * @return the list of the different 'slides' of this panel
	 */
    ArrayList<AdContent> getAdContents();

    /**
     * @return the list of the different published 'slides' of this panel
     */
    ArrayList<AdContent> getPublicAdContents();
}
