/*
 * Full-screen image viewer: it hides the action bar and loads the URL from the
 * starlike_extra_image_zoom_url extra into the gesture-controlled image view through the shared
 * Volley ImageLoader.
 */
package com.garrobex.mobile.starlike.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.garrobex.mobile.starlike.R;
import com.garrobex.mobile.starlike.utils.AspectImageGestureControl;
import com.garrobex.mobile.starlike.utils.ImageLoaderHelper;

public class ImageZoomActivity extends BaseActivity {
	private AspectImageGestureControl zoomImageView;
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		getSupportActionBar().hide();	
		
		ImageLoader imageLoader = ImageLoaderHelper.getInstance(this).getImageLoader();
		// getExtras() is used directly, so the launching intent must carry extras; a missing key
		// gives null and skips the load.
		imageUrl = getIntent().getExtras().getString("starlike_extra_image_zoom_url", null);
		zoomImageView = (AspectImageGestureControl) findViewById(R.id.zoomImage);
		
		if(imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
			zoomImageView.setImageUrl(imageUrl, imageLoader);
		}  
	}
}
