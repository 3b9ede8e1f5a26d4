/*
 * Turns an Android status-bar notification into a flat String-to-Object map of its details and
 * records each arrival in the persistent log of RelevantDB. Notifications from the two Facebook
 * package names are also classified as message, comment, friend request or invitation. This uses
 * the tag prefix first, then the ticker text, which can override it. The substring helpers below
 * then pull the sender name and body out of the ticker text. An unrecognised Facebook notification
 * yields null instead of a map, so callers must handle a null result.
 */
package io.getrelevant.service.dal;

import android.app.Notification;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import io.getrelevant.app.types.FacebookNotificationType;
import io.getrelevant.service.db.RelevantDB;

import java.util.HashMap;

/**
 * Parsing notifications from various app source
 */
public class NotificationsParser {
    /**
     * Simple class name, used as the log tag by every Log call here.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Given a StatusBarNotification, formulates a <String, Object> Map with its details
     * @param sbn Status bar notifications received for handling.
     * @return  A map with the notification details
     */
    public HashMap<String, Object> GetNotificationsdata(StatusBarNotification sbn)
    {
        HashMap<String, Object> event_data = new HashMap<String, Object>();
        Log.i(TAG, "sbn.getPackageName() = " + sbn.getPackageName());
        // The event type is the package name behind a fixed "notification." prefix, so each source
        // app gets its own event type.
        event_data.put("event_type", "notification." + sbn.getPackageName());
        event_data.put("package", sbn.getPackageName());
        event_data.put("id", sbn.getId());
        event_data.put("tag", sbn.getTag());
        event_data.put("contents", sbn.getNotification().tickerText);
        event_data.put("posttime", sbn.getPostTime());
        event_data.put("icon", sbn.getNotification().icon);

        try {
            // On platforms whose StatusBarNotification lacks getKey the call throws
            // NoSuchMethodError, which is caught so the map still gets an empty "key".
            event_data.put("key", sbn.getKey());
        } catch (Exception | NoSuchMethodError e) {
            event_data.put("key","");
        }

        if (sbn.getNotification().extras != null) {
            if (sbn.getNotification().extras.get(Notification.EXTRA_TITLE) != null) {
                event_data.put("title", sbn.getNotification().extras.get(Notification.EXTRA_TITLE));
            }
            if (sbn.getNotification().extras.get(Notification.EXTRA_TEXT) != null) {
                event_data.put("text", sbn.getNotification().extras.get(Notification.EXTRA_TEXT));
            }
            if (sbn.getNotification().extras.get(Notification.EXTRA_BIG_TEXT) != null) {
                event_data.put("bigText", sbn.getNotification().extras.get(Notification.EXTRA_BIG_TEXT));
            }
            if (sbn.getNotification().extras.get(Notification.EXTRA_SMALL_ICON) != null) {
                // When the extras carry a small icon it replaces the "icon" value stored from
                // Notification.icon above.
                event_data.put("icon", sbn.getNotification().extras.get(Notification.EXTRA_SMALL_ICON));
            }
            // Stored without a null check, so "summaryText" is always present once extras exist,
            // possibly with a null value.
            event_data.put("summaryText", sbn.getNotification().extras.get(Notification.EXTRA_SUMMARY_TEXT));
        }

        // Log Notification Received
        (RelevantDB.getInstance()).InsertPersistentLogEntry("Received event from package: " + sbn.getPackageName());

        // Only these two exact package names get the classification below; every other package
        // returns the generic map built above.
        if (sbn.getPackageName().equals("com.facebook.katana") || sbn.getPackageName().equals("com.facebook.orca")) {
            Log.i(TAG,"Got facebook notification");
            Notification n = sbn.getNotification();
            FacebookNotificationType nt = null;

            // The tag prefix gives a first guess ("t_mid" for message, "comment" for comment); a
            // null tag leaves the type unset for the ticker checks.
            String tag = sbn.getTag();
            if (tag != null) {
                if (tag.startsWith("t_mid")) {
                    nt = FacebookNotificationType.MESSAGE;
                } else if (tag.startsWith("comment")) {
                    nt = FacebookNotificationType.COMMENT;
                }
            }

            if (n != null)
                {
                // A null ticker becomes "", so none of the phrase checks match and only the
                // tag-based type can survive.
                String tickerText = n.tickerText != null ? n.tickerText.toString() : "";

                // Friend Request ( eg: John Doe sent you a friend request.)
                if (tickerText.contains("sent you a friend request"))
                    nt = FacebookNotificationType.FRIEND_REQUEST;

                // Comment ( eg: John Doe commented on your photo: "Hello")
                else if (tickerText.contains("commented on your photo: \""))
                    nt = FacebookNotificationType.COMMENT;


                // Invitation ( eg: John Doe invited you to Johny's event( for 19 feb).
                else if (tickerText.contains(" invited you to "))
                    nt = FacebookNotificationType.INVITATION;

                // Unrecognised facebook notification
                if (nt == null)
                    return null;

                // Each case stores the type name as "subtype" and a sender name, which can be null
                // when the marker phrase is absent. "comment" holds the extracted body, or null
                // for friend requests.
                switch (nt)
                {
                    case MESSAGE:
                    {
                        event_data.put("subtype", nt.toString());
                        event_data.put("name", GetFacebookUserNamefrmNotification(tickerText, nt));
                        event_data.put("comment", GetFacebookMessagefrmNotification(tickerText));
                        break;
                    }

                    case COMMENT:
                    {
                        event_data.put("subtype", nt.toString());
                        event_data.put("name", GetFacebookUserNamefrmNotification(tickerText, nt));
                        event_data.put("comment", GetFacebookCommentfrmNotification(tickerText));
                        break;
                    }

                    case FRIEND_REQUEST:
                    {
                        event_data.put("subtype", nt.toString());
                        event_data.put("name", GetFacebookUserNamefrmNotification(tickerText, nt));
                        event_data.put("comment", null);
                        break;
                    }

                    case INVITATION:
                    {
                        event_data.put("subtype", nt.toString());
                        event_data.put("name", GetFacebookUserNamefrmNotification(tickerText, nt));
                        event_data.put("comment", GetFacebookInvitationfrmNotification(tickerText));
                        break;
                    }

                    default:
                        return null;
                }
            }
        }
        return event_data;
    }

    /**
     * Given a facebook notification tickerText, return the user name
     * @param tickerText    Notification text
     * @param nt            Notification Type
     * @return  Parsed User name from notification
     */
    public String GetFacebookUserNamefrmNotification(String tickerText, FacebookNotificationType nt)
    {
        String searchstr;
        int index;
        String user_name = null;
        // Picks the phrase that immediately follows the sender's name for each type; the name is
        // everything before its first occurrence.
        switch(nt)
        {
            case COMMENT:
            {
                searchstr =  " commented on";

                break;
            }

            case INVITATION:
            {
                searchstr =  " invited you to ";

                break;
            }

            case MESSAGE:
            {
                searchstr =  ":";

                break;
            }

            case FRIEND_REQUEST:
            {
                searchstr =  " sent you a friend request";

                break;
            }

            default:
                return null;
        }

        index = tickerText.indexOf(searchstr);
        // Example: "John Doe commented on your photo: \"Hello\"" finds " commented on" at index 8,
        // giving "John Doe". For MESSAGE, "Jane: hi" cuts at the first colon, giving "Jane". A
        // missing marker gives null.
        user_name = index < 0 ? null : tickerText.substring(0,index);
        Log.i(TAG, "GetFacebookUserNamefrmNotification: name = "+ user_name);
        return user_name;
    }

    /**
     * Comment extraction from notification string
     * @param tickerText    Notification text
     * @return  Comment extracted from notification
     */
    public String GetFacebookCommentfrmNotification(String tickerText)
    {
        int start;
        int end;
        String comment;
        String searchstr1 =  ": \"";
        String searchstr2 =  "\"";

        start = tickerText.indexOf(searchstr1);
        end = tickerText.lastIndexOf(searchstr2);
        // The body lies between the first colon-space-quote and the last quote. Example: "John Doe
        // commented on your photo: \"Hello\"" gives start 32 and end 40, so substring(35, 40) is
        // "Hello". If the only quote is the opening one, end is 34, below 35, and the result is
        // null instead of an exception.
        comment = start < 0 || end < start + searchstr1.length() ? null : tickerText.substring(start + searchstr1.length(), end);
        Log.i(TAG, "GetFacebookCommentfrmNotification: comment = "+ comment);
        return comment;

    }

    /**
     * Message extraction from notification string
     * @param tickerText    Notification text
     * @return  Text following the first ": "
     */
    public String GetFacebookMessagefrmNotification(String tickerText)
    {
        int start;
        String message;
        String searchstr1 =  ": ";

        start = tickerText.indexOf(searchstr1);
        // Everything after the first ": " is kept, so colons later in the message survive.
        // Example: "Jane: hi: there" gives start 4 and returns "hi: there".
        message = start < 0 ? null : tickerText.substring(start + searchstr1.length());
        Log.i(TAG, "GetFacebookMessagefrmNotification: message = "+ message);
        return message;

    }

    /**
     * Invitation extraction from notification string
     * @param tickerText    Notification text
     * @return  Text following the first "event "
     */
    public String GetFacebookInvitationfrmNotification(String tickerText)
    {
        int start;
        String message;
        String searchstr1 =  "event ";

        start = tickerText.indexOf(searchstr1);
        // Returns all text after the first "event ". Example: "John Doe invited you to Johny's
        // event for 19 feb" returns "for 19 feb". A ticker without "event " returns null.
        message = start < 0 ? null : tickerText.substring(start + searchstr1.length());
        Log.i(TAG, "GetFacebookInvitationfrmNotification: message = "+ message);
        return message;

    }


}
