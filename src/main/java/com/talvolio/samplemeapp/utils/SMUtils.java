package com.talvolio.samplemeapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: text and date formatting, the progress dialog and the
 * file a camera photo is written to.
 */
public class SMUtils {

	/**
	 * Same pattern as the Gson date format of the API services.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String PRINTABLE_DATE_FORMAT = "dd MMM yyyy";

	/**
	 * Upper-cases only the first character; the rest is left as it is.
	 */
	public static String capitalize(String text) {
		// An empty string has no first character, so charAt(0) would throw.
		if (text.length() == 0) {
			return text;
		}
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * Turns a server date such as "2015-10-21T14:05:00" into "21 Oct 2015". A string in another
	 * format is shown as it came.
	 */
	public static String printableDateFromServerString(String serverDate) {
		try {
			// Locale.US keeps the month names English on any device. Text after the seconds, such
			// as a time zone, is ignored by parse.
			Date date = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(serverDate);
			return new SimpleDateFormat(PRINTABLE_DATE_FORMAT, Locale.US).format(date);
		} catch (ParseException e) {
			return serverDate;
		}
	}

	/**
	 * Creates an empty, uniquely named jpg in the app's folder of the shared Pictures directory,
	 * for the camera to write a photo into.
	 */
	public static File createImageFile() throws IOException {
		// The timestamp is only to the second. createTempFile adds digits of its own, so two
		// photos taken in the same second still get distinct files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "SampleMe");
		// createTempFile fails when the folder does not exist yet.
		storageDir.mkdirs();
		return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
	}

	/**
	 * Shows a non-cancelable "Loading..." dialog; the caller dismisses it.
	 */
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("Loading...");
		// Back cannot close it, so a caller that never dismisses it leaves the screen blocked.
		progress.setCancelable(false);
		progress.show();
		return progress;
	}
}
