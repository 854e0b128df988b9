package com.weldeLio.itsStudyTime;

public abstract class Stopwatch extends Thread {

    int tickFreq;

    public Stopwatch(int tick) { //tick in ms
        this.tickFreq = tick;
    }

    abstract void onTick(); //called at the start of run, then every tickFreq milliseconds until the thread is interrupted

    @Override
    public void run() {
        while (!isInterrupted()) {
            onTick();
            try {
                // A negative tickFreq makes sleep throw IllegalArgumentException, which is not caught.
                Thread.sleep(this.tickFreq);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        // No Runnable was given to Thread, so this does nothing.
        super.run();
    }
}
