/*
 * Separator menu entry that carries a title, always typed SEPARATOR with no page.
 */
package com.draratro.axnmobile.model;

public class MenuListSeparator extends MenuListElement {

    private String title;

    public MenuListSeparator(String title) {
        super(MenuListElementType.SEPARATOR);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
