package com.garrevo.common.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allenia.opet.R;

import java.nio.charset.StandardCharsets;

/**
 * @brief Bu sınıf uygulamadaki ana aktivitelerin örneklendiği abstract sınıftır.
 */
public abstract class VActivity extends AppCompatActivity {

    /**
     * Kullanıcı tercihlerinin tutulduğu nesne
     */
    public SharedPreferences preferences;
    /**
     * Islemlerin ekranda kullaniciya gosterilirken kullanilan nesne
     */
    protected ProgressDialog progressDialog;

    /**
     * Base64 decoder fonksiyonu
     * @param input kodlanmis veri
     * @return String cozulmus veri
     */
    public static String decodeBase64(String input) {
        // Decodes with the URL-safe alphabet, so input must use '-' and '_' instead of '+' and
        // '/'; the bytes are turned into text with the platform default charset.
        return new String(Base64.decode(input, Base64.URL_SAFE));
    }

    /**
     * Base64 encoder fonksiyonu, decodeBase64'un tersi
     * @param input kodlanacak veri
     * @return String kodlanmis veri
     */
    public static String encodePassword(String input) {
        // Same URL-safe alphabet as decodeBase64, on the UTF-8 bytes, without line breaks.
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Uygulamaya ait Aktivitelerini sonlandiran fonksiyon
     * @param dialog dialog
     * @param which dialog icin id numarasi
     */
    private void finishAllActivities(DialogInterface dialog, int which) {
        // Closes this activity and every activity below it in the same task, which is what makes
        // the exit dialog leave the app.
        finishAffinity();
    }

    /**
     * Play Store'da verilen paketin sayfasini acan fonksiyon
     * @param context uygulamasi açılan activity
     * @param appName paket adi
     * @return boolean her zaman false
     */
    public static boolean openAppStore(Context context, String appName) {
        try {
            // Tries the Play Store app first; if no activity can handle the market scheme, the
            // browser URL is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
        // The result is always false, whichever branch ran.
        return false;
    }

    /**
     * Gosterilen ProgressDialog nesnesini gizleyen fonksiyon
     */
    public void hideProgress() {
        try {
            // Dismissing while the activity is finishing or destroyed can throw a window-leak
            // error, so those states are skipped, and any other failure is only logged.
            if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !isDestroyed())
                progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uygulamadan çıkılmak istendiğinde gösterilen dialog
     */
    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the only way out of it is the exit button.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.exit_dialog_title));
        builder.setMessage(getResources().getString(R.string.exit_dialog_message));
        // The button ends all activities instead of only this one.
        builder.setPositiveButton(getResources().getString(R.string.exit_dialog_button), (dialog, which) -> finishAllActivities(dialog, which));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Butonu tiklandiginda verilen uygulamanin magaza sayfasini acan dialog gosteren fonksiyon
     * @param title dialog başlığı
     * @param message dialog mesajı
     * @param buttonTitle buton başlığı
     * @param packageId açılacak uygulamanın package id'si
     */
    protected void showLinkDialog(String title, String message, String buttonTitle, final String packageId) {
        final Dialog dialog = new Dialog(VActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.link_dialog);

        TextView textViewTitle = dialog.findViewById(R.id.link_dialog_title);
        TextView textViewMessage = dialog.findViewById(R.id.link_dialog_message);
        textViewTitle.setText(title);
        textViewMessage.setText(message);
        Button buttonOpen = dialog.findViewById(R.id.link_dialog_button);
        buttonOpen.setText(buttonTitle);
        buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStore(VActivity.this, packageId);
            }
        });

        // Cancel flags are set after show(); until then the dialog keeps its default cancelable
        // state.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Uygulammaya ait linkin diger uygulamalarla paylasilmasina olanak saglar
     * @param title başlık
     * @param message mesaj
     * @param url paylaşılacak url
     * @param chooserTitle popup başlığı
     */
    public void shareText(final String title, String message, String url, final String chooserTitle) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String toSend = message + "\n" + url;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, toSend);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    /**
     * Gosterilen ProgressDialog nesnesini calistiran fonksiyon
     */
    public void showProgress() {
        try {
            // The message is reset on every call in case a caller has changed it since onCreate.
            if (progressDialog != null)
                progressDialog.setMessage(getResources().getString(R.string.progress_message));

            // show() is skipped when the dialog is already visible or the activity is going away,
            // so repeated calls stay harmless.
            if (progressDialog != null && !progressDialog.isShowing() && !isFinishing() && !isDestroyed()) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toast gösteren fonksiyon
     * @param message   Toast icinde gosterilecek mesaj
     * @param showLong  kullanilmiyor, toast her zaman kisa sure gosterilir
     */
    public void showToast(String message, boolean showLong) {

        // The showLong argument is ignored; the toast is always short.
        int lengthShow = Toast.LENGTH_SHORT;

        // Uses the application context so the toast does not hold a reference to this activity.
        Toast.makeText(this.getApplicationContext(), message, lengthShow).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uygulamaya ait shared preferences
        preferences = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // The dialog is built here once and reused by showProgress and hideProgress, which both do
        // nothing if it is null.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getResources().getString(R.string.progress_message));
    }

}
