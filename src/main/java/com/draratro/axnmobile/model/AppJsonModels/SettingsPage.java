/*
 * Settings page; its constructor sets its type and gives it the largest int position.
 */
package com.draratro.axnmobile.model.AppJsonModels;

public class SettingsPage extends BasePage
{
    public SettingsPage()
    {
        setType(PageType.SETTINGS);
        setPosition(Integer.MAX_VALUE);
    }
}
