package com.veldetix.sdk.view;

import android.app.Activity;

import com.veldetix.sdk.request.AFImpressionRequest;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Views are kept per activity, keyed by the activity's hash code, so lookups see only views
 * registered while the current activity was active.
 */
class AFViewManager$ViewTable
{
    final AFViewManager viewManager;
    private AFViewManager$ViewTable$ActivityTable activityTable;

    AFViewManager$ViewTable(AFViewManager viewManager)
    {
        this.viewManager = viewManager;
        activityTable = new AFViewManager$ViewTable$ActivityTable(this);
    }

    public synchronized AFView findByImageSizeIndex(int imageSizeTypeIndex)
    {
        // With no current activity there is nothing to look up, so null is returned.
        Activity activity = AFActivityManager.getInstance().getActivity();
        if(activity == null)
            return null;
        AFViewManager$ViewTable$ViewTableImpl table = activityTable.get(Integer.valueOf(activity.hashCode()));
        return table != null ? table.get(imageSizeTypeIndex) : null;
    }

    /**
     * Linear search over the current activity's views; the first whose request has this event
     * index is returned.
     */
    public synchronized AFView findByEventIndex(int eventIndex)
    {
        Activity activity = AFActivityManager.getInstance().getActivity();
        if(activity == null)
            return null;
        AFViewManager$ViewTable$ViewTableImpl table = activityTable.get(Integer.valueOf(activity.hashCode()));
        if(table == null)
            return null;
        Collection<AFView> views = table.values();
        AFView result;
        for(Iterator<AFView> iterator = views.iterator(); iterator.hasNext();)
        {
            result = iterator.next();
            AFImpressionRequest request = result.getImpressionRequest();
            // Views with no impression request yet are skipped.
            if(request != null && eventIndex == request.getEventIndex())
                return result;
        }

        return null;
    }

    /**
     * Registration is dropped, returning null, when no activity is current; a new per-activity
     * table is created on first use.
     */
    public synchronized AFView put(Integer key, AFView value)
    {
        Activity activity = AFActivityManager.getInstance().getActivity();
        if(activity == null)
            return null;
        AFViewManager$ViewTable$ViewTableImpl table = activityTable.get(Integer.valueOf(activity.hashCode()));
        if(table == null)
        {
            table = new AFViewManager$ViewTable$ViewTableImpl(this);
            activityTable.put(Integer.valueOf(activity.hashCode()), table);
        }
        // A later registration under the same size index replaces the earlier view and returns it.
        return table.put(key, value);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // One line per view, written as activity hash, size index and view, separated by "::".
        builder.append(super.toString() + "\n");
        Set activityEntries = activityTable.entrySet();
        Iterator activityEntryIterator;
        Map.Entry ActivityEntery;
        for(activityEntryIterator = activityEntries.iterator(); activityEntryIterator.hasNext();)
        {
            ActivityEntery = (Map.Entry)activityEntryIterator.next();
            Set Entries = ((AFViewManager$ViewTable$ViewTableImpl)ActivityEntery.getValue()).entrySet();
            Iterator entryIterator = Entries.iterator();
            while(entryIterator.hasNext()) 
            {
                java.util.Map.Entry Entery = (java.util.Map.Entry)entryIterator.next();
                builder.append(ActivityEntery.getKey() + "::" + Entery.getKey() + "::" + Entery.getValue() + "\n");
            }
        }

        return builder.toString();
    }
}
