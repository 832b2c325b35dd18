/*
 * Click listener that closes the dialog in its dialog field, which must be set before any click.
 */
package com.garrevo.common.activities;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog kapatma dinleyicisi
 */
class DialogDismissListener implements View.OnClickListener{

	/**
	 *  Kapatılacak dialog nesnesi
	 */
	Dialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
