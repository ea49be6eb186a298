/*
 * Runs a callback once every registered key has been marked ready: register adds a key as pending,
 * markReady flips it and rechecks the whole map, and reset returns every key to pending and clears
 * the fired flag.
 */
package kr.rendavex.shopping.image;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BarrierGroup {
    private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    private Runnable callback;
    private boolean fired = false;

    public BarrierGroup() {
    }

    public void register(String key) {
        states.put(key, false);
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void markReady(String key) {
        // Unregistered keys are ignored, so register must come before markReady.
        if(states.containsKey(key)) {
            states.put(key, true);
            checkAndRun();
        }
    }

    public void markPending(String key) {
        if(states.containsKey(key)) {
            states.put(key, false);
        }
    }

    /**
     * With no keys registered the loop finds nothing pending, so the callback runs.
     */
    public void checkAndRun() {
        Iterator<Map.Entry<String, Boolean>> iterator = states.entrySet().iterator();
        while(iterator.hasNext()) {
            boolean currentState = iterator.next().getValue();
            if(!currentState) {
                return;
            }
        }

        // 모든 값이 true일 경우
        if(callback != null) {
            callback.run();
            // fired is set only if a callback ran; markPending leaves it unchanged.
            fired = true;
        }
    }

    public boolean isFired() {
        return fired;
    }

    // 초기화
    public void reset() {
        Iterator<String> keys = states.keySet().iterator();
        while(keys.hasNext()) {
            states.put(keys.next(), false);
        }
        fired = false;
    }
}
