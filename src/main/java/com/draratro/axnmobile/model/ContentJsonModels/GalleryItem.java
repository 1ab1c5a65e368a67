/*
 * Models a gallery item with images, program, episode, cast and a short description, and exposes
 * them through Thumbnailed and Descripted. Every field is set through its plain setter.
 */
package com.draratro.axnmobile.model.ContentJsonModels;

import java.util.List;

public class GalleryItem extends BaseItem implements Thumbnailed, Descripted {

    private Images images;
    private Program program;
    private Episode episode;
    private List<String> cast;
    private String shortDescription;

    @Override
    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public Episode getEpisode() {
        return episode;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    public List<String> getCast() {
        return cast;
    }

    public void setCast(List<String> cast) {
        this.cast = cast;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Always returns null, so code that reads descriptions through Descripted must handle a null
     * long description for gallery items.
     */
    @Override
    public String getLongDescription() {
        return null;
    }
}
