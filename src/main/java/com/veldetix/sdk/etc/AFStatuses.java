package com.veldetix.sdk.etc;

import com.veldetix.sdk.util.AFLogger;

import java.util.EnumSet;

/**
 * Tracks a set of enum flags for an owner and reports each real change through onStatusChanged.
 * The given EnumSet is used directly, so changes made through this class are visible to whoever
 * holds that set.
 */
public class AFStatuses<OwnerT, StatusT extends Enum<StatusT>>
{
    private OwnerT             owner       = null;
    private EnumSet<StatusT>   statuses    = null;
    
    public AFStatuses(OwnerT owner, EnumSet<StatusT> statuses)
    {
        this.owner      = owner;
        this.statuses   = statuses;
    }
    
    /**
     * Set status as given value.
     *
     * @param status
     *      Status tag.
     * @param is_on
     *      true: on, false: off.
     * */
    public void set(StatusT status, boolean is_on) 
    {
        if(is_on)
            this.setOn(status);
        else
            this.setOff(status);
    }
    
    /**
     * Set status to on(add status).
     *
     * @param status
     *      Status tag.
     * */
    public void setOn(StatusT status)
    {
        // The callback fires only on an actual off-to-on change; adding a flag that is already on
        // does nothing.
        if(this.isOff(status))
        {
            this.statuses.add(status);
            
            this.onStatusChanged(status, true);
        }
    }
    
    /**
     * Set status to off(remove status).
     *
     * @param status
     *      Status tag.
     * */
    public void setOff(StatusT status)
    {
        // The callback fires only on an actual on-to-off change.
        if(this.isOn(status))
        {
            this.statuses.remove(status);
            
            this.onStatusChanged(status, false);
        }
    }
    
    /**
     * Return status is as given value.
     *
     * @param status
     *      Status tag.
     * @param is_on
     *      true: on, false: off.
     * @return
     *      true: status matches the given value.
     *      false: status does not match.
     * */
    public boolean is(StatusT status, boolean is_on)
    {
        boolean result;
        
        if(is_on)
            result = this.isOn(status);
        else
            result = this.isOff(status);
        
        return result;
    }
    
    /**
     * Return status tag is on.
     *
     * @param status
     *      Status tag.
     * @return
     *      true: on.
     *      false: off.
     * */
    public boolean isOn(StatusT status)
    {
        return statuses.contains(status);
    }
    
    /**
     * Return status tag is off.
     *
     * @param status
     *      Status tag.
     * @return
     *      true: off.
     *      false: on.
     * */
    public boolean isOff(StatusT status)
    {
        return this.isOn(status) != true;
    }
    
    /**
     * Called when the status has changed.
     *
     * @param status
     *      Status tag.
     * @param is_on
     *      true: on, false: off.
     * */
    protected void onStatusChanged(StatusT status, boolean is_on)
    {
        AFLogger.d(this.owner, "[Status Changed] " + status + " = " + is_on + " " + this.owner);
    }
    
    /**
     * Reset all statuses.
     * */
    public void reset()
    {
        // Clearing does not call onStatusChanged for the flags that are removed.
        this.statuses.clear();
    }
}
