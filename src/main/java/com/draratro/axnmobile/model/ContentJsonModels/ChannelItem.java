package com.draratro.axnmobile.model.ContentJsonModels;

/**
 * A channel from the content API ("type": "channel"), also the channel of a ScheduledItem. It
 * carries only the BaseItem fields.
 */
public class ChannelItem extends BaseItem
{
}
