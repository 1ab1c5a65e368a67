package com.draratro.axnmobile.model.AppJsonModels;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.adapters.FaqAdapter;
import com.draratro.axnmobile.utils.FaqParser;

import java.util.List;

/**
 * Model class for FAQ page.
 */
public class FaqPage extends BasePage {

    private String content;

    public String getContent() {
        return content;
    }

    /**
     * Parses content again on every call. Callers that need the list more than once should keep
     * it.
     */
    public List<Data> getData() {
        return createData();
    }

    /**
     * Parses the page content into FAQ entries.
     *
     * @return parsed items
     */
    private List<Data> createData() {
        return FaqParser.parse(this.content);
    }

    @Override
    public int getIconResource() {
        // 0 means no icon has been chosen yet. The info icon becomes the default and is kept for
        // later calls.
        if (iconResource == 0) {
            iconResource = R.drawable.ic_info;
        }
        return iconResource;
    }

    @Override
    public PageType getType() {
        return PageType.FAQ;
    }

    /**
     * FAQ page is always treated as published.
     *
     * @return true
     */
    @Override
    public boolean isPublished() {
        // Ignores the base class value, whatever the JSON holds.
        return true;
    }

    /**
     * Item representation, helper class used for parsing.
     */
    public static abstract class Data {
        /**
         * Tells FaqAdapter which row layout to use for each parsed entry.
         */
        public abstract FaqAdapter.ViewType viewType();
    }

    public static class SectionHeader extends Data {

        public String title;

        public SectionHeader(String title) {
            this.title = title;
        }

        @Override
        public FaqAdapter.ViewType viewType() {
            return FaqAdapter.ViewType.SECTION_HEADER;
        }
    }

    /**
     * Accordion item representation, helper class used for parsing.
     */
    public static class Item extends Data {

        public String title;
        public String desc;

        public Item(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }

        @Override
        public FaqAdapter.ViewType viewType() {
            return FaqAdapter.ViewType.ITEM;
        }
    }
}
