package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;

import java.io.Serializable;

/**
 * Colors are Android color ints. Only the background image takes a Context, so it may vary with
 * device or resources.
 */
public interface BasicDesign extends Serializable {

    /**
     * @return the color used for differentiation elements
     */
    int getMainColor();

    /**
     * @return the color used for differentiation elements
     */
    int getSecondaryColor();

    /**
     * @return the headerimage
     */
    Image getHeaderImage();

    /**
     * @return the backgroundimage
     */
    Image getBackgroundImage(Context context);

    /**
     * @return the main text color
     */
    int getTxtColor();


    /**
     * Get the default background color of title tiles
     * @return int (Color)
     */
    int getPrimaryTileBackgroundColor();

    /**
     * Get the background color of title tiles based on the selected state of the tile
     * @return int (Color)
     */
    int getSecondaryTileBackgroundColor();





}
