/*
 * Collects a new user's name, email and date of birth, and requires terms acceptance before moving
 * on to the address step. onCreate takes the user (or a fresh SMUser) and optional category,
 * country and friend lists from the starting intent, builds the view, then attaches the field
 * listeners. Each field copies its trimmed text into user when it loses focus.
 * updateNextButtonState re-checks the whole form after each such change and after the terms screen
 * returns. The next button forwards the user and the three lists, under the same keys, to
 * SMRegisterAddressActivity.
 */
package com.talvolio.samplemeapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolio.samplemeapp.R;
import com.talvolio.samplemeapp.customView.SMCustomKeyboardClosingLinearLayout;
import com.talvolio.samplemeapp.models.SMCategory;
import com.talvolio.samplemeapp.models.SMCountry;
import com.talvolio.samplemeapp.models.SMUser;
import com.talvolio.samplemeapp.utils.SMConstants;

import java.io.Serializable;
import java.util.List;

public class SMRegisterProfileActivity extends SMBaseImputActivity{
    /**
     * Intent extra keys, used both to read this screen's input in onCreate and to write the extras
     * for the address screen.
     */
    public final static String kUserKey = "UserKey";
    public final static String kCategotiesKey = "CategoriesKey";
    public final static String kCountriesKey = "CountriesKey";
    public final static String kFriendsKey = "FriendsKey";

	private SMUser user;
    private List<SMCategory> categories;
    private List<SMCountry> countries;
    private List<String> fbFriends;
    /**
     * Set only by onActivityResult when the terms screen reports acceptance, and never cleared
     * afterwards.
     */
    private Boolean didAcceptTerms = false;
    /**
     * Becomes true the first time the form passes validation and is never reset, so a later
     * invalid state dims the next button instead of leaving it untouched.
     */
    private Boolean wasValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	if(getIntent().hasExtra(kUserKey)) {
    		user = (SMUser) getIntent().getSerializableExtra(kUserKey);
    	}
    	else {
    		user = new SMUser();
    	}

        // Each list stays null when its extra is absent, and is then forwarded to the next screen
        // as a null extra.
        if(getIntent().hasExtra(kCategotiesKey)) {
            categories = (List<SMCategory>)getIntent().getSerializableExtra(kCategotiesKey);
        }
        if(getIntent().hasExtra(kCountriesKey)) {
            countries = (List<SMCountry>)getIntent().getSerializableExtra(kCountriesKey);
        }
        if(getIntent().hasExtra(kFriendsKey)) {
            fbFriends = (List<String>)getIntent().getSerializableExtra(kFriendsKey);
        }
    	setContentView(R.layout.activity_sign_up);
        initView();
        addTextListeners();
        SMCustomKeyboardClosingLinearLayout.setImputActivity(this);
    }

    /**
     * Prefills the three fields from user, marking a field selected only when it already has a
     * value, then wires the terms label and next button. Because didAcceptTerms is still false
     * here, the closing updateNextButtonState call hides and disables the button.
     */
    private void initView() {  
        final EditText name = (EditText) findViewById(R.id.signup_name);
        if(user.getName() != null) {
        	name.setText(user.getName());
        	name.setSelected(true);
        }
        else
        	name.setSelected(false);
        
        final EditText email = (EditText) findViewById(R.id.signup_email);
        if(user.getEmail() != null) {
        	email.setText(user.getEmail());
        	email.setSelected(true);
        }
        else
        	email.setSelected(false);
        
        final EditText birthday = (EditText) findViewById(R.id.signup_date);
        if(user.getBirthday() != null) {
        	birthday.setText(user.getBirthday());
        	birthday.setSelected(true);
        }
        else
        	birthday.setSelected(false);

        final TextView terms = (TextView) findViewById(R.id.signup_agree);
        terms.setOnClickListener(new View.OnClickListener() {        			@Override
        			public void onClick(View v) {
        				removeFocusAndKeyboard();
        				Intent termsScreen = new Intent(getContext(),SMTermsActivity.class);
        				// Both flags are set to true; the answer comes back through
        				// onActivityResult under ACCEPT_TERMS_REQUEST.
        				termsScreen.putExtra("TermsKey",true);
                        termsScreen.putExtra("CanAcceptKey",true);
        				startActivityForResult(termsScreen, SMConstants.ACCEPT_TERMS_REQUEST);
        			}
        		});
        final ImageView nextButton = (ImageView)findViewById(R.id.imageView);
        
        nextButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // Dims the button while pressed and restores it on release; returning false leaves
			    // the event unconsumed, so the click listener still runs.
			    if(event.getAction() == MotionEvent.ACTION_DOWN) {
			    	nextButton.setAlpha(0.7f);
			    } else if(event.getAction() == MotionEvent.ACTION_UP) {
			        nextButton.setAlpha(1.0f);
			    }
			    removeFocusAndKeyboard();
				return false;
			}
		});
        
        nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextButton.setAlpha(1.0f);
                // Re-validates from user's stored fields at click time rather than relying on the
                // button's enabled state.
                Boolean valid = updateNextButtonState();
				if(valid) {
                    Intent addressScreen = new Intent(getContext(),SMRegisterAddressActivity.class);
					addressScreen.putExtra(SMRegisterProfileActivity.kUserKey, user);
                    // The casts select the Serializable putExtra overload for the lists; a null
                    // list is put as null.
                    addressScreen.putExtra(SMRegisterProfileActivity.kCategotiesKey, (Serializable) categories);
                    addressScreen.putExtra(SMRegisterProfileActivity.kCountriesKey,(Serializable) countries);
                    addressScreen.putExtra(SMRegisterProfileActivity.kFriendsKey,(Serializable) fbFriends);
					startActivity(addressScreen);
				}
			}
		});
        
        updateNextButtonState();
    }    
 
    private Context getContext() {
        return this;
    }
    
	/**
	 * Each field follows the same cycle. On focus gain the placeholder is cleared when user holds
	 * no value, and the caret moves to the end. On focus loss the trimmed text is stored in user,
	 * the placeholder is shown again if the field is empty, and the button state is refreshed.
	 */
	private void addTextListeners() {
		final EditText name = (EditText) findViewById(R.id.signup_name);
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(user.getName() == null || user.getName().trim().length() == 0) {
						name.setText("");
					}
                    name.setSelection(name.getText().length());
				}
				else {
                    
					// The text is stored before the empty check, so an empty field leaves user's
					// name as an empty string, not the Name placeholder; that empty value is what
					// makes the text clear on the next focus gain.
					user.setName(name.getText().toString().trim());
					if(name.getText().toString().trim().length() == 0) {
						name.setSelected(false);
						name.setText("Name");
					}
					else name.setSelected(true);
					updateNextButtonState();
				}
			}
		});
        
        name.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        removeFocusAndKeyboard();
                    }
                }
                return false;
            }
        });
		
		final EditText email = (EditText) findViewById(R.id.signup_email);
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
                    if(user.getEmail() == null || user.getEmail().trim().length() == 0) {
						email.setText("");
					}
                    email.setSelection(email.getText().length());
				}
				else {
                    user.setEmail(email.getText().toString().trim()); 
					// A non-empty invalid address stays in the field for editing and is only
					// marked unselected; the Email placeholder appears only when the field is
					// empty.
					if(!isValidEmail(user.getEmail())) {
						email.setSelected(false);
						if(email.getText().toString().trim().length() == 0) {
							email.setText("Email");
						}
					}
					else {
						email.setSelected(true);
					}
					updateNextButtonState();
				}
			}
		});
		
		email.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Unlike the other two fields, Enter also closes the keyboard here.
                    if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
                        removeFocusAndKeyboard();
                    }
				}
				return false;
			}
		});
		
		
		final EditText birthday = (EditText) findViewById(R.id.signup_date);
		birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
                    if(user.getBirthday() == null || user.getBirthday().trim().length() == 0) {
						birthday.setText("");
					}
                    birthday.setSelection(birthday.getText().length());
                }
				else {
                    user.setBirthday(birthday.getText().toString().trim());
                    // Only the length is checked; a full DD/MM/YYYY entry built by the watcher
                    // below is 10 characters.
                    if(user.getBirthday().length() != 10) {
						birthday.setSelected(false);
						if(birthday.getText().toString().trim().length() == 0) {
							birthday.setText("DOB");
						}
					}
					else
						birthday.setSelected(true);
					updateNextButtonState();
				}
			}
		});
		
		birthday.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                        removeFocusAndKeyboard();
				}
				return false;
			}
		});
		
		// Formats the typed date as DD/MM/YYYY, inserting slashes and rejecting out-of-range parts
		birthday.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
                String aux = null;
		        // Reads the field rather than s. Each setText below re-enters this listener with
		        // the new text, which is handled by that nested call.
		        String date = birthday.getText().toString();
                // A single day digit above 3 cannot start a valid day, so it is padded: "5"
                // becomes "05/".
                if(date.length() == 1) {
                    if(Integer.parseInt(date) < 0 ||  Integer.parseInt(date) > 3) {
                        birthday.setText("0" + date + "/");
                    }
                }
                else if((date.length() == 2 || date.length() == 5) && before > count) {
                    birthday.setText(date.substring(0, date.length() - 1));
                }
                else if(date.length() == 2) {
                    // A day from 1 to 31 gets a slash appended ("31" becomes "31/"); otherwise the
                    // second digit is dropped ("32" becomes "3").
                    if(Integer.parseInt(date) <= 31 && Integer.parseInt(date) > 0) {
                        birthday.setText(date + "/");
                    }
                    else {
                        birthday.setText(date.substring(0, date.length() - 1));
                    }
                }
                else if(date.length() == 4) {
                    // aux is the first month digit; above 1 it is padded, so "12/5" becomes
                    // "12/05/".
                    aux = date.substring(3);
                    if(Integer.parseInt(aux) < 0 ||  Integer.parseInt(aux) > 1) {
                        birthday.setText(date.substring(0, 3) + "0" + aux + "/");
                    }
                }
                else if (date.length() == 5) {
                    // A month from 1 to 12 gets a slash ("12/11" becomes "12/11/"); otherwise the
                    // last digit is dropped ("12/13" becomes "12/1").
                    if(Integer.parseInt(date.substring(3)) <= 12 && Integer.parseInt(date.substring(3)) > 0) {
                        birthday.setText(date + "/");
                    }
                    else {
                        birthday.setText(date.substring(0, 4));
                    }
                }
                
                else if(date.length() == 10) {
                    // A year outside 1901 to 2015 loses its last digit: "12/11/2020" becomes
                    // "12/11/202".
                    if(Integer.parseInt(date.substring(6)) > 2015 || Integer.parseInt(date.substring(6)) <= 1900) {
                        birthday.setText(date.substring(0, 9));
                    }
                }
                else if(date.length() > 10 ) {
                    birthday.setText(date.substring(0, 10));
                }
                // Keeps the caret at the end after any rewrite.
                birthday.setSelection(birthday.getText().length());
                
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    }
		});
		
		
	}
	/**
	 * Hides and disables the button while any of the three fields in user is null or the terms are
	 * unaccepted. With all present, it enables and fades in the button when the email matches, the
	 * name is non-blank and the birthday is 10 characters, and returns true only in that case. An
	 * invalid form dims and disables the button only once wasValid is set; before that, the button
	 * is left as it was.
	 */
	private Boolean updateNextButtonState() {
		ImageView nextButton = (ImageView) findViewById(R.id.imageView);
		Boolean result = false;
		if(this.user.getEmail() != null && this.user.getBirthday() != null 
				&& this.user.getName() != null && this.didAcceptTerms) {
			if(this.isValidEmail(this.user.getEmail()) && this.user.getName().trim().length() > 0 && 
					this.user.getBirthday().trim().length() == 10) {
                wasValid = true;
				nextButton.setEnabled(true);
	            nextButton.animate().alpha(1).setDuration(300);
	            result = true;
			}
            else if (wasValid) {
                nextButton.setEnabled(false);
                nextButton.animate().alpha(0.7f).setDuration(300);
            }
		}
		else {
			nextButton.setAlpha(0);
			nextButton.setEnabled(false);
			result = false;
		}
		return result;			
	}
	/**
	 * Uses the platform's EMAIL_ADDRESS pattern and requires the whole string to match.
	 */
	private Boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

    @Override
    public void onBackPressed() {
        // Back presses are swallowed: super is not called, so the back key does not finish this
        // activity.
        return;
    }


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // The request code matches the one used to start the terms screen; only result code ACCEPT_TERMS
         // counts as acceptance, after which the terms label is locked.
         if(requestCode == SMConstants.ACCEPT_TERMS_REQUEST) {
             if (resultCode == SMConstants.ACCEPT_TERMS) {
            	 didAcceptTerms = true;
            	 TextView terms = (TextView) findViewById(R.id.signup_agree);
            	 terms.setSelected(true);
            	 terms.setEnabled(false);
             }
         }
         // Runs for every result, including a declined or cancelled terms screen.
         updateNextButtonState();
     }
}
