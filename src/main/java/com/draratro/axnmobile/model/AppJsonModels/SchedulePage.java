/*
 * Schedule page model that turns its stored color strings into Android color ints on every call.
 * It picks a tablet or phone background image for the given Context and returns its channel list
 * as stored.
 */
package com.draratro.axnmobile.model.AppJsonModels;

import android.content.Context;
import android.graphics.Color;

import com.draratro.axnmobile.utils.Utilities;

import java.util.ArrayList;

public class SchedulePage extends BasePage implements BasicDesign
{
    private String mainColor;
    private String secondaryColor;
    private String primaryTileBackgroundColor;
    private String secondaryTileBackgroundColor;
    private String txtColor;
    private Image backgroundTabletImage;
    private Image headerImage;
    private Image backgroundImage;
    private ArrayList<Channel> channels;

    /**
     * Color.parseColor throws IllegalArgumentException for a string it does not recognise, such as
     * a hex value without the leading '#'; the other four color getters behave the same.
     */
    @Override
    public int getMainColor()
    {
        return Color.parseColor(mainColor);
    }

    @Override
    public int getSecondaryColor()
    {
        return Color.parseColor(secondaryColor);
    }

    @Override
    public int getPrimaryTileBackgroundColor()
    {
        return Color.parseColor(primaryTileBackgroundColor);
    }

    @Override
    public int getSecondaryTileBackgroundColor()
    {
        return Color.parseColor(secondaryTileBackgroundColor);
    }

    @Override
    public int getTxtColor()
    {
        return Color.parseColor(txtColor);
    }

    /**
     * There is no fallback: on a tablet the tablet image is returned even when it is null.
     */
    @Override
    public Image getBackgroundImage(Context context)
    {
        if (Utilities.isTablet(context))
        {
            return backgroundTabletImage;
        }
        return backgroundImage;
    }

    @Override
    public Image getHeaderImage()
    {
        return headerImage;
    }

    public ArrayList<Channel> getChannels()
    {
        return channels;
    }
}
