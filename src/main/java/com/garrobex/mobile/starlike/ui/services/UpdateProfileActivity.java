/*
 * Lets the user choose a Starlike username and checks it locally before sending it to the server.
 * onCreate styles the screen for onboarding or for regular editing, based on a launch extra, and
 * fills in any stored name. It also wires two checks: a TextWatcher that colours the text white or
 * red against the full pattern on every edit, and the OK button, which applies the rules one by
 * one and calls Utils.callUpdateProfileName only when all of them pass. The reply comes back as a
 * local broadcast, received only while the activity is resumed. On success it refreshes services,
 * records the username as registered and finishes; on failure it restores the button and shows an
 * error. The registered flag is stored in the "starlike_prefs" shared preferences.
 */
package com.garrobex.mobile.starlike.ui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.ui.BaseActivity;
import com.garrobex.mobile.starlike.utils.MetricsHelper;
import com.garrobex.mobile.starlike.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An {@link Activity} that lets the user register or update a Starlike
 * username.
 * 
 */
public class UpdateProfileActivity extends BaseActivity {
	
	private Button mOkButton;
	private EditText mEditText;
	private TextView mHeaderTextView, mUpdateProfileHintTextView, 
		mSubHeaderTextView;
	private RelativeLayout parentLayout;

	/**
	 * Waits for response from the StarlikeAPI service to the update name
	 * call and finishes or shows an error based on the result.
	 */
	private BroadcastReceiver mUpdateProfileDoneReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent counts as a failure with status -1, which leads to the generic
			// invalid-name error.
			boolean succeeded = false;
			int statusCode = -1;
			if (intent != null) {
				succeeded = intent.getBooleanExtra(
						"starlike_extra_update_profile_succeeded", false);
				statusCode = intent.getIntExtra(
						"starlike_extra_update_profile_name_status_code",
						-1);
			}

			if (succeeded) {
				// The services are fetched again before the activity finishes, using the stored
				// Starlike access token.
				Utils.callGetServices(UpdateProfileActivity.this,
						Utils.getStarlikeAccessToken(UpdateProfileActivity.this));
				setHasRegisteredUsername(true);
				UpdateProfileActivity.this.finish();
			} else {
				// Undoes the spinner and the disabled button set by the OK click, so the user can
				// edit the name and retry.
				setSupportProgressBarIndeterminateVisibility(false);
				mOkButton.setEnabled(true);
				// Status 479 selects the name-taken message; any other failure code, including the
				// -1 default, selects the invalid-name message.
				if (479 == statusCode) 
					mEditText.setError(getResources().getString(R.string.profile_name_taken));
				else 
					mEditText.setError(getResources().getString(R.string.invalid_profile_name));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, which is why this
		// runs ahead of setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile);
		parentLayout = (RelativeLayout)findViewById(R.id.parent_layout);
		mOkButton = (Button) findViewById(R.id.ok_button);
		mUpdateProfileHintTextView = (TextView) findViewById(R.id.update_profile_name_hint_text);
		mHeaderTextView = (TextView) findViewById(R.id.get_started_header);
		mSubHeaderTextView = (TextView) findViewById(R.id.get_started_subheader);
	
		// set layout based on the launching screen
		if(getIntent()!=null){
			String launchFrom = getIntent().getStringExtra("starlike_extra_update_profile_launch_from");
			// The extra is compared with the onboarding resource string ignoring case; any other
			// value, or a missing extra, selects the regular layout.
			if(launchFrom!=null && getString(R.string.update_profile_launch_screen_onboarding).equalsIgnoreCase(launchFrom)){
				getSupportActionBar().hide();
				parentLayout.setBackgroundResource(R.drawable.start_dark_img);
				mOkButton.setText(getString(R.string.I_m_ready));
				mUpdateProfileHintTextView.setVisibility(View.VISIBLE);
				mHeaderTextView.setText(getString(R.string.update_profile_header_text_onboarding));
				mSubHeaderTextView.setText(getString(R.string.update_profile_subheader_text_onboarding));
			}else{
				getSupportActionBar().show();
				parentLayout.setBackgroundResource(R.color.window_background_color);
				mOkButton.setText(getString(R.string.Update));
				mUpdateProfileHintTextView.setVisibility(View.GONE);
				mHeaderTextView.setText(getString(R.string.update_profile_header_text_regular));
				mSubHeaderTextView.setVisibility(View.GONE);
			}			
		}
		
		
		mEditText = (EditText) findViewById(R.id.profile_name_edit_text);
		// Places the cursor after any text already in the field.
		mEditText.setSelection(mEditText.getText().length());
        mEditText.setError(null);
		// The first character must be a letter, the last a letter or digit, and the 1 to 14 middle
		// characters letters, digits, '.' or '_', so a name has 3 to 16 characters. For example,
		// "a.b" matches, "ab" is too short and "john_" ends with '_'.
		final Pattern completePattern = Pattern.compile("^[A-Za-z][A-Za-z0-9._]{1,14}[A-Za-z0-9]$");
		
		// Add change listener to remove error on change of text.  The following rules
		// will be applied:
		// 1) No special characters (just alphanumeric, . and _)
		// 2) Start with an alphabetic character. 
		// 3) End with alphanumeric
		// 4) Minimum of 3 characters, max of 16 (just to break it down)
		mEditText.addTextChangedListener(new TextWatcher() {
            
            Matcher completeMatcher;
            
            @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
			    
			    // Clears any error left by an earlier OK click as soon as the text changes.
			    mEditText.setError(null);
			    
                completeMatcher = completePattern.matcher(s);
                
                // This only changes the text colour; the name is rejected only when OK is pressed.
                if(completeMatcher.find()){
                    mEditText.setTextColor(getResources().getColor(R.color.white));			        
                }else {
                    mEditText.setTextColor(getResources().getColor(R.color.red));     
                }
                
			}	
			
		});
		
		// Update the user name since it was already there.
		String currentProfileName = Utils.getUserName(this);
		// A stored name marks the user as registered before OK is pressed. With no stored name,
		// the flag is set to false only when launched from onboarding and is otherwise left as it
		// was.
		if(!TextUtils.isEmpty(currentProfileName)){
			mEditText.setText(currentProfileName);
			mEditText.setSelection(mEditText.getText().length());
			setHasRegisteredUsername(true);
		}else{ // no user name stored yet.
			String launchFrom = getIntent().getStringExtra("starlike_extra_update_profile_launch_from");
			if(launchFrom!=null && getString(R.string.update_profile_launch_screen_onboarding).equalsIgnoreCase(launchFrom)){
				setHasRegisteredUsername(false);
			}
		}

		
	
        // Applied to the last character: a letter or a digit is accepted.
        final Pattern firstRulePattern = Pattern.compile("[A-Za-z0-9]");
		// Applied to the first character: only a letter is accepted.
		final Pattern thirdRulePattern = Pattern.compile("[A-Za-z]");
	

		mOkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Matcher firstRuleMatcher = null, thirdRuleMatcher = null, completeMatcher = null;
				Editable editable = mEditText.getText();
				if (editable != null) {
					String profileName = editable.toString();
					boolean errorInName = false;

					// For an empty name the matchers stay null. The checks below use them only for
					// a non-empty name, and an empty name is stopped by the length rule.
					if(profileName.length() > 0){
						String lastCharacter = profileName.substring(profileName.length() - 1, profileName.length());
						String firstCharacter = profileName.substring(0, 1);
						
						firstRuleMatcher = firstRulePattern.matcher(lastCharacter);
						thirdRuleMatcher = thirdRulePattern.matcher(firstCharacter);
						completeMatcher = completePattern.matcher(profileName); 
					}
						
				
                    // RULE 2: Must start with an Alpha Character
                    if (profileName.length() > 0 && !thirdRuleMatcher.find()) {
                        errorInName = true;
                        mEditText.setError(getResources().getString(R.string.update_profile_error_rule_three));
                    }
					// RULE 3: Must end with an Alpha Numeric Character
					else if (profileName.length() > 0 && !firstRuleMatcher.find()) {
						errorInName = true;
						mEditText.setError(getResources().getString(R.string.update_profile_error_rule_one));
					}
					// RULE 4: Must be between 3 and 16 characters
					else if (profileName.length() < 3 || profileName.length() > 16) {
						errorInName = true;
						mEditText.setError(getResources().getString(R.string.update_profile_error_rule_four));
					} 
					// RULE 1: Complete pattern must be matched
					else if( profileName.length() > 0  && !errorInName && !completeMatcher.find() ){
					    errorInName = true;
                        mEditText.setError(getResources().getString(R.string.update_profile_error_rule_two));					
					}

					if (!errorInName) {
						// Call the StarlikeApiService to update the name
						if (Utils.callUpdateProfileName(UpdateProfileActivity.this,
								Utils.getStarlikeAccessToken(UpdateProfileActivity.this),
								profileName)) {
							setSupportProgressBarIndeterminateVisibility(true);
							mOkButton.setEnabled(false);
						}
					} 
					
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MetricsHelper.trackPageView("PAGEVIEW: Edit Profile View");
		// Registered only while the activity is resumed, so a reply that arrives while it is
		// paused does not reach this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mUpdateProfileDoneReceiver, new IntentFilter("starlike_update_profile_done"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mUpdateProfileDoneReceiver);
	}
	
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// This result code tells the caller the user backed out.
		setResult(ServicesActivity.UPDATE_PROFILE_USERNAME_NOT_REGISTERED_CODE, returnIntent); 
		
		super.onBackPressed(); 
	}
	
	private void setHasRegisteredUsername(boolean hasRegisteredUsername) {
		SharedPreferences prefs = getSharedPreferences("starlike_prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("starlike_prefs_has_registered_username", hasRegisteredUsername);
		// commit writes the flag synchronously before this method returns.
		editor.commit();
	}
}
