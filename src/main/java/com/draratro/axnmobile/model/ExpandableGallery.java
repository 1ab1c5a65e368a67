/*
 * Flattens the images of several gallery items into one continuous index space shared by
 * ViewPagers. positionTresholds keeps a running total per item, so entry i is the exclusive end
 * index of item i's images. The lookup methods scan for the first total greater than a position to
 * find the owning item and the offset inside it. addItem extends both lists and tells each
 * registered pager's adapter to refresh. referenceNumber is a plain counter that starts at 1 and
 * that callers raise and lower.
 */
package com.draratro.axnmobile.model;

import android.support.v4.view.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.draratro.axnmobile.model.ContentJsonModels.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Class for multiple items with image galleries (list of lists and lists of images)
 */
public class ExpandableGallery implements Serializable
{
    private List<GeneralContentWrapper> items;
    /**
     * Same length and order as items; for items with 3 and 4 images it holds [3, 7].
     */
    private List<Integer> positionTresholds;
    private Set<ViewPager> pagers;
    private int referenceNumber = 1;

    public ExpandableGallery()
    {
        this.items = new ArrayList<>();
        this.positionTresholds = new ArrayList<>();
        this.pagers = new HashSet<>();
    }

    public void addPager(ViewPager pager)
    {
        this.pagers.add(pager);
    }

    public void addItem(GeneralContentWrapper item)
    {
        Timber.d("addItem: "+item+" "+item.getGalleryItems().size());
        // Duplicates by equals (matching ids) are skipped, which keeps items and
        // positionTresholds the same length.
        if(!items.contains(item))
        {
            this.items.add(item);

            int currentSizeOfGallery = 0;
            if(!this.positionTresholds.isEmpty())
                currentSizeOfGallery = this.positionTresholds.get(this.positionTresholds.size() - 1);

            // The new total is the previous total plus this item's image count. An item with no
            // images repeats the previous total, so it owns no position.
            this.positionTresholds.add(currentSizeOfGallery + item.getGalleryItems().size());

            // notify all registered pagers
            if(pagers != null)
            {
                for(ViewPager pager : pagers)
                {
                    pager.getAdapter().notifyDataSetChanged();
                }
            }
        }

        Timber.d("current size: "+positionTresholds.get(positionTresholds.size() - 1));
    }

    /**
     * Get the 1-based index of the image at the given position within its parent GeneralContentWrapper item,
     * or -1 if the position is out of range
     */
    public int getRelativePosition(int position)
    {
        int start = 0;
        // Example with [3, 7]: position 5 stops at i = 1, start becomes 3, and the result is 5 - 3
        // + 1 = 3, the third image of the second item. Positions of 7 or more return -1.
        for(int i=0;i<positionTresholds.size();i++)
        {
            if(positionTresholds.get(i) > position)
            {
                if(i > 0)
                    start = positionTresholds.get(i - 1);

                return position - start + 1;
            }
        }

        return -1;
    }

    public GeneralContentWrapper getItemForPosition(int position)
    {
        Timber.d("getItemForPosition: "+position);
        // With [3, 7], position 2 maps to the first item and position 3 to the second. Positions
        // of size() or more return null.
        for(int i=0;i<positionTresholds.size();i++)
        {
            Timber.d("getItemforPosition, treshold: "+positionTresholds.get(i));
            if(positionTresholds.get(i) > position)
            {
                try
                {
                    return items.get(i);
                }
                catch(IndexOutOfBoundsException e)
                {
                    Timber.e(e, toString());
                    if(Crashlytics.getInstance() != null)
                    {
                        Crashlytics.getInstance().core.setString("getItemForPosition", String.valueOf(items));
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
            }
        }

        return null;
    }

    public int getFirstImagePositionForItem(GeneralContentWrapper item)
    {
        Timber.d("getFirstImagePositionForItem "+item);
        for(int i=0;i<items.size();i++)
        {
            if(items.get(i).equals(item))
            {
                // An item's first position is the total of the items before it, for example 3 for
                // the second item with [3, 7].
                return i != 0 ? positionTresholds.get(i - 1) : 0;
            }
        }

        return -1;
    }

    public BaseItem.Image getImageForPosition(int position)
    {
        Timber.d("getImageForPosition: "+position);
        for (int i = 0; i < positionTresholds.size(); i++)
        {
            if (positionTresholds.get(i) > position)
            {
                int previousGalleryItemStartPosition = 0;

                if (i > 0)
                {
                    previousGalleryItemStartPosition = positionTresholds.get(i - 1);
                }

                try
                {
                    // The offset inside the item is the position minus the item's start; with [3,
                    // 7], position 5 gives index 2 in the second item's gallery.
                    return items.get(i).getGalleryItems().get(position - previousGalleryItemStartPosition);
                }
                catch(IndexOutOfBoundsException e)
                {
                    Timber.e(e, this.toString());
                    if(Crashlytics.getInstance() != null)
                    {
                        Crashlytics.getInstance().core.setString("getImageForPosition", String.valueOf(items));
                        Crashlytics.getInstance().core.logException(e);
                    }
                }
            }
        }

        return null;
    }

    public int size()
    {
        // Total image count across all items, read from the last running total.
        return positionTresholds.isEmpty() ? 0 : positionTresholds.get(positionTresholds.size() - 1);
    }

    public int getReferenceNumber()
    {
        return referenceNumber;
    }

    public void incrementReferenceNumber()
    {
        this.referenceNumber++;
    }

    public void decrementReferenceNumber()
    {
        this.referenceNumber--;
    }
}
