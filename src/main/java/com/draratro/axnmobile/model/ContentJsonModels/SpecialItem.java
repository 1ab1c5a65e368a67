package com.draratro.axnmobile.model.ContentJsonModels;

/**
 * A special from the content API ("type": "special"). It carries only the BaseItem fields.
 */
public class SpecialItem extends BaseItem
{
}
