package com.draratro.axnmobile.model.AppJsonModels;

/**
 * A day heading in a schedule list: the translated "today" or "tomorrow", or a day name with the
 * date. It has no schedule data of its own, so adapters check for it with instanceof before
 * reading an item.
 */
public class ScheduleSeparator extends ScheduleItem {

    private final String label;

    public ScheduleSeparator(String label) {
        this.label = label;
    }

    /**
     * A heading is never on air; ScheduleAdapter asks every row when it looks for the current
     * programme.
     */
    @Override
    public boolean isNowPlaying() {
        return false;
    }
}
