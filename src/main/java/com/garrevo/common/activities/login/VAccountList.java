/*
 * Base for account-list screens: it shows messages as toasts and stores a chosen session on the
 * shared VApiHelper, whose token is read by adapters built afterwards.
 */
package com.garrevo.common.activities.login;

import android.os.Bundle;
import android.widget.ListView;

import com.garrevo.common.activities.VActivity;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.api.responses.interfaces.ISessionResponse;

public abstract class VAccountList extends VActivity {
    protected ListView accountList;

    protected void showMessage(String message) {
        super.showToast(message, true);
    }

    protected void saveSession(ISessionResponse session) {
        VApiHelper.getInstance().setSession(session);
    }

    /**
     * A subclass must assign accountList before calling this.
     */
    protected void enableList() {
        this.accountList.setClickable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
