/*
 * Builds one entry in the menu list: either a page entry that wraps a BasePage, or a separator.
 * Each type exposes a numeric id, 0 for page and 1 for separator.
 */
package com.draratro.axnmobile.model;

import com.draratro.axnmobile.model.AppJsonModels.BasePage;

public class MenuListElement {
    public enum MenuListElementType {
        PAGE {
            @Override
            public int getId() {
                return 0;
            }
        },
        SEPARATOR {
            @Override
            public int getId() {
                return 1;
            }
        };

        /**
         * Stable numeric ids per element type, usable for example as view type keys.
         */
        public abstract int getId();
    }

    private BasePage page;
    private MenuListElementType type;

    /**
     * Refuses PAGE here because a page entry must carry a page. Passing PAGE throws
     * IllegalStateException.
     */
    public MenuListElement(MenuListElementType type) {
        if (type == MenuListElementType.PAGE) {
            throw new IllegalStateException("Page type have to have a page");
        }
        this.type = type;
    }

    /**
     * Does not check its arguments, so a PAGE type with a null page, or a SEPARATOR with a page,
     * is accepted.
     */
    public MenuListElement(MenuListElementType type, BasePage page) {
        this.type = type;
        this.page = page;
    }

    public BasePage getPage() {
        return page;
    }

    public MenuListElementType getType() {
        return type;
    }
}
