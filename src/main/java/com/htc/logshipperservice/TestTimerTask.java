/*
 * Timer task with an empty run body, scheduled by LogShipper.testCrash.
 */
package com.htc.logshipperservice;

import java.util.TimerTask;

public class TestTimerTask extends TimerTask {
    @Override
    public void run() {
    }
}
