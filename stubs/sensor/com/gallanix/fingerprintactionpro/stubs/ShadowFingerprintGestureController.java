/*
 * Stand-in for the fingerprint sensor and the system's accessibility connection behind
 * FingerprintGestureController, which Robolectric does not have: it reports gesture detection
 * as available. Registering callbacks and delivering swipes through the controller's public
 * onGesture(int) stay the framework's own. robolectric.properties registers it for every run.
 */
package com.gallanix.fingerprintactionpro.stubs;

import android.accessibilityservice.FingerprintGestureController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FingerprintGestureController.class)
public class ShadowFingerprintGestureController {

    @Implementation
    protected boolean isGestureDetectionAvailable() {
        // Fixed true; the framework asks the system connection and gives false without one.
        return true;
    }
}
