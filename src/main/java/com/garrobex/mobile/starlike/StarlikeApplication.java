/*
 * Starts app-wide services when the process starts: first Twitter and Crashlytics through Fabric,
 * then three metrics agents. It also keeps a process-wide foreground flag.
 */
package com.garrobex.mobile.starlike;

import com.garrobex.metrics.AOLMetrics;
import com.garrobex.metrics.AdobeMetricsAgent;
import com.garrobex.metrics.ComscoreMetricsAgent;
import com.garrobex.metrics.DataLayerMetricsAgent;
import com.garrobex.metrics.MetricsApplication;
import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class StarlikeApplication extends MetricsApplication
{

	/**
	 * The flag is static, so one value is shared by the whole process. It reads false until
	 * setmIsForeground is first called.
	 */
	private static boolean mIsForeground;
        
        @Override
	public void onCreate() 
	{	            
	        super.onCreate();
                
                // Twitter consumer key and secret come from the string resources
		final TwitterAuthConfig authConfig = new TwitterAuthConfig(getResources().getString(
		                R.string.twitter_api_key), getResources().getString(R.string.twitter_api_secret));

		// Start the Fabric kits for Twitter and Crashlytics
		Fabric.with(this, new TwitterCore(authConfig), new Crashlytics());
	            
		initMetrics();
	}
        
	public static boolean isForeground() {
		return mIsForeground;
	}
	
	public static void setmIsForeground(boolean mIsForeground) {
		StarlikeApplication.mIsForeground = mIsForeground;
	}
        
	private void initMetrics() {
        
        List<AOLMetrics.AOLMetricsAgent> agents = new ArrayList<AOLMetrics.AOLMetricsAgent>();
        
        agents.add(new DataLayerMetricsAgent(this));
        agents.add(new ComscoreMetricsAgent(this));
        
        AdobeMetricsAgent adobeMetricsAgent = new AdobeMetricsAgent(this, Const.OMNITURE_CHANNEL_ID);
        // Debug output for the Adobe agent follows the qa boolean resource, so it can differ per
        // build without any code change.
        adobeMetricsAgent.setDebug(getResources().getBoolean(R.bool.qa));
        
        agents.add(adobeMetricsAgent);
        
        // The list is handed over once all three agents are built, and init is called only after
        // that.
        MetricsApplication.setAgents(agents);
        MetricsApplication.init();
        
    }
        
}
