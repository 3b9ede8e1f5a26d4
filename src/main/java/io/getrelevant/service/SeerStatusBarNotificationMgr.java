/*
 * Builds and refreshes the app's ongoing status bar notification from notification data stored in
 * RelevantDB. refreshNotification posts the result of buildNotification(false) under one fixed ID.
 * buildNotification decides between a plain builder notification and custom RemoteViews layouts.
 * For the custom case it relies on getUnreadNotifications, which clears the layouts and fills them
 * with one row and one header icon per stored entry. The nested NotificationListItemAdapter binds
 * title, time and logo strings from a list of maps into list rows, using the same context.
 */
package io.getrelevant.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.parse.ParseUser;

import io.getrelevant.app.NewMainActivity;
import io.getrelevant.app.SplashActivity;
import io.getrelevant.app.Utils;
import io.getrelevant.app.types.NotificationFeedAppletData;
import io.getrelevant.app.types.NotificationFeedRawData;
import io.getrelevant.service.db.RelevantDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SeerStatusBarNotificationMgr {
	private Context mCtx;
	public static final int SERVICE_RUNNING_NOTIFICATION_ID = 1;

	private String TAG = getClass().getSimpleName();

	public SeerStatusBarNotificationMgr(Context ctx) {
		mCtx = ctx;

	}

	// Builds the ongoing status bar notification; while starting (or signed
	// out) only the plain builder content is shown.
	public Notification buildNotification(boolean starting) {
		Intent notificationIntent = new Intent(mCtx, NewMainActivity.class);
		if (ParseUser.getCurrentUser() == null) {
			notificationIntent = new Intent(mCtx, SplashActivity.class);
			starting = true;
		}

		PendingIntent notificationPendingIntent = PendingIntent.getActivity(
				mCtx, 0, notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx);

		((BitmapDrawable) mCtx.getResources().getDrawable(
				R.drawable.relevant_logo_1)).getBitmap();

		builder.setSmallIcon(R.drawable.relevant_logo_2_48)
				.setContentIntent(notificationPendingIntent)
				.setPriority(Notification.PRIORITY_MAX)
				.setContentTitle("Relevant").setContentText("Starting up..")
				.setOngoing(true);

		// This text replaces "Starting up.." set just above.
		if (ParseUser.getCurrentUser() == null) {
			// No User. Show Notification to signIn.
			builder.setContentText("Sign in to filter Notifications.");
		}

		Notification notification;

		// When not starting, getUnreadNotifications fills the custom layouts. With zero rows only
		// the compact contentView is attached; otherwise the expanded layout is also set as
		// bigContentView and the small icon changes.
		if (!starting) {
			RemoteViews contentView = new RemoteViews(mCtx.getPackageName(),
					R.layout.notifications_screen_embedded_header);
			RemoteViews expandedView = new RemoteViews(mCtx.getPackageName(),
					R.layout.notifications_screen_embedded);

			int numUnreadNotifications = getUnreadNotifications(contentView,
					expandedView);

			if (numUnreadNotifications == 0) {
				contentView.setImageViewResource(R.id.notfn_header_logo,
						R.drawable.relevant_logo_1);
				contentView.setTextViewText(R.id.tv_notfn_title,
						"No Relevant Notifications");
				builder.setContentText("No Relevant Notifications");
				notification = builder.build();
			} else {
				contentView.setImageViewResource(R.id.notfn_header_logo,
						R.drawable.relevant_logo_blue);
				contentView.setTextViewText(R.id.tv_notfn_title,
						"" + numUnreadNotifications + " Relevant Notifications");
				expandedView.setTextViewText(R.id.tv_notfn_title, ""
						+ numUnreadNotifications + " Relevant Notifications");
				builder.setSmallIcon(R.drawable.relevant_logo_3_48);
				builder.setContentText("" + numUnreadNotifications
						+ " Relevant Notifications");

				notification = builder.build();
				notification.bigContentView = expandedView;
			}
			// Custom views are attached after build(), so they take the place of the builder's
			// default layout.
			notification.contentView = contentView;

		} else {
			notification = builder.build();
		}
		return notification;
	}

	// ----------- Begin Methods interacting with DB.

	public int getUnreadNotifications(RemoteViews contentView,
			RemoteViews expandedView) {

		int numUnreadNotifications = 0;

		PackageManager pk = mCtx.getPackageManager();
		RelevantDB.getInstance().ReadNotificationRawData(10);
		List<NotificationFeedAppletData> _notificationFeedAppletEntries = RelevantDB
				.getInstance().ReadNotificationAppletData(10, null, null);

		// Clears earlier rows first, so repeated refreshes do not stack duplicate rows and icons
		// in the reused container views.
		expandedView.removeAllViews(R.id.notfn_container);
		expandedView.removeAllViews(R.id.notfn_header_icon_row);
		contentView.removeAllViews(R.id.notfn_header_icon_row);

		// At most five of the up to ten entries read are shown.
		for (int i = 0; i < 5 && i < _notificationFeedAppletEntries.size(); i++) {
			JSONObject appletObjContent = null;
			try {
				RemoteViews nestedRowView = new RemoteViews(mCtx
						.getPackageName(),
						R.layout.notifications_screen_embedded_row);
				RemoteViews nestedHeaderIconView = new RemoteViews(mCtx
						.getPackageName(),
						R.layout.notifications_screen_embedded_header_image);
				appletObjContent = new JSONObject(
						_notificationFeedAppletEntries.get(i)._contents);
				NotificationFeedRawData notificationFeedRawData = RelevantDB
						.getInstance().ReadNotificationRawDataForID(
								_notificationFeedAppletEntries.get(i)._id);
				// getString and getBoolean throw when the key is missing, so these lines still
				// make the entry require appletName, appletTriggered and color, even though their
				// values are discarded.
				appletObjContent.getString("appletName");
				String appletType = appletObjContent.getString("appletType");
				String appletLogo = appletObjContent.getString("appletLogo");

				appletObjContent.getBoolean("appletTriggered");
				appletObjContent.getString("color");

				String message = appletObjContent.getString("message");

				if (!appletObjContent.isNull("personName")) {
					String personNameVal = appletObjContent
							.getString("personName");
					if (personNameVal.length() > 0) {
						message = personNameVal + " : " + message;
					}
				}
				// Caps the row text. For example, a 100-character message becomes its first 90
				// characters plus " ...".
				if (message.length() > 90)
					message = message.substring(0, 90) + " ...";

				nestedRowView.setTextViewText(R.id.tv_title, message);

				// Logos are chosen in increasing priority: the drawable named by appletLogo, then
				// the source app's icon from the raw record's "package" field, then a contact
				// thumbnail for PEOPLE applets. Each later success overwrites the earlier image,
				// and each failure leaves the previous one.
				try {
					if (appletLogo.length() > 0) {

						int resID = mCtx.getResources().getIdentifier(
								appletLogo, "drawable", mCtx.getPackageName());
						nestedRowView.setImageViewResource(R.id.iv_logo, resID);
						nestedHeaderIconView.setImageViewResource(R.id.iv_logo,
								resID);

					}
				} catch (Exception e1) {

				}
				try {
					JSONObject notificationRawJSON = new JSONObject(
							notificationFeedRawData._contents);
					nestedRowView
							.setTextViewText(
									R.id.tv_time,
									Utils.formatDateTime(mCtx,
											notificationFeedRawData._timestamp
													.toString()));

					Bitmap iconBitmap = io.getrelevant.ui.contactslist.util.Utils
							.drawableToBitmap(pk
							.getApplicationIcon(notificationRawJSON
									.getString("package")));
					nestedRowView.setImageViewBitmap(R.id.iv_logo, iconBitmap);
					nestedHeaderIconView.setImageViewBitmap(R.id.iv_logo,
							iconBitmap);
				} catch (Exception e) {

				}
				/*
				 * Override command for particular applets.
				 */
				if (appletType.equalsIgnoreCase("PEOPLE")) {

					String uriStr = appletObjContent.getString("uri");
					// The stored uri is a path appended to the contacts provider authority.
					Uri uri = Uri.parse("content://com.android.contacts"
							+ uriStr);

					Bitmap bitmap = io.getrelevant.ui.contactslist.util.Utils
							.getContactThumbnail(mCtx, uri);
					if (bitmap != null) {
						nestedRowView.setImageViewBitmap(R.id.iv_logo, bitmap);
						nestedHeaderIconView.setImageViewBitmap(R.id.iv_logo,
								bitmap);
					}

				}
				expandedView.addView(R.id.notfn_container, nestedRowView);
				expandedView.addView(R.id.notfn_header_icon_row,
						nestedHeaderIconView);
				// The same header icon view is added to both the expanded and the compact header
				// rows.
				contentView.addView(R.id.notfn_header_icon_row,
						nestedHeaderIconView);
				numUnreadNotifications++;

			} catch (Exception e) {
				Log.d(TAG, "Exception : " + e.toString() + ", "
						+ appletObjContent);
			}
		}
		return numUnreadNotifications;
	}

	/**
	 * Binds each map's "title", "time" and "appletlogo" values into a row. getItem returns the
	 * position rather than the map.
	 */
	public class NotificationListItemAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;

		public NotificationListItemAdapter(
				ArrayList<HashMap<String, String>> notifications) {

			data = notifications;
			inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			// A row view is inflated only when no recycled convertView is supplied.
			if (convertView == null) {
				vi = inflater.inflate(
						R.layout.notifications_screen_embedded_header, null);
			}
			TextView tv_title = (TextView) vi.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) vi.findViewById(R.id.tv_time);
			ImageView iv_logo = (ImageView) vi.findViewById(R.id.iv_logo);

			HashMap<String, String> notfn = data.get(position);

			tv_title.setText(notfn.get("title"));
			tv_time.setText(notfn.get("time"));

			try {
				// A missing "appletlogo" key or an unknown drawable name throws here and is
				// swallowed, leaving the row without a changed logo.
				String appletLogo = notfn.get("appletlogo");
				if (appletLogo.length() > 0) {

					int resID = mCtx.getResources().getIdentifier(appletLogo,
							"drawable", mCtx.getPackageName());
					Drawable appletLogoDrawable = mCtx.getResources()
							.getDrawable(resID);
					iv_logo.setImageDrawable(appletLogoDrawable);
				}
			} catch (Exception e) {
			}

			return vi;
		}
	}

	/**
	 * Reuses SERVICE_RUNNING_NOTIFICATION_ID, so each call updates the existing notification in
	 * place.
	 */
	public void refreshNotification() {
		NotificationManager mNotificationManager = (NotificationManager) mCtx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(SERVICE_RUNNING_NOTIFICATION_ID,
				buildNotification(false));
	}
}
