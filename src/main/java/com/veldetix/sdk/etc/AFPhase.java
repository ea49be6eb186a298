package com.veldetix.sdk.etc;

import com.veldetix.sdk.util.AFLogger;

/**
 * The AFPhase class is a class that contains phase information of given object.
 *
 * @param <PhaseOwnerT>
 *      Class of phase owner.
 * @param <PhaseT>
 *      Class of each states that described by enum.
 * */
public class AFPhase<PhaseOwnerT, PhaseT extends Enum<PhaseT>>
{
    protected PhaseT phase = null;
    protected PhaseOwnerT owner = null;
    
    /**
     * Stores the owner and the starting phase; changing phase here does not call onPhaseChanged.
     */
    public AFPhase(PhaseOwnerT owner, PhaseT phase)
    {
        this.phase = phase;
        this.owner = owner;
    }
    
    /**
     * Set new phase of owner.
     * If the phase changed, call 'onPhaseChanged()'
     *
     * @param new_phase
     *      New phase what you want to set.
     */
    public void setPhase(PhaseT new_phase)
    {
        PhaseT prev = this.getPhase();
        
        // Phases are compared by reference, which is correct for enum values. Setting the same
        // phase again does nothing and fires no callback.
        if(prev != new_phase)
        {
            this.phase = new_phase;
            
            // The new phase is stored before the hook runs, so getPhase() inside an override
            // already returns the new value.
            this.onPhaseChanged(prev, new_phase);
        }
    }
    
    /**
     * Get current phase of owner.
     *
     * @return
     *      Current phase of owner.
     */
    public PhaseT getPhase()
    {
        return this.phase;
    }
    
    /**
     * Check current phase.
     *
     * @param phase
     *      Enum value of PhaseT that what you want to compare.
     * @return
     *      True if phases are matched.
     *      Otherwise, False.
     */
    public boolean isPhase(PhaseT phase)
    {
        return this.getPhase() == phase;
    }
    
    /**
     * Called when the 'setPhase()' called and current phase differs from new phase.
     *
     * @param last
     *      Previous phase.
     * @param then
     *      Next phase.
     */
    protected void onPhaseChanged(PhaseT last, PhaseT then)
    {
        AFLogger.d(this.owner, "[Phase Changed] " + last + " >> " + then + " " + this.owner);
    }
}
