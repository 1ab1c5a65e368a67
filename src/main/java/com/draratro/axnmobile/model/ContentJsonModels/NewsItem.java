package com.draratro.axnmobile.model.ContentJsonModels;

/**
 * A news article. The body is HTML, shown in a WebView on the detail page; the short description
 * is the teaser shown in lists.
 */
public class NewsItem extends BaseItem implements Thumbnailed, Descripted
{
    private Images images;
    private String shortDescription;
    private String body;

    @Override
    public Images getImages()
    {
        return images;
    }

    @Override
    public String getShortDescription()
    {
        return shortDescription;
    }

    /**
     * Always null: the article text is the body.
     */
    @Override
    public String getLongDescription()
    {
        return null;
    }

    public String getBody()
    {
        return body;
    }
}
