package io.getrelevant.contextengine.interfacelib;

/**
 * Phone numbers, ranked by the number of calls, given filters (such as call
 * types: incoming, outgoing, or missed), location, time window, and max
 *
 */
public class PhoneNumbersByNumberOfCallsQueryResult {
    public int nStatus;
    public int nTimeStamp;
    public int nConfidence;

    public PhoneNumbersByNumberOfCallsQueryResultRecord[] results;

    public PhoneNumbersByNumberOfCallsQueryResult() {
    }

    /**
     * Phone numbers, ranked by the number of calls, given filters (such as call
     * types: incoming, outgoing, or missed), location, time window, and max
     * This function needs to be called before using the array to populate the records.
     *
     */
    public void setResultCount(int nSize) {
        results = new PhoneNumbersByNumberOfCallsQueryResultRecord[nSize];
        for (int i = 0; i < results.length; i++ ) {
            results[i] = new PhoneNumbersByNumberOfCallsQueryResultRecord();
        }
    }

    public static class PhoneNumbersByNumberOfCallsQueryResultRecord
    {
        public int nNumCalls, nContactId;
        public String phoneNumber;

        public PhoneNumbersByNumberOfCallsQueryResultRecord() {
            // Empty constructor.
        }
    }
}
