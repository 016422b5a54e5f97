/*
 * Robolectric shadows that stand in for the phone's SMS and telecom services. SimCard reports
 * subscription 1 for every SmsManager, and CallControl counts each answer and hang-up instead of
 * acting on a call.
 */
package com.ralsaza.host;

import android.telecom.TelecomManager;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * The host's phone (registered for every test in robolectric.properties): a SIM that SMS go out
 * through, and a telecom service that counts the calls answered and ended.
 */
public final class Telephony {

    private Telephony() {
    }

    @Implements(SmsManager.class)
    public static class SimCard extends ShadowSmsManager {
        @Implementation
        protected int getSubscriptionId() {
            return 1;
        }
    }

    @Implements(TelecomManager.class)
    public static class CallControl extends ShadowTelecomManager {
        /**
         * The counters are static, so their counts outlive a single test; tests reset both to zero
         * before each run.
         */
        public static int answered;
        public static int ended;

        @Implementation
        @Override
        protected void acceptRingingCall() {
            answered++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }
}
