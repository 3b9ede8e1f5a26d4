/*
 * Appends Android location fixes to a private log file and keeps that file limited to a time
 * window. `writeLocationToLog` first checks whether a day has passed since the last trim and, if
 * so, rewrites the file with only recent records. It then drops fixes that arrive too soon after
 * the last logged one and appends the rest. The earliest-record time is seeded from the file at
 * construction and refreshed on each rewrite, which lets trimming be skipped when nothing is old
 * enough. `purge` empties the file.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class PositionLogWriter
{
    private static final String LOGTAG = "PositionLogWriter";

    private Context _ctx;
    private boolean _running = false;
    /**
     * Time of the oldest record believed to be in the log, or -1 when unknown or empty.
     */
    private long _firstLoggedLocationTime = -1;
    /**
     * Time of the last fix accepted for writing, or -1 before any fix. The spacing check uses it.
     */
    private long _mostRecentlyLoggedLocationTime = -1;
    private long _lastTruncateTime = -1;
    
    /**
     * Ten minutes in milliseconds.
     */
    private final static long DEFAULT_FIX_MS = 10 * 60 * 1000;
    
    /**
     * Minimum spacing between logged fixes. The tolerance `_fixPadMs` shortens it.
     */
    public long _fixMs = DEFAULT_FIX_MS;
    public long _fileTimeWindow = LOGFILE_TIME_WINDOW;
    public long _fixPadMs = 60 * 1000;

    public long _logTruncateRunTime = 0;
    /**
     * Trimming is attempted at most once per this interval, one day by default.
     */
    public long _logTruncateIntervalMs = 24 * 60 * 60 * 1000;
        
    private final static String POSITION_LOG_FILE_DIR = "";
    private final static String POSITION_LOG_FILE_NAME = "seerpositionlog";
    private static final String TEMP_POSITION_LOG_FILE_PATH = "seerpositionlog.tmp";
    /**
     * The path is just the file name. It is resolved inside the app's private files area by the
     * `Context` file methods.
     */
    public final static String POSITION_LOG_FILE_PATH = POSITION_LOG_FILE_DIR + POSITION_LOG_FILE_NAME;

    /**
     * Reads only the first record of any existing log so the window check knows the oldest time.
     * It closes the iterator right after.
     */
    public PositionLogWriter(Context ctx, long inFixMs, long inFileTimeWindow)
    {
        _fixMs = inFixMs;
        _fileTimeWindow = inFileTimeWindow;
        _ctx = ctx;
        
        //determine the timestamp of the first valid fix in the log (if one exists), 
        //to ensure the file time window is maintained.
        PositionLogReader.PositionLocationFromFile locationIter = PositionLogReader.getLocations(_ctx);
        
        if(locationIter.hasNext())
        {
            PositionLocation location = locationIter.next();
            _firstLoggedLocationTime = location.location().getTime();
        }
        
        locationIter.close();
        
        //start the timer for truncation
        _lastTruncateTime = System.currentTimeMillis();
    }
    
    private Closeable openFile(String name, boolean in, boolean append) throws FileNotFoundException
    {
        if(in)
            return _ctx.openFileInput(name);
        else
            return _ctx.openFileOutput(name,  (append ? Context.MODE_APPEND : Context.MODE_PRIVATE));
    }
    
    /**
     * Uses a ten-minute fix spacing and the 30-day file window.
     */
    public PositionLogWriter(Context ctx)
    {
        this(ctx, DEFAULT_FIX_MS, LOGFILE_TIME_WINDOW);
    }
    
    public void writeLocationToLog(Location location)
    {
        //if the time since last truncate exceeds the log file truncation interval 
        //then truncate the log file to the file time window.
        if((_lastTruncateTime > 0) && ((_lastTruncateTime + _logTruncateIntervalMs) < System.currentTimeMillis()))
        {
            truncateLogFile();
            _lastTruncateTime = System.currentTimeMillis();
        }
        
        
        //ensure the most recent fix was sufficiently far in the past
        if(((_mostRecentlyLoggedLocationTime > 0) && 
                (_mostRecentlyLoggedLocationTime + (_fixMs - _fixPadMs)) > location.getTime()))
        {
            Log.i(LOGTAG, "Dropping fix - occurred too soon");
        }
        else
        {
            // Recorded before writing, so a fix whose write fails still counts toward the spacing
            // check.
            _mostRecentlyLoggedLocationTime = location.getTime();
            
            // Seeds the oldest time for a log that was empty when the writer started.
            if(_firstLoggedLocationTime == -1)
                _firstLoggedLocationTime = location.getTime();
        
            PositionLocation newPosition = new PositionLocation(location);
        
            Log.i(LOGTAG, String.format("Location changed: %s,%d,%f,%f,%f,%f,%f", 
                        location.getProvider(),
                        location.getTime(), 
                        location.getLatitude(),
                        location.getLongitude(),
                        location.getAccuracy(),
                        location.getBearing(),
                        location.getSpeed()));

            DataOutputStream oos = null;
            try
            {
                LocationSerialHelper serialHelper = new LocationSerialHelper(newPosition);
                
                //add the new fix to the log.
                BufferedOutputStream fos = new BufferedOutputStream((FileOutputStream)openFile(POSITION_LOG_FILE_PATH, false, true));

                oos = new DataOutputStream(fos);
                
                serialHelper.writeData(oos);

                oos.flush();
                oos.close();
            } 
            catch (IOException e)
            {
                // Attempts to close the stream after a failed write. A second failure while
                // closing is ignored.
                e.printStackTrace();
                try
                {
                    if (oos != null)
                        oos.close();
                }
                catch (IOException e1)
                {
                }
            }
        }
    }
   
    /**
     * Copies the whole file through channels. `FileOutputStream` without append replaces any
     * existing content at `to`, and both channels are closed in `finally` whether or not the copy
     * succeeds.
     */
    public static void copyFile(String from,String to) throws IOException
    {
        FileChannel inChannel = new FileInputStream(from).getChannel();

        FileChannel outChannel = null;

        try

        {

            outChannel = new FileOutputStream(to).getChannel();

            inChannel.transferTo(0, inChannel.size(), outChannel);

        }

        catch (IOException e)

        {

            throw e;

        }

        finally

        {

            if (inChannel != null)

                inChannel.close();

            if (outChannel != null)

                outChannel.close();

        }

    }
    
    /**
     * Keeps only records at or after `now − _fileTimeWindow`. It does nothing unless the known
     * oldest record falls before that point, and an unknown oldest time (-1) skips the rewrite.
     */
    private boolean truncateLogFile()
    {
        boolean result = true;
        //create a window
        long timeWindowBegin = System.currentTimeMillis() - _fileTimeWindow;
        
        if((_firstLoggedLocationTime > 0) && (_firstLoggedLocationTime < timeWindowBegin))
        {
        
            //copy the contents of the old log file as long as that content is after the time window start
            try
            {
                FileOutputStream fos = (FileOutputStream)openFile(TEMP_POSITION_LOG_FILE_PATH, false, false);
                DataOutputStream oos = new DataOutputStream(new BufferedOutputStream(fos));
                
                PositionLogReader.PositionLocationFromFile locationIter = PositionLogReader.getLocations(_ctx);
                
                //cache the time of the first logged location
                _firstLoggedLocationTime = -1;

                while(locationIter.hasNext())
                {
                    PositionLocation location = locationIter.next();
                    
                    // With the 30-day window and current time N, a record is kept when its time is
                    // at least N − 2592000000.
                    if(location.location().getTime() >= timeWindowBegin)
                    {
                        if(_firstLoggedLocationTime == -1)
                            _firstLoggedLocationTime = location.location().getTime();
                        
                        LocationSerialHelper serialHelper = new LocationSerialHelper(location);
                        serialHelper.writeData(oos);
                    }
                }
                
                //clean up
                locationIter.close();
                oos.flush();
                oos.close();
                
                //replace old log file with the truncated version
                copyFile(_ctx.getFileStreamPath(TEMP_POSITION_LOG_FILE_PATH).getPath(), _ctx.getFileStreamPath(POSITION_LOG_FILE_PATH).getPath());
                _ctx.deleteFile(TEMP_POSITION_LOG_FILE_PATH);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                result = false;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                result = false;
            }
            
        }

        // False only when opening, reading or copying threw. Skipping or a successful rewrite both
        // return true.
        return result;
    }
    
    /**
     * Removes all the data from the position log
     */
    public void purge()
    {
        try
        {
            // Opening without append truncates the file to zero length. The in-memory first and
            // latest times are left unchanged, so the spacing check still applies to the next fix.
            FileOutputStream oos = (FileOutputStream)openFile(POSITION_LOG_FILE_PATH, false, false);
            oos.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds the int maximum. The `30L`
     * literal keeps the product in long arithmetic.
     */
    private static final long LOGFILE_TIME_WINDOW = 30L * 24 * 60 * 60 * 1000;
}
