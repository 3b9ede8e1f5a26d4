/*
 * Converts a PositionLocation to and from a compact binary record, either through Java's
 * Externalizable serialization or directly over DataInput/DataOutput streams. writeData and
 * readData must keep exactly the same field order. Accuracy, altitude, bearing and speed are
 * optional, and each is preceded by a boolean presence flag. Latitude, longitude, provider, time
 * and the time-zone offset are always written. readData fills the wrapped location in place, which
 * is why the no-argument constructor prepares an empty one.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import android.location.Location;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class LocationSerialHelper implements Externalizable 
{

	private PositionLocation _location;
	
	/**
	 * Externalizable requires a public no-argument constructor, which deserialization calls before
	 * readExternal.
	 */
	public LocationSerialHelper()
	{
		// Start from a cleared location that readData fills in
		Location l = new Location("");
		l.reset();
		_location = new PositionLocation(l);
	}
	
	public LocationSerialHelper(PositionLocation inLocation)
	{
		_location = inLocation;
	}
	
	public PositionLocation location()
	{
		return _location;
	}
	
	@Override
	public void readExternal(ObjectInput in) 
		throws IOException, ClassNotFoundException 
	{
		readData(in);
	}
	
	@Override
	public void writeExternal(ObjectOutput out) 
		throws IOException 
	{
		writeData(out);
	}

	public void readData(DataInput in) 
		throws IOException, EOFException 
	{
		// When a flag is false the matching field is not touched, so it keeps whatever value the
		// wrapped location already held.
		boolean inBool = in.readBoolean();
		
		if (inBool)
		{
			_location.location().setAccuracy(in.readFloat());
		}
		
		inBool = in.readBoolean();
		
		if (inBool)
		{
			_location.location().setAltitude(in.readDouble());
		}
		
		inBool = in.readBoolean();
		
		if (inBool)
		{
			_location.location().setBearing(in.readFloat());
		}
		
		_location.location().setLatitude(in.readDouble());
		_location.location().setLongitude(in.readDouble());
		// The provider goes through modified UTF-8, so writeData needs a non-null provider string.
		_location.location().setProvider(in.readUTF());
		
		inBool = in.readBoolean();
		
		if (inBool)
		{
			_location.location().setSpeed(in.readFloat());
		}
		
		_location.location().setTime(in.readLong());
		_location.setTimeZoneOffset(in.readInt());
	}
	
	public void writeData(DataOutput out) 
		throws IOException 
	{
		// Each presence flag is written before its value, matching the read order in readData.
		out.writeBoolean(_location.location().hasAccuracy());
		
		if (_location.location().hasAccuracy())
		{
			out.writeFloat(_location.location().getAccuracy());
		}
		
		out.writeBoolean(_location.location().hasAltitude());
		
		if (_location.location().hasAltitude())
		{
			out.writeDouble(_location.location().getAltitude());
		}
		
		out.writeBoolean(_location.location().hasBearing());
		
		if (_location.location().hasBearing())
		{
			out.writeFloat(_location.location().getBearing());
		}
		
		out.writeDouble(_location.location().getLatitude());
		out.writeDouble(_location.location().getLongitude());
		out.writeUTF(_location.location().getProvider());
		
		out.writeBoolean(_location.location().hasSpeed());
		
		if (_location.location().hasSpeed())
		{
			out.writeFloat(_location.location().getSpeed());
		}
		
		out.writeLong(_location.location().getTime());
		// The offset is written last as an int and read back into PositionLocation, not into the
		// Location.
		out.writeInt(_location.timeZoneOffset());
	}
	
}
