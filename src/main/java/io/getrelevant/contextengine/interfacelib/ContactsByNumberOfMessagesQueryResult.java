package io.getrelevant.contextengine.interfacelib;

/**
 * Contacts, ranked by the number of messages, given filters (such as
 * message types: received or sent, location, time window, and max results.
 *
 */
public class ContactsByNumberOfMessagesQueryResult {
    public int nStatus;
    public int nTimeStamp;
    public int nConfidence;

    // The array.
    public ContactsByMessagesQueryResultRecord[] results;

    /**
     * Contacts, ranked by the number of messages, given filters (such as
     * message types: received or sent, location, time window, and max results.
     * This function needs to be called before using the array to populate the records.
     *
     */
    public void setResultCount(int nSize) {
        results = new ContactsByMessagesQueryResultRecord[nSize];
        for (int i = 0; i < results.length; i++ ) {
            results[i] = new ContactsByMessagesQueryResultRecord();
        }
    }

    public String toString() {
        String Result = "ContactsByNumberOfMessagesQueryResult Status = " + nStatus +
                ", TimeStamp = " + nTimeStamp + ", Confidence = " + nConfidence +
                ", NumRecords = " + results.length;

        for (int i = 0; i < results.length; i++) {
            Result += ", {";
            Result += results[i].toString();
            Result += "}";
        }

        return Result;
    }

    public static class ContactsByMessagesQueryResultRecord {
        public int nNumMessages, nContactId;
        public String phoneNumber;

        public ContactsByMessagesQueryResultRecord(){}; // Empty constructor.

        public String toString() {
            return "ContactsByMessagesQueryResultRecord ContactId = " + nContactId + ", " +
                    "PhoneNumber = " + phoneNumber +", NumMessages = " + nNumMessages;
        }
    }
}
