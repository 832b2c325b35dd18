package com.garrevo.common.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one-time passwords from incoming SMS: a message whose text contains the given keyword
 * (an empty keyword matches every message) has its first 4 to 8 digit number passed to the
 * activity, if the activity is an {@link OTPListener}.
 */
public class OTPSMSHelper {

    private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{4,8})\\b");

    public interface OTPListener {
        void onOTPReceived(String otp);
    }

    public void startListening(final Activity activity, final String keyword) {
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    String body = message.getMessageBody();
                    if (body == null || !body.contains(keyword)) {
                        continue;
                    }
                    Matcher matcher = OTP_PATTERN.matcher(body);
                    if (matcher.find() && activity instanceof OTPListener) {
                        ((OTPListener) activity).onOTPReceived(matcher.group(1));
                    }
                }
            }
        }, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }
}
