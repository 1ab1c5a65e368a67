/*
 * Show model with an extra constructor that builds a partial copy from the app-side TVShowItem of
 * the same simple name. That constructor fills only the id, uri, title, a primary image and the
 * short description. The other fields hold genre, language, descriptions, watch message, poster,
 * subnav and EPG data through plain accessors.
 */
package com.draratro.axnmobile.model.ContentJsonModels;

import java.net.URL;
import java.util.List;

public class TVShowItem extends BaseItem implements Descripted, Thumbnailed
{
    /**
     * The URI must be non-null, because split is called on it directly. The id becomes the last
     * path segment, so "shows/drama/77" gives "77", and trailing slashes are dropped by
     * String.split.
     */
    public TVShowItem(com.draratro.axnmobile.model.AppJsonModels.TVShowItem showItem)
    {
        String[] result = showItem.getUri().split("/");
        // id, uri, title and partiallyLoaded are inherited from BaseItem, not declared in this
        // class.
        this.id = result[result.length - 1];
        this.uri = showItem.getUri();
        this.title = showItem.getTitle();
        // Only a primary image is created, and no gallery is set here. The thumbnail URL is copied
        // unchecked, so it may be null or empty.
        this.images = new Images();
        this.images.setPrimary(new Image());
        this.images.getPrimary().setUri(showItem.getThumbnailURL());
        this.shortDescription = showItem.getDescription();
        // Flags the object as built from the shorter app model. Genre, the long description,
        // poster, language and the EPG are left at null or 0.
        this.partiallyLoaded = true;
    }

    /**
     * Has a getter but no setter in this class.
     */
    private List<String> genre;
    private Images images;

    private String language;
    private String shortDescription;
    private String longDescription;
    private String watchMessage;
    private URL poster;
    private int primarySeason;
    private int subnav;
    private Epg epg;

    public List<String> getGenre()
    {
        return genre;
    }

    public Images getImages()
    {
        return images;
    }

    public void setImages(Images images)
    {
        this.images = images;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getShortDescription()
    {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription)
    {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription()
    {
        return longDescription;
    }

    public void setLongDescription(String longDescription)
    {
        this.longDescription = longDescription;
    }

    public String getWatchMessage()
    {
        return watchMessage;
    }

    public void setWatchMessage(String watchMessage)
    {
        this.watchMessage = watchMessage;
    }

    public URL getPoster()
    {
        return poster;
    }

    public void setPoster(URL poster)
    {
        this.poster = poster;
    }

    public int getSubnav()
    {
        return subnav;
    }

    public void setSubnav(int subnav)
    {
        this.subnav = subnav;
    }


    public Epg getEpg()
    {
        return epg;
    }

    public void setEpg(Epg epg)
    {
        this.epg = epg;
    }

}
