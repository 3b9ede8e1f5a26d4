/*
 * Keeps a three-week table of call and SMS interactions in the app's SQLite database and answers
 * ranking queries over it. init must run before start, and start before stop: init wires the
 * database adapter into ContactsComputeEngine and creates the two query services, and start sets
 * the engine's timing and registers its handler with PhoneCallHandler. Each Compute pass drops and
 * rebuilds ContactsInteractionsTable from the platform call log and from the SMS inbox and sent
 * box, stores the pass time under COMPONENT_NAME and sends an event.context.updated event. Both
 * query services share one SQL builder and differ only in whether counts are grouped by contactId
 * or by number.
 */
package io.getrelevant.contextengine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;

import io.getrelevant.app.types.EventType;
import io.getrelevant.contextengine.interfacelib.ContactsByNumberOfCallsQueryResult;
import io.getrelevant.contextengine.interfacelib.ContactsByNumberOfInteractionsQueryResult;
import io.getrelevant.contextengine.interfacelib.ContactsByNumberOfMessagesQueryResult;
import io.getrelevant.contextengine.interfacelib.ContactsQueryInterface;
import io.getrelevant.contextengine.interfacelib.PhoneNumbersByNumberOfCallsQueryResult;
import io.getrelevant.contextengine.interfacelib.PhoneNumbersByNumberOfInteractionsQueryResult;
import io.getrelevant.contextengine.interfacelib.PhoneNumbersByNumberOfMessagesQueryResult;
import io.getrelevant.contextengine.interfacelib.PhoneNumbersQueryInterface;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.contextengine.interfacelib.SeerLocation;
import io.getrelevant.contextengine.interfacelib.SeerTimeWindow;
import io.getrelevant.service.CommonUtils;
import io.getrelevant.service.dal.PhoneCallHandler;
import io.getrelevant.service.db.DBUtil;
import io.getrelevant.service.db.SeerDBAdapter;
import io.getrelevant.service.db.SeerDBConstants;

import java.util.HashMap;

public class ContactsContextPlugin {
	
	// log tag
	private static final String LOGTAG = "ContactsPluginImpl";
	
	// compute engine defaults
	private static final int COMPUTE_RETRY_DEFAULT_VALUE = 120000;			// 2min
	private static final int COMPUTE_INTERVAL_MS_DEFAULT_VALUE = 3600000;	// 1hour
	private static final int COMPUTE_RUN_TIME_DEFAULT_VALUE = -1;			// forever
	
    /**
     * Class.toString() yields "class " followed by the fully qualified name; this string is the
     * key for the recorded version and for the Compute timestamp that the query results return as
     * nTimeStamp, so writers and readers must use this same field.
     */
    private final String COMPONENT_NAME = this.getClass().toString();
	private Context _context;
	private SeerDBAdapter _dbAdapter;
	/**
	 * Created in init and reused by start and stop; its settings are assigned field by field
	 * rather than through a constructor.
	 */
	public ContactsComputeEngine _computeEngine;
    /**
     * Both query services are inner classes, so they read this plugin's _dbAdapter and
     * COMPONENT_NAME and query the table that Compute rebuilds.
     */
    public ContactsQueryService contactsQueryService;
    public PhoneNumbersQueryService phoneNumbersQueryService;
	
	
/* ==================== SYSTEM SERVICE INTERFACE ==================== */	
	public void init(Context context,SeerDBAdapter dbAdapter)
	{
        Log.i(LOGTAG, "init()");
		_context = context;
		_dbAdapter = dbAdapter;
        
		// initialize compute engine
		_computeEngine = new ContactsComputeEngine();
		_computeEngine._LogTag = "SeerContactsComputeEngine";
		// The engine has its own _dbAdapter field, which shadows the plugin's; Compute and the
		// scrapers use this copy, so it must be set before start().
		_computeEngine._dbAdapter = _dbAdapter;        

        // initialize query interfaces
        contactsQueryService = new ContactsQueryService();
        phoneNumbersQueryService = new PhoneNumbersQueryService();
		
        // record the component version
        _dbAdapter.recordComponentVersion(COMPONENT_NAME, "");
    }
	
	/**
	 * Must follow init, which creates the engine; the interval, run time and retry delay are set
	 * before Start() so the engine begins with them.
	 */
	public void start()
	{
        Log.i(LOGTAG, "start()");

 		// set compute engine parameters
		_computeEngine._computeIntervalMs = COMPUTE_INTERVAL_MS_DEFAULT_VALUE;
		_computeEngine._computeRunTimeParam = COMPUTE_RUN_TIME_DEFAULT_VALUE;
		_computeEngine._computeRetryDelayMS = COMPUTE_RETRY_DEFAULT_VALUE;
		 
		_computeEngine.Start();
		
		// Hands the engine's _handler to PhoneCallHandler so that phone-call events reach the
		// engine.
		PhoneCallHandler.getInstance(_context).registerEventHandler(_computeEngine._handler);
	}
	
	/**
	 * Only the engine is stopped; the query services keep reading the table as it was last built.
	 */
	public void stop()
	{
        Log.i(LOGTAG, "stop()");
        
        _computeEngine.Stop();
	}
	
/* ==================== COMPUTE ENGINE ==================== */    

	public class ContactsComputeEngine extends SeerComputeEngine{

		/**
		 * 3 × 7 × 24 × 60 × 60 × 1000 = 1,814,400,000 ms; both scrapers subtract this from the
		 * current time in ms and compare the result with the providers' date columns.
		 */
		private final long SCRAPE_TIME_WINDOW_DELTA_IN_MS = 3*7*24*60*60*1000L;		// 3 weeks
		private SeerDBAdapter _dbAdapter;
		
		/**
		 * Returns false, with no timestamp update and no event, when any step fails; the table has
		 * already been emptied by then, so queries see only the rows committed before the failure.
		 * On success the timestamp is stored in seconds (ms / 1000).
		 */
		public boolean Compute(Message msg)
		{
			Log.i(_LogTag, "Compute()");
            
			// rebuild contacts interactions table
			try {
				// Dropping and recreating the table makes each pass a full rebuild of the window,
				// so rows from an earlier pass are never counted again.
				DBUtil.recreate(_dbAdapter._database,
								"ContactsInteractionsTable",
								SeerDBConstants.ContactsInteractionTableSchema);
                Log.i(_LogTag, "Re-creating ContactsInteractionsTable");
			} catch (SQLiteException e) {
				Log.e(_LogTag,"Failed to re-create ContactsInteractionsTable");
				e.printStackTrace();
				return false;
			}
			// || short-circuits: when the call log fails, the SMS boxes are not read in this pass.
			if (!ScrapeCallLog() || !ScrapeSMSMailboxes())
				return false;			

			// update scrape-log
            _dbAdapter.updateComponentTimestamp(COMPONENT_NAME,System.currentTimeMillis()/1000L);
            
            // send context.updated event
            HashMap<String,Object> eventData = EventType.createEventData("event.context.updated");
    		// The context_type entry marks the update as coming from the contacts table.
    		eventData.put("context_type", "contacts");
			sendDataToRegisteredEventHandlers("event.context.updated", eventData);
			
            return true;
		}
		
		
		/**
		 * Inserts one ContactsInteractionsTable row per call-log entry dated inside the window.
		 * Returns true when the provider answered, even with no rows, and false on a null cursor
		 * or an SQLite error.
		 */
		private boolean ScrapeCallLog()
		{
	        Log.i(_LogTag,"ScrapeCallLog()");
	
	        // determine time window
	        long scrapeWindowBeginTimestamp = System.currentTimeMillis() - SCRAPE_TIME_WINDOW_DELTA_IN_MS;
	        
	        // get call log entries
	        final String field_number = CallLog.Calls.NUMBER;
			final String field_date = CallLog.Calls.DATE;
			final String field_type = CallLog.Calls.TYPE;      // 1: incoming, 2:outgoing, 3:missed
			final String field_duration = CallLog.Calls.DURATION;
	        // Column positions 0 to 3 read in the loop below follow this array's order: number,
	        // date, type, duration.
	        final String[] projection = new String[] {field_number, field_date, field_type, field_duration};
	        
	        // Starts false so that a null cursor reports failure; only the empty-result path and
	        // the completed loop set it true.
	        boolean bComplete = false;  // assume failure
	        Cursor c = _context.getContentResolver().query(
	        		CallLog.Calls.CONTENT_URI,
					projection,
					projection[1] + " >= " + String.valueOf(scrapeWindowBeginTimestamp),
					null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
	        // A null cursor means the provider query failed; bComplete stays false.
	        if (c == null)
	        {
	        	Log.e(_LogTag, "Failed to read CallLog database!");
	        }
	        else if (c.getCount() == 0)
	        {
	        	Log.i(_LogTag, "Empty CallLog database.");
	        	bComplete = true;	// the query worked, however, the database is empty
	        }
	        else 
	        {
		        // One transaction groups the inserts; endTransaction in the finally block commits
		        // only if setTransactionSuccessful was reached, otherwise it rolls back whatever
		        // has not yet been committed.
		        _dbAdapter._database.beginTransaction();
	    		try
		        {
			        while(c.moveToNext())
			        {
			        	// read fields
			        	String phoneNumber = c.getString(0);
			        	// The contact is looked up by the raw number, and the raw number is what
			        	// gets stored; SMS addresses, by contrast, pass through CleanPhoneNumber.
			        	int contactId = CommonUtils.ContactIdByPhoneNumber(_context,phoneNumber);
			        	// For example, a date of 90,500 ms becomes 90 s, because integer division
			        	// drops the remainder.
			        	long nCallTime = c.getLong(1)/1000L; // contacts DB uses sec, but CallDB uses ms
			        	// Stored next to the raw seconds; BuildContactsQueryString filters
			        	// normalizedTime by time window and timestamp by POI durations.
			        	long nNormalizedTime = CommonUtils.NormalizeTime(nCallTime); 
		                int nInteractionType  = c.getInt(2); /* 1=incoming, 2=outgoing, 3=missed */
			    		// Every type other than incoming and outgoing falls through to
			    		// MissedCallType.
			    		if (CallLog.Calls.INCOMING_TYPE == nInteractionType)
			    			nInteractionType = SeerContextEngineServiceConstants.IncomingCallType;
			    		else if (CallLog.Calls.OUTGOING_TYPE == nInteractionType)
			    			nInteractionType = SeerContextEngineServiceConstants.OutgoingCallType;
			    		else
			    			nInteractionType = SeerContextEngineServiceConstants.MissedCallType;
			    			
			        	// write to database
		        		Object[] data = {contactId,String.valueOf(phoneNumber),nCallTime,nNormalizedTime,c.getInt(3),nInteractionType};
		        		// Row values are positional: contact id, number, seconds, normalized
		        		// seconds, the duration column and the mapped type. SMS rows use the same
		        		// layout with 0 in the duration slot.
		        		DBUtil.insert(_dbAdapter._database, "ContactsInteractionsTable",
		        						data, SeerDBConstants.ContactsInteractionTableSchema);
			        	
			        	// Lets other database users in during a long scrape; Android may commit
			        	// the rows so far here and begin a new transaction, so a later error rolls
			        	// back only the rows inserted after the last yield.
			        	_dbAdapter._database.yieldIfContendedSafely();
			        }
			        // Reached only when every row was inserted, which marks the transaction for
			        // commit in the finally block.
			        _dbAdapter._database.setTransactionSuccessful();
			        bComplete = true;
		        }
		        catch (SQLiteException e)
		        {
		        	Log.e(_LogTag,e.toString());
		        }
		        finally
		        {
		            _dbAdapter._database.endTransaction();
		        }
	        }
	        // The cursor is closed on every path that obtained one, including the empty and error
	        // cases.
	        if (c != null)
	        	c.close();
	    
	        return bComplete;
		}
		
		/**
		 * Reads the SMS inbox and then the sent box, each in its own transaction. Returns true
		 * only when both cursors were obtained and both insert loops finished without an
		 * SQLiteException.
		 */
		private boolean ScrapeSMSMailboxes() 
		{
	        Log.i(_LogTag,"ScrapeSMSMailboxes()");
	
	    	// determine time window
	        long scrapeWindowBeginTimestamp = System.currentTimeMillis() - SCRAPE_TIME_WINDOW_DELTA_IN_MS;
	
	        // scrape the inbox and the sent box
	    	Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	    	// Index 0 is the inbox and index 1 the sent box; the loop bound and the message-type
	    	// choice below rely on this order.
	    	Uri[] SMSContentUris = {Uri.withAppendedPath(SMS_CONTENT_URI,"inbox"),
	    							Uri.withAppendedPath(SMS_CONTENT_URI,"sent")};
	    	// Only columns 1 (address) and 2 (date) are read below; _id is used for the sort
	    	// order.
	    	String[] messageProjection = {"_id","address","date"};	
	    	boolean bComplete = false;  // assume failure
	        for(int i=0;i<=1;i++) 
	        {
	        	// Uses the same window as the call log: the SMS date column is compared against
	        	// the cutoff in ms.
	        	Cursor c = _context.getContentResolver().query(
		        		SMSContentUris[i],
						messageProjection,
						messageProjection[2] + " >= " + String.valueOf(scrapeWindowBeginTimestamp),
						null,
						"_id ASC");
		        if (c != null) 
		        {
		        	Log.d(_LogTag,"ScrapeSMSMailboxes() : " +c.getCount());
			        // Set again for each mailbox, so a successful inbox does not hide a failed
			        // sent box: a later null cursor or exception resets it.
			        bComplete = true;
		        	if (c.getCount() == 0)
			    	{
		        		// skip empty mailboxes
		        	}
		        	else
		        	{
			        	// Inbox rows are stored as ReceivedMessageType and sent-box rows as
			        	// SentMessageType.
			        	int nMessageType = (i==0)? SeerContextEngineServiceConstants.ReceivedMessageType : SeerContextEngineServiceConstants.SentMessageType;

	    				_dbAdapter._database.beginTransaction();
	    	    		try
	    		        {
	    			        while(c.moveToNext())
	    			        {
			    	        	long nMessageTime = c.getLong(2)/1000L; // contacts DB uses sec, but MessageDB uses ms?
				    			long nNormalizedTime = CommonUtils.NormalizeTime(nMessageTime); 
			    	        	// Stays -1 when the address is null, so the row fails the
			    	        	// contactId>0 filter in contact rankings.
			    	        	int nContactId = -1;
			    				String Address = c.getString(1);
			    				if (Address != null)
			    	        	{
			    	        		nContactId = CommonUtils.ContactIdByPhoneNumber(_context,Address);
			    	        	}
			    	        	else
			    	        	{
			    	        		// Gives the row a placeholder number instead of null before it
			    	        		// reaches CleanPhoneNumber.
			    	        		Address = "Unknown";
			    	        	}

			        			// write to database
		    	        		Object[] data = {nContactId,String.valueOf(CommonUtils.CleanPhoneNumber(Address)),
		    	        						nMessageTime,nNormalizedTime,0,nMessageType};
		    	        		DBUtil.insert(_dbAdapter._database, "ContactsInteractionsTable",
		    	        						data, SeerDBConstants.ContactsInteractionTableSchema);
	    			        	_dbAdapter._database.yieldIfContendedSafely();
	    			        }
	    			        _dbAdapter._database.setTransactionSuccessful();
	    		        }
	    		        catch (SQLiteException e)
	    		        {
	    		        	Log.e(_LogTag,e.toString());
	        		        // Marks the pass as failed; the finally block then rolls back this
	        		        // mailbox's uncommitted rows, and the check below ends the loop.
	        		        bComplete = false;
	    		        }
	    		        finally
	    		        {
	    		            _dbAdapter._database.endTransaction();
	    		        }
	        		}
		        	c.close();
		        }
		        else
		        	bComplete = false;
		        // Stops after a failed inbox, so the sent box is not read and false is returned.
		        if (!bComplete) break;
	        }
	        return bComplete;
		}
	}

    
/* ==================== QUERY INTERFACE ============================*/

    // ----- Contacts Query Service ------
    class ContactsQueryService implements ContactsQueryInterface
    {
        /**
         * A separate tag from the outer LOGTAG, which the static builder uses.
         */
        private final static String LOGTAG = "SeerContactsQueryService";
        
        private ContactsQueryService()
        {
            // empty constructor
        }
        
        /**
         * Ranks contacts by how many table rows match the type mask CallType within the POI and
         * time window, highest count first; an nResultSize of 0 or less returns every group. An
         * unknown POI or an SQLite error yields nStatus -1 with zero results.
         */
        public ContactsByNumberOfCallsQueryResult GetTopContactsByNumberOfCalls(int CallType,
                                                            SeerLocation POI,
                                                            SeerTimeWindow TimeWindow,
                                                            int nResultSize)
        {
            Log.i(LOGTAG, "GetTopContactsByNumberOfCalls()");
            ContactsByNumberOfCallsQueryResult result = new ContactsByNumberOfCallsQueryResult();

            // build query string
            String queryString = ContactsPhoneNumberQueryService.BuildContactsQueryString(_dbAdapter, "contactId", CallType, POI, TimeWindow, nResultSize);
            // null means the POI could not be matched to a cluster, and the result reports failure
            // rather than an empty ranking.
            if (queryString == null) {
                Log.e(LOGTAG,"Query string could not be built.");
                result.nStatus = -1;
                result.setResultCount(0);
                return result;
            }

            // run query
            Log.i(LOGTAG, "Running query: ");
            Log.i(LOGTAG, queryString);
            try {
                Cursor c = _dbAdapter._database.rawQuery(queryString, null);

                // build result
                result.nConfidence = 1;     // no confidence for SQL DB
                // Sizing the result from getCount() keeps index within range, since each row
                // advances index once.
                result.setResultCount(c.getCount());
                // Columns follow the builder's projection: 0 is contactId, 1 is number and 2 is
                // COUNT(*).
                if (c.moveToFirst()) {
                    int index = 0;
                    do {
                        result.results[index].nContactId = c.getInt(0);
                        result.results[index].phoneNumber = new String(c.getString(1));
                        result.results[index].nNumCalls = c.getInt(2);
                        index++;
                    } while (c.moveToNext());
                }
                c.close();

                result.nStatus = 0;
                // nTimeStamp is the last successful Compute time in seconds, which tells callers
                // how fresh the ranking is.
                result.nTimeStamp = _dbAdapter.getComponentTimestamp(COMPONENT_NAME);
            } catch (SQLiteException e) {
                // Failure shows only as nStatus -1; the exception is printed, not rethrown.
                e.printStackTrace();
                result.nStatus = -1;
                result.setResultCount(0);
            }

            return result;
        }

        /**
         * Same flow as the call ranking, but MessageType is the type mask and the count goes into
         * nNumMessages.
         */
        public ContactsByNumberOfMessagesQueryResult GetTopContactsByNumberOfMessages(int MessageType,
                                                                    SeerLocation POI,
                                                                    SeerTimeWindow TimeWindow,
                                                                    int nResultSize)
        {
            Log.i(LOGTAG, "GetTopContactsByNumberOfMessages()");
            ContactsByNumberOfMessagesQueryResult result = new ContactsByNumberOfMessagesQueryResult();

            // build query string
            String queryString = ContactsPhoneNumberQueryService.BuildContactsQueryString(_dbAdapter, "contactId", MessageType, POI, TimeWindow, nResultSize);
            if (queryString == null) {
                Log.e(LOGTAG,"Query string could not be built.");
                result.nStatus = -1;
                result.setResultCount(0);
                return result;
            }

            // run query
            Log.i(LOGTAG, "Running query: ");
            Log.i(LOGTAG, queryString);
            try {
                Cursor c = _dbAdapter._database.rawQuery(queryString, null);

                // build result
                result.nConfidence = 1;     // no confidence for SQL DB
                result.setResultCount(c.getCount());
                if (c.moveToFirst()) {
                    int index = 0;
                    do {
                        result.results[index].nContactId = c.getInt(0);
                        result.results[index].phoneNumber = new String(c.getString(1));
                        result.results[index].nNumMessages = c.getInt(2);
                        index++;
                    } while (c.moveToNext());
                }
                c.close();

                result.nStatus = 0;
                result.nTimeStamp = _dbAdapter.getComponentTimestamp(COMPONENT_NAME);
            } catch (SQLiteException e) {
                e.printStackTrace();
                result.nStatus = -1;
                result.setResultCount(0);
            }

            return result;
        }

        /**
         * Passing 0 as the type skips the type filter, so every call and message row counts toward
         * a contact.
         */
        public ContactsByNumberOfInteractionsQueryResult GetTopContactsByNumberOfInteractions(SeerLocation POI,
                                                                            SeerTimeWindow TimeWindow,
                                                                            int nResultSize)
        {
            Log.i(LOGTAG, "GetTopContactsByNumberOfInteractions()");
            ContactsByNumberOfInteractionsQueryResult result = new ContactsByNumberOfInteractionsQueryResult();

            // build query string
            String queryString = ContactsPhoneNumberQueryService.BuildContactsQueryString(_dbAdapter, "contactId", 0, POI, TimeWindow, nResultSize);
            if (queryString == null) {
                Log.e(LOGTAG,"Query string could not be built.");
                result.nStatus = -1;
                result.setResultCount(0);
                return result;
            }

            // run query
            Log.i(LOGTAG, "Running query: ");
            Log.i(LOGTAG, queryString);
            try {
                Cursor c = _dbAdapter._database.rawQuery(queryString, null);

                // build result
                result.nConfidence = 1;     // no confidence for SQL DB
                result.setResultCount(c.getCount());
                if (c.moveToFirst()) {
                    int index = 0;
                    do {
                        result.results[index].nContactId = c.getInt(0);
                        result.results[index].phoneNumber = new String(c.getString(1));
                        result.results[index].nNumInteractions = c.getInt(2);
                        index++;
                    } while (c.moveToNext());
                }
                c.close();

                result.nStatus = 0;
                result.nTimeStamp = _dbAdapter.getComponentTimestamp(COMPONENT_NAME);
            } catch (SQLiteException e) {
                e.printStackTrace();
                result.nStatus = -1;
                result.setResultCount(0);
            }

            return result;
        }
    }

    // ----- Phone Numbers Query Service ------

    class PhoneNumbersQueryService implements PhoneNumbersQueryInterface
    {
        private final static String LOGTAG = "SeerPhoneNumbersQueryService";

        private PhoneNumbersQueryService()
        {
            // empty constructor
        }

        /**
         * Groups by number instead of contactId, so two numbers belonging to one contact are
         * ranked separately.
         */
        public PhoneNumbersByNumberOfCallsQueryResult GetTopPhoneNumbersByNumberOfCalls(int CallType,
                                                            SeerLocation POI,
                                                            SeerTimeWindow TimeWindow,
                                                            int nResultSize)
        {
            Log.i(LOGTAG, "GetTopPhoneNumbersByNumberOfCalls()");
            PhoneNumbersByNumberOfCallsQueryResult result = new PhoneNumbersByNumberOfCallsQueryResult();

            // build query string
            String queryString = ContactsPhoneNumberQueryService.BuildContactsQueryString(_dbAdapter, "number", CallType, POI, TimeWindow, nResultSize);
            if (queryString == null) {
                Log.e(LOGTAG,"Query string could not be built.");
                result.nStatus = -1;
                result.setResultCount(0);
                return result;
            }

            // run query
            Log.i(LOGTAG, "Running query: ");
            Log.i(LOGTAG, queryString);
            try {
                Cursor c = _dbAdapter._database.rawQuery(queryString, null);

                // build result
                result.nConfidence = 1;     // no confidence for SQL DB
                result.setResultCount(c.getCount());
                if (c.moveToFirst()) {
                    int index = 0;
                    do {
                        // Because grouping is on number, contactId is a bare column here, and
                        // SQLite takes its value from one row of the group.
                        result.results[index].nContactId = c.getInt(0);
                        result.results[index].phoneNumber = new String(c.getString(1));
                        result.results[index].nNumCalls = c.getInt(2);
                        index++;
                    } while (c.moveToNext());
                }
                c.close();

                result.nStatus = 0;
                result.nTimeStamp = _dbAdapter.getComponentTimestamp(COMPONENT_NAME);
            } catch (SQLiteException e) {
                e.printStackTrace();
                result.nStatus = -1;
                result.setResultCount(0);
            }

            return result;
        }

        /**
         * Same as GetTopPhoneNumbersByNumberOfCalls, but with the message-type mask and the count
         * in nNumMessages.
         */
        public PhoneNumbersByNumberOfMessagesQueryResult GetTopPhoneNumbersByNumberOfMessages(int MessageType,
                                                                    SeerLocation POI,
                                                                    SeerTimeWindow TimeWindow,
                                                                    int nResultSize)
        {
            Log.i(LOGTAG, "GetTopContactsByNumberOfMessages()");
            PhoneNumbersByNumberOfMessagesQueryResult result = new PhoneNumbersByNumberOfMessagesQueryResult();

            // build query string
            String queryString = ContactsPhoneNumberQueryService.BuildContactsQueryString(_dbAdapter, "number", MessageType, POI, TimeWindow, nResultSize);
            if (queryString == null) {
                Log.e(LOGTAG,"Query string could not be built.");
                result.nStatus = -1;
                result.setResultCount(0);
                return result;
            }

            // run query
            Log.i(LOGTAG, "Running query: ");
            Log.i(LOGTAG, queryString);
            try {
                Cursor c = _dbAdapter._database.rawQuery(queryString, null);

                // build result
                result.nConfidence = 1;     // no confidence for SQL DB
                result.setResultCount(c.getCount());
                if (c.moveToFirst()) {
                    int index = 0;
                    do {
                        result.results[index].nContactId = c.getInt(0);
                        result.results[index].phoneNumber = new String(c.getString(1));
                        result.results[index].nNumMessages = c.getInt(2);
                        index++;
                    } while (c.moveToNext());
                }
                c.close();

                result.nStatus = 0;
                result.nTimeStamp = _dbAdapter.getComponentTimestamp(COMPONENT_NAME);
            } catch (SQLiteException e) {
                e.printStackTrace();
                result.nStatus = -1;
                result.setResultCount(0);
            }

            return result;
        }

        /**
         * Type 0 drops the type filter, so the counts cover every row for each number.
         */
        public PhoneNumbersByNumberOfInteractionsQueryResult GetTopPhoneNumbersByNumberOfInteractions(SeerLocation POI,
                                                                            SeerTimeWindow TimeWindow,
                                                                            int nResultSize)
        {
            Log.i(LOGTAG, "GetTopContactsByNumberOfInteractions()");
            PhoneNumbersByNumberOfInteractionsQueryResult result = new PhoneNumbersByNumberOfInteractionsQueryResult();

            // build query string
            String queryString = ContactsPhoneNumberQueryService.BuildContactsQueryString(_dbAdapter, "number", 0, POI, TimeWindow, nResultSize);
            if (queryString == null) {
                Log.e(LOGTAG,"Query string could not be built.");
                result.nStatus = -1;
                result.setResultCount(0);
                return result;
            }

            // run query
            Log.i(LOGTAG, "Running query: ");
            Log.i(LOGTAG, queryString);
            try {
                Cursor c = _dbAdapter._database.rawQuery(queryString, null);

                // build result
                result.nConfidence = 1;     // no confidence for SQL DB
                result.setResultCount(c.getCount());
                if (c.moveToFirst()) {
                    int index = 0;
                    do {
                        result.results[index].nContactId = c.getInt(0);
                        result.results[index].phoneNumber = new String(c.getString(1));
                        result.results[index].nNumInteractions = c.getInt(2);
                        index++;
                    } while (c.moveToNext());
                }
                c.close();

                result.nStatus = 0;
                result.nTimeStamp = _dbAdapter.getComponentTimestamp(COMPONENT_NAME);
            } catch (SQLiteException e) {
                e.printStackTrace();
                result.nStatus = -1;
                result.setResultCount(0);
            }

            return result;
        }
    }


    
	/* ==================== PRIVATE HELPER STUFF ==================== */	
	private static class ContactsPhoneNumberQueryService
	{
		// projection constants
        public static final String[] projection = new String[] { "contactId", "number", "COUNT(*)" };
        /**
         * These indices name the positions in projection; the query services read columns 0, 1 and
         * 2 by literal in the same order, and "3 DESC" in the builder sorts by the third column,
         * the count.
         */
        public static final int nContactId = 0;
        public static final int nNumber = 1;
        public static final int nNumInteractions = 2;

        /**
         * Builds the SELECT text for all six query methods and returns null only when a specific
         * POI has no cluster. Example: groupBy contactId, type 5, any POI, any time window and
         * size 10 give SELECT contactId, number, COUNT(*) FROM ContactsInteractionsTable WHERE
         * (contactId>0) AND (0 OR type=1 OR type=4) GROUP BY contactId ORDER BY 3 DESC LIMIT 10.
         */
        public static String BuildContactsQueryString(
	                	SeerDBAdapter dbAdapter,
                		String groupBy,
                		int nInteractionType,
                		SeerLocation POI,
                		SeerTimeWindow TimeWindow,
                		int nResultSize) throws IllegalArgumentException
		{
	        // get linked clusterID for POI
	        int nPOIId = -1;
	        // AnyPOI skips both the cluster lookup and the durations join; because the test calls
	        // POI.equals, POI must not be null.
	        if (!POI.equals(SeerContextEngineServiceConstants.AnyPOI)) {
	            // A negative id means no cluster was found; LOGTAG here is the outer plugin's tag,
	            // since this static class declares none of its own.
	            nPOIId = CommonUtils.POIToClusterId(dbAdapter,POI);
	            if (nPOIId < 0) {
	                Log.w(LOGTAG, "POI not found!");
	                return null;
	            }
	        }

	        // build the from clause
	        StringBuffer from = new StringBuffer("ContactsInteractionsTable");
	        // The durations table is joined as alias vd only when a POI is given; the WHERE clause
	        // below limits the pairs to durations of that cluster.
	        if (nPOIId >= 0)
	            from.append(",POIInferenceEngineDurations vd");

	        // build the selection query string
	        StringBuffer where = new StringBuffer("("+groupBy+">0)"); // valid group key
	        // Each set bit adds one OR term. The leading 0 makes the first OR valid, and it leaves
	        // (0), which matches nothing, when the mask is positive but has none of the bits 1, 2,
	        // 4, 8 or 16, for example 32.
	        if (nInteractionType > 0) {
	    		where.append(" AND (0");
					if ((nInteractionType&1)!=0)
					    where.append(" OR type=1");
					if ((nInteractionType&2)!=0)
					    where.append(" OR type=2");
					if ((nInteractionType&4)!=0)
					    where.append(" OR type=4");
					if ((nInteractionType&8)!=0)
					    where.append(" OR type=8");
					if ((nInteractionType&16)!=0)
					    where.append(" OR type=16");
				where.append(")");
	        }

	        // Counts only rows whose raw timestamp lies inside a recorded duration of cluster
	        // nPOIId, inclusive at both ends.
	        if (nPOIId >= 0) {
	            where.append(" AND (timestamp>=vd.startTime");
	            where.append(" AND timestamp<=vd.endTime");
	            where.append(" AND vd.clusterId=" + nPOIId);
	            where.append(")");
	        }

	        // add time query in seconds
	        if (!TimeWindow.equals(SeerContextEngineServiceConstants.AnyTimeWindow)) {
	            long[] TimeWindowRange = new long[2];
	            // Fills the two-slot array with the window's start and end in seconds, which are
	            // compared with normalizedTime inclusively.
	            CommonUtils.SeerTimeWindowToSeconds(TimeWindow, TimeWindowRange);
                where.append(" AND (normalizedTime>=" + TimeWindowRange[0] + " AND normalizedTime<=" + TimeWindowRange[1] + ")");
	        }

	        // build the query string, ordered by interaction count
	        String limitString = (nResultSize > 0) ? Integer.toString(nResultSize) : null;
	        // The query is not distinct and has no HAVING clause; ordering by column 3, the
	        // COUNT(*), puts the busiest group first, and a null limit leaves out the LIMIT
	        // clause.
	        return SQLiteQueryBuilder.buildQueryString(false,
	                from.toString(),
	                projection,
	                where.toString(),
	                groupBy,
	                null,
	                "3 DESC",
	                limitString);
		}
		
	}
}
