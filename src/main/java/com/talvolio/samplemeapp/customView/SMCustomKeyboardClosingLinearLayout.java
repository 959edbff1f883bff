/*
 * Makes the Back key close the soft keyboard instead of leaving the screen, by consuming Back
 * before the input method receives it. The target activity and the allowBack switch are static, so
 * every instance of this layout acts on the activity registered last. Back is handled normally
 * when no activity is registered or when allowBack is true.
 */
package com.talvolio.samplemeapp.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.talvolio.samplemeapp.activity.SMBaseImputActivity;
import com.talvolio.samplemeapp.activity.SMBaseInputFragmentActivity;

public class SMCustomKeyboardClosingLinearLayout extends LinearLayout{
	
	private static final String TAG = "SearchLayout";
	/**
	 * At most one of these two fields is non-null at a time, because each setter clears the other.
	 */
	private static SMBaseImputActivity imputActivity;
    private static SMBaseInputFragmentActivity imputFragmentActivity;
    private static Boolean allowBack = false;

	public SMCustomKeyboardClosingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * While this is true, dispatchKeyEventPreIme passes every key straight to the default
	 * handling; it stays in effect until it is set back to false.
	 */
	public static void setAllowBack(Boolean pAllowBack) {
		allowBack = pAllowBack; 
	}

	public SMCustomKeyboardClosingLinearLayout(Context context) {
		super(context);
	}
	
	public static void setImputActivity(SMBaseImputActivity pImputActivity) {
		imputActivity = pImputActivity;
		imputFragmentActivity = null;
	}
	
	public static void setImputActivity(SMBaseInputFragmentActivity pImputActivity) {
		imputFragmentActivity = pImputActivity;
		imputActivity = null;
	}

	/**
	 * A Back press that starts without repeat is tracked and consumed. The matching, uncanceled
	 * release then hides the keyboard through removeFocusAndKeyboard and is also consumed.
	 * Repeats, canceled releases, a null dispatcher state and all other keys fall through to the
	 * default dispatch.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (allowBack) {
            return (super.dispatchKeyEventPreIme(event));
        }
		if ((imputActivity != null || imputFragmentActivity != null) && ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled() && state.isTracking(event)) {
					// Hide keyboard instead of going back
					if (imputActivity != null) {
                        imputActivity.removeFocusAndKeyboard();
                    } else {
                        imputFragmentActivity.removeFocusAndKeyboard();
                    }
					return true;
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
	
}
