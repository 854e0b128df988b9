package com.weldeLio.itsStudyTime;

public abstract class Stopwatch extends Thread {

    int tickFreq;

    public Stopwatch(int tick) { //tick in ms
        this.tickFreq = tick;
    }

    abstract void onTick(); //called once at the start of run, before sleeping tickFreq milliseconds

    @Override
    public void run() {
        onTick();
        try {
            // A negative tickFreq makes sleep throw IllegalArgumentException, which is not caught.
            Thread.sleep(this.tickFreq);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // No Runnable was given to Thread, so this does nothing.
        super.run();
    }
}
