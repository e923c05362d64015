package com.garrobex.mobile.starlike;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garrobex.mobile.starlike.ui.CardsDetailActivity;
import com.garrobex.mobile.starlike.utils.Utils;
import com.garrobex.push.sdk.SimplePushService;

import org.json.JSONException;
import org.json.JSONObject;

public class StarlikeSimplePushService extends SimplePushService
{
	////////////////////////////////////////////////////////////////////////////////////////////////////
	///  inner class region
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Extra
	{
		public static final String TITLE = "title";

		public static final String MESSAGE = "msg";
	}

	public static class Receiver extends SimplePushService.Receiver
    {
    }
    
    /**
     * The notification id and the trending type both equal 1 but are unrelated. One is the
     * notification slot and the other is the value of "t".
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Push message denotes a new trending activity
     */
    private static final int NOTIFICATION_TYPE_TRENDING_ACTIVITY = 1;

    /**
     * Push message denotes new activities ingested
     */
    private static final int NOTIFICATION_TYPE_NEW_ACTIVITIES_INGESTED = 2;

    /**
     * Override the method to check incoming push message and show notification
     */
	@Override
	protected void onMessage(Intent intent)
	{
	    super.onMessage(intent);
	    
        String title = intent.getStringExtra(Extra.TITLE);
        String msg = intent.getStringExtra(Extra.MESSAGE);
        // Without a message there is no activity id or push type, so nothing is shown or sent.
        if (msg == null)
        {
            return;
        }
        
        String activityId = null;    
        int pushType = -1;
        
        try
        {
            // The message extra is JSON with the activity id under "i" and the push type under
            // "t". Text that is not JSON leaves pushType at -1.
            JSONObject msgObj = new JSONObject(msg);
            // optString gives an empty string when "i" is missing. The fetch below still runs, but
            // the empty check skips the notification.
            activityId = msgObj.optString("i");
            // With a default of -1, a missing or non-numeric type matches neither branch, so
            // nothing is shown or broadcast.
            pushType = msgObj.optInt("t", -1);
            
            // fire and forget - the result is not used here
            Utils.callGetSingleActivity(this, Utils.getStarlikeAccessToken(this), activityId);
        }
        catch (JSONException e)
        {
            // Nothing to do here...
        }
        
        if (pushType == NOTIFICATION_TYPE_TRENDING_ACTIVITY)
        {

            if (!TextUtils.isEmpty(activityId))
            {
                
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // This clears every notification from this app before posting, so only the latest
                // trending push stays visible.
                notificationManager.cancelAll();

                // Send the notification to the notification center.
                // Create a TaskStackBuilder with the intent, this ensures
                // navigating backward from the Activity leads out of your application to
                // the Home screen.

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title);
                // Define the Intent to fire up once the user taps the notification popup
                Intent resultIntent = new Intent(this, CardsDetailActivity.class);
                resultIntent.putExtra(CardsDetailActivity.EXTRA_PUSHED_ACTIVITY_ID, activityId);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                // Add the intent, which inflates the back to stack.
                stackBuilder.addParentStack(CardsDetailActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);


                // The fixed id means each new trending push replaces the previous notification.
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
        else if(pushType == NOTIFICATION_TYPE_NEW_ACTIVITIES_INGESTED)
        {
            // This is a local broadcast, so only receivers registered with LocalBroadcastManager
            // in this process get it.
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent(Const.STARLIKE_NEW_ACTIVITIES_INGESTED_PUSH_NOTIFICATION_INTENT_FILTER_ACTION));
        }
	}
}
