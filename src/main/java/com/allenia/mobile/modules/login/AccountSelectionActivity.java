/*
 * Shows the accounts passed in the "account_info" intent extra and opens a session for the one
 * chosen. onCreate turns each account string into a display label and fills the list. With exactly
 * one account it logs in at once; otherwise it waits for a tap. Both paths call loginWithAccount,
 * which posts the account string with the stored password. On a session id it routes to
 * RootActivity or back to LoginActivity, depending on the returned user types. The progress dialog
 * shown before each call is dismissed in every callback branch.
 */
package com.allenia.mobile.modules.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.opet.R;
import com.garrevo.common.activities.VActivity;
import com.garrevo.common.activities.login.VAccountList;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.api.interfaces.fm.SessionInterface;
import com.garrevo.common.api.requests.fm.SessionRequest;
import com.garrevo.common.api.responses.fm.SessionResponse;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountSelectionActivity extends VAccountList {

    /**
     * Display labels, kept in the same order as accountInfos so that a list position maps back to
     * the raw account string sent to the server.
     */
    ArrayList<String> accountLabels = new ArrayList<>();
    ArrayList<String> accountInfos = new ArrayList<>();
    ArrayList<String> pendingAccounts = new ArrayList<>();
    ArrayList<String> selectedAccounts = new ArrayList<>();
    ArrayAdapter<String> listAdapter;
    private SharedPreferences dataPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        accountInfos = getIntent().getStringArrayListExtra("account_info");
        // The label joins every "key=value" part after the first with " -> "
        StringBuilder accountLabel;
        // For an entry "a=1,b=2,c=3" the first part is skipped and the values after '=' are
        // joined, giving the label "2 -> 3".
        for (String accountInfo : accountInfos) {
            String[] parts = accountInfo.split(",");
            // Reset for each entry so that a label never carries over text from the previous
            // account.
            accountLabel = null;
            for (int i = 1; i < parts.length; i++) {
                // Takes only the text between the first and second '=', so for "k=v=w" the value
                // used is "v".
                String parsedAccount = parts[i].split("=")[1];
                if (accountLabel == null) {
                    accountLabel = new StringBuilder(parsedAccount);
                } else {
                    accountLabel.append(" -> " + parsedAccount);
                }
            }
            accountLabels.add(accountLabel.toString());

        }
        // Opens the same "data_sc_pref" store that LoginActivity writes the remembered password
        // into; loginWithAccount reads that password back from here.
        Context applicationContext = VUser.getInstance().getContext().getApplicationContext();
        this.dataPreferences = SharedPreferenceManager.getPreferences(applicationContext, "data_sc_pref");
        accountList = (ListView) findViewById(R.id.section_list);

        // With a single account the list is hidden and login starts immediately, but the adapter
        // and click listener below are still set up.
        if (accountLabels.size() == 1) {
            accountList.setVisibility(View.GONE);
            progressDialog.setMessage(getResources().getString(R.string.LOADING));

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            loginWithAccount(accountInfos.get(0));
        }
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, accountLabels);
        accountList.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressDialog.setMessage(getResources().getString(R.string.LOADING));

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // The tapped position indexes accountInfos directly, which works because the
                // labels were built in the same order.
                loginWithAccount(accountInfos.get(position));
            }
        });

        super.enableList();
    }

    /**
     * Sends the raw account string with the password remembered by LoginActivity, passed through
     * VActivity.encodePassword; the result arrives later on the Retrofit callback.
     */
    protected void loginWithAccount(String loginString) {

        final SessionInterface api = VApiHelper.getInstance().createRestAdapter().create(SessionInterface.class);
        SessionRequest request = new SessionRequest();
        request.accountInfo = loginString;
        request.password = VActivity.encodePassword(dataPreferences.getString("password", null));
        SharedPreferences.Editor editor = this.dataPreferences.edit();
        editor.putString("", loginString); //account string
        editor.apply();
        editor.commit();
        api.loginWithAccountInfo(request, new Callback<SessionResponse>() {
            @Override
            public void success(SessionResponse response, Response rawResponse) {

                if (response != null) {
                    if (response.sessionId != null) {
                        final SharedPreferences.Editor editor = dataPreferences.edit();
                        // A response whose user types include SUPER_ADMIN or MOBILE_HEAVY_USER
                        // sends the user back to the login screen with a message. "user_type"
                        // records which branch ran: true for other users, false for these.
                        if (!response.userTypes.contains("SUPER_ADMIN") && !response.userTypes.contains("MOBILE_HEAVY_USER")) {
                            editor.putBoolean("user_type", true);
                            editor.apply();
                            editor.commit();
                            // The session is saved, and the asset key and customer code are copied
                            // onto the VUser singleton, before RootActivity is started.
                            saveSession(response);
                            VUser.getInstance().setSelectedAssetKey(response.assetKey);
                            VUser.getInstance().setCustomerCode(response.customerCode);

                            Intent intent = new Intent(AccountSelectionActivity.this, RootActivity.class);
                            startActivity(intent);
                        } else {
                            editor.putBoolean("user_type", false);
                            editor.apply();
                            editor.commit();
                            Intent intent = new Intent(AccountSelectionActivity.this, LoginActivity.class);
                            startActivity(intent);

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ADMIN_LOGIN_DISABLED), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A response without a session id is reported as a wrong password, and the
                        // activity still finishes below.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.WRONG_PASSWORD), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null body is the only success branch that returns early and leaves this
                    // activity open, so the user can pick again.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.SERVER_SIDE_ERROR_TRY_AGAIN), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                progressDialog.dismiss();
                AccountSelectionActivity.this.finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // A network or HTTP failure leaves the activity open; the error text goes to
                // showMessage and a no-connection toast is shown as well.
                showMessage(error.getMessage());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.NO_CONNECTION), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
