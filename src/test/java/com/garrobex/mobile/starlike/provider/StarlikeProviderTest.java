/*
 * Tests the content provider through the application's ContentResolver under Robolectric. Rows go
 * in through insert, and each test reads them back with query or delete and then checks ids or
 * counts. The query helper always sorts by newest timestamp first, so the expected lists show what
 * the provider adds on top of that order: trending rows come first, and the oldest-item URI
 * returns a single row.
 */
package com.garrobex.mobile.starlike.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarlikeProviderTest {

	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Inserts one activity row holding only the four columns that the queries read; trending is
	 * passed as 0 or 1.
	 */
	private void activity(String id, long timestamp, int trending, String service) {
		ContentValues v = new ContentValues();
		v.put("activity_id", id);
		v.put("activity_timestamp", timestamp);
		v.put("activity_is_trending", trending);
		v.put("activity_serviceName", service);
		mResolver.insert(StarlikeContract.Activity.CONTENT_URI, v);
	}

	/**
	 * Applies the selection and arguments with a fixed newest-first sort and returns the activity
	 * ids in cursor order; the cursor is closed before returning.
	 */
	private List<String> query(Uri uri, String selection, String... args) {
		Cursor c = mResolver.query(uri, null, selection, args, "activity_timestamp DESC");
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndexOrThrow("activity_id")));
		}
		c.close();
		return ids;
	}

	@Test
	public void activitiesTrendingFirstAndOldestNonTrending() {
		activity("a", 10, 0, "FACEBOOK");
		activity("b", 30, 0, "TWITTER");
		activity("t1", 5, 1, "TWITTER");
		activity("c", 20, 0, "LINKEDIN");
		activity("t2", 40, 1, "FACEBOOK");
		activity("d", 1, 0, "TWITTER");
		Uri all = StarlikeContract.Activity.CONTENT_URI;
		Uri oldest = StarlikeContract.Activity.OLDEST_ITEM_URI;
		// Trending t2 (40) and t1 (5) lead even though t1 is older than b, c and a; the
		// non-trending rows follow by timestamp 30, 20, 10, 1.
		assertEquals(List.of("t2", "t1", "b", "c", "a", "d"), query(all, null));
		assertEquals(List.of("t2", "c", "a"), query(all, "activity_serviceName!='TWITTER'"));
		assertEquals(List.of("t2", "c", "a"), query(all, "activity_serviceName=? OR activity_serviceName=?", "FACEBOOK", "LINKEDIN"));
		// With no filter the oldest-item URI yields one row, d, which has the smallest timestamp
		// (1).
		assertEquals(List.of("d"), query(oldest, null));
		assertEquals(List.of("c"), query(oldest, "activity_serviceName=? OR activity_serviceName=?", "FACEBOOK", "LINKEDIN"));
		// A selection that matches nothing gives an empty list, not an error.
		assertEquals(List.of(), query(oldest, "activity_serviceName='YOUTUBE'"));
	}

	@Test
	public void deletingBaseUriDropsDatabase() {
		activity("a", 10, 0, "FACEBOOK");
		// Deleting the base URI reports a count of 1 here, and afterwards the table is empty yet
		// still accepts inserts, as the next two lines check.
		assertEquals(1, mResolver.delete(StarlikeContract.BASE_CONTENT_URI, null, null));
		assertEquals(List.of(), query(StarlikeContract.Activity.CONTENT_URI, null));
		activity("b", 10, 0, "FACEBOOK");
		assertEquals(List.of("b"), query(StarlikeContract.Activity.CONTENT_URI, null));
	}

	@Test
	public void muteWithSameIdAndServiceReplaces() {
		// The first two mutes share id and service, so the second replaces the first and two rows
		// remain; sorted by display_name, the last row is the replacement "Anna", after the
		// FACEBOOK "Ann".
		String[][] mutes = {{"1", "TWITTER", "Ann"}, {"1", "TWITTER", "Anna"}, {"1", "FACEBOOK", "Ann"}};
		for (String[] m : mutes) {
			ContentValues v = new ContentValues();
			v.put("id", m[0]);
			v.put("service_type", m[1]);
			v.put("display_name", m[2]);
			mResolver.insert(StarlikeContract.Mute.CONTENT_URI, v);
		}
		Cursor c = mResolver.query(StarlikeContract.Mute.CONTENT_URI, null, null, null, "display_name");
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals("Anna", c.getString(c.getColumnIndexOrThrow("display_name")));
		c.close();
	}
}
