package com.draratro.axnmobile.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Country implements Serializable
{
    public long id;
    public String abbr;

    /**
     * "getNameText" method should be called to get the display text
     */
    public String name;

    public String localName;

    /**
     * Returns name when localName is null or empty, otherwise localName.
     */
    public String getNameText()
    {
        if(TextUtils.isEmpty(localName))
            return name;

        return localName;
    }
}
