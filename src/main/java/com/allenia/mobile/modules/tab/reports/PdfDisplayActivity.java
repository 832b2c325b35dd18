/*
 * Shows a report in a WebView and lets the user share it as a file. onCreate reads the "Url"
 * extra, loads it with "__format" rewritten to "format", and wires the download button to a
 * background task. That task creates a local file and copies the remote content into it with
 * Downloader. On success it starts an ACTION_SEND intent whose stream is the file's URI; a failure
 * at any step ends in a toast instead.
 */
package com.allenia.mobile.modules.tab.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.allenia.opet.R;
import com.garrevo.common.helpers.ImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfDisplayActivity extends Activity {

	
	private WebView webView;
	private String url;
	private Button downloadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		Bundle extras = getIntent().getExtras();
		url = extras.getString("Url"); 

		webView = (WebView) findViewById(R.id.pdfView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser; the WebChromeClient lets page UI such as progress and JavaScript
		// dialogs work.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		if (url != null) {
			String newUrl = url.replace("__format", "format");
			webView.loadUrl(newUrl);
		}
		downloadButton = (Button) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new downloadPDFForShare().execute();
			}
		});
	}

	private class downloadPDFForShare extends AsyncTask<String,Void,String> {
		/**
		 * Written in doInBackground and read in onPostExecute for the content URI. AsyncTask runs
		 * onPostExecute after doInBackground, so the field is set whenever the returned path is
		 * non-null.
		 */
		ImageHelper.PhotoFileResult photoResult;
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				photoResult =ImageHelper.createFile(PdfDisplayActivity.this,"report","html");

				File targetLocation = new File(photoResult.path);
				Downloader.downloadToFile(url,targetLocation);
			} catch (Exception e) {
				// A file that could not be created or filled is not shared: null tells onPostExecute.
				return null;
			}

			return photoResult.path;
		}
		@Override
		protected void onPostExecute(String fileUrl) {
			if (fileUrl == null) {
				Toast.makeText(PdfDisplayActivity.this, R.string.UNKNOWN_ERROR, Toast.LENGTH_SHORT).show();
				return;
			}
			ShareActionProvider mShareActionProvider = new ShareActionProvider(getApplicationContext());
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/pdf");
			// The receiving app gets the file's URI from ImageHelper as the stream, not the
			// returned path.
			intent.putExtra(Intent.EXTRA_STREAM, photoResult.uri);
			mShareActionProvider.setShareIntent(intent);
			// startActivity throws when no installed app handles ACTION_SEND for this type; that
			// case is caught and reported with a toast.
			try{
				startActivity(intent);
			}catch (Exception e){
				Toast.makeText(PdfDisplayActivity.this, R.string.PDF_SHARE_APP_DOES_NOT_EXISTS ,Toast.LENGTH_SHORT).show();
			}
		}
	}
	public static class Downloader {

		/**
		 * Failures, an HTTP error status among them, are printed and thrown on, so the caller
		 * does not take a partial or empty file for a full one.
		 */
		public static void downloadToFile(String remoteFileUrl, File localFile) throws IOException {
			URL url;
			try {
				FileOutputStream fos = new FileOutputStream(localFile);
				url = new URL(remoteFileUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();
				InputStream inputStream = urlConnection.getInputStream();
				// Copies in 1 KB chunks; read returns -1 at the end of the stream, which ends the
				// loop.
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, bufferLength);
				}
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
}
