/*
 * Holds one raw notification feed row: id, timestamp, event type string and contents; toString
 * prints all four fields.
 */
package io.getrelevant.app.types;

import java.sql.Timestamp;

public class NotificationFeedRawData {
	public int _id;
	public Timestamp _timestamp;
	public String _evenType;
	public String _contents;
	
	/**
	 * Arguments are id, timestamp, event type and contents, in that order; the event type goes
	 * into _evenType.
	 */
	public NotificationFeedRawData(int id,Timestamp timestamp,String eventType,String contents) {
		this._id = id;
		this._timestamp = timestamp;
		this._evenType = eventType;
		this._contents = contents;
	}
	@Override
	public String toString(){
		return ("NotificationFeedAppletData : " +
				"_id=" + _id + ", _timestamp=" + _timestamp + ", _eventType=" + _evenType + ", " +
				"_contents=" + _contents);
	}
}
