package com.draratro.axnmobile.model.AppJsonModels;

/**
 * Data object representing a navigation separator.
 */
public class NavigationSeparator extends BasePage {}
