/*
 * First-run intro screen: it slides its top and bottom halves into view, and on the start button
 * or Back it records in the private starlike_prefs file that the app has launched before, then
 * finishes.
 */
package com.garrobex.mobile.starlike.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.utils.TypefaceSpan;

public class IntroActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		SpannableString s = new SpannableString(getString(R.string.get_started));
		// The span covers the whole label, from index 0 to its length, so all of the button text
		// draws in the named font file.
		s.setSpan(new TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Button startButton = (Button) findViewById(R.id.start_button); 
		startButton.setText(s);
		
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHashLaunchedHelper();
				
				IntroActivity.this.finish();
			}
		});

		View topPart = findViewById(R.id.top_part);
		View bottomPart = findViewById(R.id.bottom_part);
		
			// Each half starts 300 pixels from its final spot, the top one shifted up and the
			// bottom one down, fully transparent; both then animate back to offset 0 and alpha 1
			// over 500 ms together.
			topPart.setTranslationY(-300);
			topPart.setAlpha(0f);
			topPart.setVisibility(View.VISIBLE);
			
			bottomPart.setTranslationY(300);
			bottomPart.setAlpha(0f);
			bottomPart.setVisibility(View.VISIBLE);

			topPart.animate()
				.translationY(0f)
				.alpha(1f)
				.setDuration(500)
				.setListener(null);

			bottomPart.animate()
				.translationY(0f)
				.alpha(1f)
				.setDuration(500)
				.setListener(null);

	}

	@Override
	public void onBackPressed() {
		// Leaving with Back also marks the intro as seen, the same as pressing the start button,
		// and its result tells CardsActivity to close too.
		setResult(CardsActivity.LAUNCH_INTRO_BACK_RESULT_CODE);
		// The result is set before super.onBackPressed finishes the activity, so this is the
		// result the caller receives.
		super.onBackPressed();
		
		setHashLaunchedHelper();
	}
	
	private void setHashLaunchedHelper() {
		SharedPreferences prefs = getSharedPreferences("starlike_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("starlike_prefs_has_launched_before", true);
		// commit() writes synchronously and returns whether it succeeded; the return value is not
		// checked here.
		editor.commit();
	}
	
}
