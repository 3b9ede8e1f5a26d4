/*
 * Holds one notification feed row tied to an applet: id, timestamp, contents, person name and
 * applet name; toString prints all five fields.
 */
package io.getrelevant.app.types;

import java.sql.Timestamp;

public class NotificationFeedAppletData {
	public int _id;
	public Timestamp _timestamp;
	public String _contents;
	public String _appletName;
	public String _personName;
	
	/**
	 * The parameter order puts personName before appletName, unlike the field order, so callers
	 * must pass them in that order.
	 */
	public NotificationFeedAppletData(int id,Timestamp timestamp,String contents,String personName,String appletName) {
		this._id = id;
		this._timestamp = timestamp;
		this._contents = contents;
		this._personName = personName;
		this._appletName = appletName;
	}
	@Override
	public String toString(){
		return ("NotificationFeedAppletData : " +
				"_id=" + _id + ", _timestamp=" + _timestamp + ", _contents=" + _contents + ", _personName =" +_personName+ ", " +
				"_appletName=" + _appletName);
	}
}
