/*
 * Page type that adds one content string to the fields and publishing rules it inherits from
 * BasePage.
 */
package com.draratro.axnmobile.model.AppJsonModels;

public class AboutPage extends BasePage {
    private String content;

    public String getContent() {
        return content;
    }
}
