package com.veldetix.sdk.view;

import java.util.Hashtable;

/**
 * Maps an image size index to the view registered for it.
 */
class AFViewManager$ViewTable$ViewTableImpl extends Hashtable<Integer, AFView>
{
    final AFViewManager$ViewTable viewTable;

    AFViewManager$ViewTable$ViewTableImpl(AFViewManager$ViewTable viewTable)
    {
        this.viewTable = viewTable;
    }

    private static final long serialVersionUID = -7584199050440801737L;
}
