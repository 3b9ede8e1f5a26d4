package io.getrelevant.contextengine.interfacelib;

/**
 * Phone numbers, ranked by the number of messages, given filters (such as
 * message types: received or sent), location, time window, and max results.
 *
 */
public class PhoneNumbersByNumberOfMessagesQueryResult {
    public int nStatus;
    public int nTimeStamp;
    public int nConfidence;

    // The array.
    public PhoneNumbersByNumberOfMessagesQueryResultRecord[] results;

    /**
     * results stays null until setResultCount runs.
     */
    public PhoneNumbersByNumberOfMessagesQueryResult() {
        // Empty constructor.
    }

    /**
     * Phone numbers, ranked by the number of messages, given filters (such as
     * message types: received or sent), location, time window, and max results.
     * This function needs to be called before using the array to populate the records.
     */
    public void setResultCount(int nSize)
    {
        // Discards any earlier records. Each slot is filled, so callers can write fields without
        // null checks. Zero gives an empty array.
        results = new PhoneNumbersByNumberOfMessagesQueryResultRecord[nSize];
        for (int i = 0; i < results.length; i++ ) {
            results[i] = new PhoneNumbersByNumberOfMessagesQueryResultRecord();
        }
    }

    public static class PhoneNumbersByNumberOfMessagesQueryResultRecord
    {
        public int nNumMessages, nContactId;
        public String phoneNumber;

        public PhoneNumbersByNumberOfMessagesQueryResultRecord() {
            // Empty constructor.
        }

    }
}
