/*
 * Base activity that runs the common VActivity setup, then creates an OTPSMSHelper and starts it
 * listening with this activity.
 */
package com.garrevo.common.activities;

import android.os.Bundle;

import com.garrevo.common.helpers.OTPSMSHelper;

public abstract class VSMSReaderActivity extends VActivity {

	protected OTPSMSHelper smsHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsHelper = new OTPSMSHelper();
		smsHelper.startListening(this,"");
	}

}
