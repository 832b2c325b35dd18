package com.garrevo.common.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;

/**
 * Listens for incoming SMS on behalf of an activity. The keyword names the messages of interest
 * (an empty keyword means every message); no caller takes a code from them yet.
 */
public class OTPSMSHelper {

    /**
     * Each call registers one more receiver on the activity.
     */
    public void startListening(Activity activity, String keyword) {
        // SMS_RECEIVED broadcasts reach only apps holding the RECEIVE_SMS permission.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }
}
