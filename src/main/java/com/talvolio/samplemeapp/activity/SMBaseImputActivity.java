/*
 * Lets input screens hide the soft keyboard and drop focus from every field with one call.
 */
package com.talvolio.samplemeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class SMBaseImputActivity extends Activity {

    public SMBaseImputActivity() {
        
    }
    
    /**
     * removeFocusAndKeyboard
     * Remove all focused views from the activity
     */
    
    public void removeFocusAndKeyboard()
    {
        // The keyboard is hidden only when some view holds focus, because its window token is
        // needed.
        if(getCurrentFocus()!=null) 
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // Clearing focus on the decor view runs even when no view had focus.
        getWindow().getDecorView().clearFocus();
    }
}
