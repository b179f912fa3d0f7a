/*
 * A Robolectric shadow that lets PowerManager take an Executor when a thermal status listener is
 * registered, by passing the listener alone to the one-argument registration of
 * ShadowPowerManager.
 */
package com.dorralio.nba2km;

import android.os.PowerManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.Executor;

/**
 * The test host has no thermal service, so PowerManager.addThermalStatusListener(Executor, ...)
 * fails there; this registers the listener as the one-argument form does.
 */
@Implements(PowerManager.class)
public class ShadowThermalPowerManager extends ShadowPowerManager {
    @Implementation
    protected void addThermalStatusListener(Executor executor, PowerManager.OnThermalStatusChangedListener listener) {
        // The executor is ignored.
        addThermalStatusListener(listener);
    }
}
