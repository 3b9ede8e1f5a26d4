/*
 * Streams the stored position log back as `PositionLocation` records through an `Iterator`.
 * `hasNext` reads one record ahead and holds it until `next` hands it out. End of file or a read
 * error closes the stream, after which the iterator reports no more items.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public class PositionLogReader
{
	private static final String LOGTAG = "PositionLogReader";

	/**
	 * Each call opens the log file afresh, so every iterator starts from the first record.
	 */
	public static PositionLocationFromFile getLocations(Context ctx) 
		{
		
		return new PositionLocationFromFile(ctx);
	}

	public static class PositionLocationFromFile implements Iterator<PositionLocation>
	{
		private Context _ctx;
		private DataInputStream fIn=null;
	        private LocationSerialHelper inLocation=null;

		public PositionLocationFromFile(Context ctx)
		{
			_ctx = ctx;
			
			try
			{
				// Opens the file for reading from the app's private files. The append flag has no
				// effect on input.
				FileInputStream fis = (FileInputStream)openFile(PositionLogWriter.POSITION_LOG_FILE_PATH, true, true);
				fIn = new DataInputStream(new BufferedInputStream(fis));
			}
			catch (FileNotFoundException e)
			{
				// When the file does not exist, `fIn` stays null and `hasNext` returns false from
				// the start.
				Log.i(LOGTAG, "Unable to open log file: " + PositionLogWriter.POSITION_LOG_FILE_PATH);
			}
		}

		public Closeable openFile(String name, boolean in, boolean append) throws FileNotFoundException
		{
			if(in)
				return _ctx.openFileInput(name);
			else
				return _ctx.openFileOutput(name,  (append ? Context.MODE_APPEND : Context.MODE_PRIVATE));
		}
	    
		protected void finalize()
		{
			close();
		}
	
		/**
		 * Reads at most one record per pending slot. Repeated calls without `next` return the same
		 * cached record instead of consuming more of the file.
		 */
		public boolean hasNext()
		{
			if((inLocation == null) && (fIn != null))
			{
				try
				{
                    inLocation = new LocationSerialHelper();

					inLocation.readData(fIn);
				}
				catch(EOFException e)
				{
					inLocation = null;
					close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					inLocation = null;
					close();
				}
			}
			
			return inLocation != null;
		}
		
		/**
		 * Returns null once the log is exhausted instead of throwing. Clearing the slot lets the
		 * next `hasNext` read a fresh record.
		 */
		public PositionLocation next()
		{
			PositionLocation retval = null;
			
			if(hasNext())
			{
				retval = inLocation.location();
				inLocation = null;
			}
			
			return retval;
		}
		
		/**
		 * Does nothing. Records cannot be removed through this iterator.
		 */
		public void remove()
		{
		}
	    
		/**
		 * Setting `fIn` to null makes repeated calls harmless and stops any further reads.
		 */
		public void close()
	    {
	    	if(fIn != null)
	    	{
				try 
				{
					fIn.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				
	    		fIn = null;
	    	}
	    }
	}
}
