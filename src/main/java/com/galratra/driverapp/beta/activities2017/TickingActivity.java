/*
 * Gives subclasses a per-activity clock. A looping task calls onTick with the milliseconds since
 * onCreate while the activity is active, and calls onPausedTick while it is paused. The ticker is
 * created on the first activation, then only switched active or inactive by onResume and onPause,
 * and it is cancelled on finish or destroy. getSeconds reports the last tick in whole seconds.
 */
package com.galratra.driverapp.beta.activities2017;

import android.os.Bundle;

import com.galratra.driverapp.beta.LoopingPauseAndRun;
import com.galratra.driverapp.beta.activities.AnyActivity;

public abstract class TickingActivity extends AnyActivity {

    /**
     * Holds the last value passed to onTick, and is -1 before the first tick.
     */
    private long currentMillis = -1;

    private TickerObject oTicker;

    /**
     * Set once in onCreate, so the elapsed time keeps counting through pauses.
     */
    private long currentCountStart = -1;

    protected abstract String getDebugTag();

    protected abstract void onTick(long _millis);

    private void onPreTick(long _millis){
        currentMillis = _millis;
        onTick(_millis);
    }

    protected void onPausedTick(){
        // override to use
    }

    private class TickerObject extends LoopingPauseAndRun {

        private boolean oActive;
        private String oOwner;

        public void setActive(){
            oActive = true;
        }

        public void setInactive(){
            oActive = false;
        }

        public TickerObject(String _owner) {
            super(1000);
            oOwner = _owner;
            setActive();
        }

        /**
         * While active, reports the time since onCreate, for example 2500 ms after start; while
         * inactive, only onPausedTick runs.
         */
        public void uiWork() {

            if (oActive) {
                long millis = System.currentTimeMillis() - currentCountStart;
                onPreTick(millis);
            } else {
                onPausedTick();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        setTickerStatePaused();
    }

    /**
     * Creates and starts the ticker once; later calls only reactivate it, so onCreate and the
     * onResume that follows don't start two loops.
     */
    private void setTickerStateActive(){
        if (oTicker == null) {
            oTicker = new TickerObject(getDebugTag());
            oTicker.Start();
        } else {
            oTicker.setActive();
        }
    }

    private void setTickerStatePaused(){
        if(oTicker != null){
            oTicker.setInactive();
        }
    }

    private void cleanUp(){
        if(oTicker != null){
            oTicker.Cancel();
        }
    }

    protected void onDestroying() {
        cleanUp();
    }

    @Override
    public void finish() {
        cleanUp();
        super.finish();
    }

    @Override
    public void onCreate (Bundle _savedState){
        super.onCreate(_savedState);
        // Counting starts before the ticker so that no tick measures from the initial -1.
        startCounting();
        setTickerStateActive();
    }

    // onPause() then onResume() will call this method;
    @Override
    protected void onResume() {
        super.onResume();
        setTickerStateActive();
        setBackground();
    }

    protected void forceActivateTicker(){
        setTickerStateActive();
    }

    private void startCounting(){
        currentCountStart = System.currentTimeMillis();
    }

    protected int getSeconds(long _timeEllapsed){
        // Integer division already truncates, so 2500 gives 2, and -1 before the first tick gives
        // 0.
        return (int) Math.floor(_timeEllapsed / 1000);
    }

    public int getSeconds(){
        return getSeconds(currentMillis);
    }
}
