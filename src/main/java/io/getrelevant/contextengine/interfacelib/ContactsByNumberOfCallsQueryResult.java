package io.getrelevant.contextengine.interfacelib;

/**
 * Contacts, ranked by the number of calls, given filters (such as call
 * types: incoming, outgoing, or missed), location, time window, and max
 *
 */
public class ContactsByNumberOfCallsQueryResult  {
    public int nStatus;
    public int nTimeStamp;
    public int nConfidence;

    // The array.
    public ContactsByCallsQueryResultRecord[] results;

    /**
     * Contacts, ranked by the number of calls, given filters (such as call
     * types: incoming, outgoing, or missed), location, time window, and max
     * This function needs to be called before using the array to populate the records.
     */
    public void setResultCount(int nSize) {
        // Replaces any earlier array. Every slot gets a fresh record, so callers can set fields
        // directly. A negative nSize throws NegativeArraySizeException.
        results = new ContactsByCallsQueryResultRecord[nSize];
        for (int i = 0; i < results.length; i++ ) {
            results[i] = new ContactsByCallsQueryResultRecord();
        }
    }

    public String toString() {
        // Throws NullPointerException if setResultCount was never called, since results starts out
        // null.
        String Result = "ContactsByNumberOfCallsQueryResult Status = " + nStatus +
                ", TimeStamp = " + nTimeStamp + ", Confidence = " + nConfidence +
                ", NumRecords = " + results.length;

        for (int i = 0; i < results.length; i++) {
            Result += ", {";
            Result += results[i].toString();
            Result += "}";
        }

        return Result;
    }

    public static class ContactsByCallsQueryResultRecord {
        public int nNumCalls, nContactId;
        public String phoneNumber;

        public ContactsByCallsQueryResultRecord(){}; // Empty constructor.

        public String toString() {
            return "ContactsByCallsQueryResultRecord ContactId = " + nContactId + ", " +
                    "PhoneNumber = " + phoneNumber +", NumCalls = " + nNumCalls;
        }
    }
}
