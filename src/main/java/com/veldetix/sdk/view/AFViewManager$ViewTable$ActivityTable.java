package com.veldetix.sdk.view;

import java.util.Hashtable;

/**
 * Maps an activity hash code to that activity's view table.
 */
class AFViewManager$ViewTable$ActivityTable extends Hashtable<Integer, AFViewManager$ViewTable$ViewTableImpl>
{
    final AFViewManager$ViewTable viewTable;

    AFViewManager$ViewTable$ActivityTable(AFViewManager$ViewTable viewTable)
    {
        this.viewTable = viewTable;
    }

    private static final long serialVersionUID = 6370771359989753057L;
}
