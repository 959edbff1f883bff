/*
 * Provides shared helpers for the app's activities: null-tolerant reads and writes of text views
 * and edit fields, a single progress dialog shown and dismissed around requests, keyboard hiding,
 * a media-scanner refresh, and locale switching from a stored preference. onCreate logs the
 * package signature hashes each time an activity is created. requestDidStart and requestDidFinish
 * share the _progressDialogue field, so they are meant to be called in pairs around each request.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talvolio.samplemeapp.utils.SMUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/************************************************************************************
 * Base activity class for other activities
 * 
 ************************************************************************************/

public class SMBaseActivity extends Activity {

	/**
	 * Holds the dialog created by requestDidStart; a non-null value means a dialog already exists,
	 * so a second start does not create another.
	 */
	public Dialog _progressDialogue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs each time a subclass is created, so every activity start logs the signature hashes
		// again.
		facebookHashKey();
	}
	
    /**
     * refreshGallery
	 * Asks the media scanner to index the file so it shows up in the gallery
     */
    public void refreshGallery(File imageFile) {
        // The scan runs asynchronously, and the completion listener does nothing, so callers get
        // no signal when indexing finishes.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[] {imageFile.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }
	
	protected void setText(TextView txType, String varText)
	{
		// Null text leaves the view's current text unchanged rather than clearing it.
		if (txType != null && varText != null)
		{
			txType.setText(varText);
		}
	}

	public String getValueFromEditText(int zEditTextId)
	{
		EditText zEditText = (EditText)findViewById(zEditTextId);
		// An empty field yields null, not an empty string, so callers can test for missing input
		// with a single null check.
		if (zEditText != null && zEditText.getText().length() > 0)
		{
			return zEditText.getText().toString();
		}
		return null;
	}
	
	public void setValueToEditText(int zEditTextId, String text)
	{
		EditText zEditText = (EditText)findViewById(zEditTextId);
		if (zEditText != null)
		{
			zEditText.setText(text);
		}
	}
	
	public void setValueToTextView(int zTextViewId, String text)
	{
		TextView zTextView = (TextView)findViewById(zTextViewId);
		if (zTextView != null)
		{
			zTextView.setText(text);
		}
	}

	public String getValueFromTextView(int zTextViewId)
	{
		TextView zTextView = (TextView)findViewById(zTextViewId);
		// Unlike getValueFromEditText, an empty text view returns an empty string here; null comes
		// back only when no view with that id is found.
		if (zTextView != null)
		{
			return zTextView.getText().toString();
		}
		return null;
	}

	public void requestDidStart()
	{
		if (_progressDialogue != null)
		{
			if (!_progressDialogue.isShowing())
			{
			}
		}
		else
		{
			try 
			{
				// Creation failures are printed and swallowed, which leaves the field null so a
				// later call tries again.
				_progressDialogue = SMUtils.showProgressDialog(this);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public void requestDidFinish()
	{		
		if (_progressDialogue != null)
		{
			if (_progressDialogue.isShowing())
			{		
				try 
				{
					_progressDialogue.dismiss();
					// Clearing the field lets the next requestDidStart build a new dialog.
					_progressDialogue = null;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * hideKeyBoard
	 * Keeps the soft keyboard hidden for this window
	 */	
	protected void hideKeyBoard() {
		// SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard hidden whenever the window gains
		// focus, not just once.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	
	/**
	 * facebookHashKey
	 * Logs the SHA hash of the package signatures, as needed in the Facebook developer account.
	 */	
	protected void facebookHashKey() 
	{
		try {
			// The signatures are looked up under this fixed package name. If that package is not
			// installed, the NameNotFoundException is swallowed and nothing is logged.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.talvolio.sampleme", 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) 
			{
				// Each signature gets its own SHA digest, and the Base64 form of that digest is
				// written to standard output and to the debug log.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String signhash;
				signhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				System.out.println("Print the hashKey for Facebook :" + signhash);
				Log.d("KeyHash:",
						"KeyHash:"
								+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
				String keyhashhh=Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException  e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}
	
	protected void setLanguage(SharedPreferences prefs){
    	String languageToLoad  = "en";
		// The stored value "english", or a missing key, which defaults to it, loads English; any
		// other stored value loads Arabic.
		if(prefs.getString("language", "english").equals("english"))
		{
			languageToLoad = "en";
		}
		else
		{
			languageToLoad = "ar";
		}
    	Locale locale = new Locale(languageToLoad);
    	Locale.setDefault(locale);
    	Configuration config = new Configuration();
    	config.locale = locale;
    	// The new configuration sets only the locale and is applied to this activity's resources,
    	// so resources looked up afterwards use the chosen language.
    	getResources().updateConfiguration(config, null);
    }
	 
}
