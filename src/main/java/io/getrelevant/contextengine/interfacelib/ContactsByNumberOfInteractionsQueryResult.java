package io.getrelevant.contextengine.interfacelib;

/**
 * Contacts, ranked by the number of interactions (messages and calls), given
 * filters (such as specific message types, call types, etc), location, time
 * window, and max results.
 *
 */
public class ContactsByNumberOfInteractionsQueryResult {
    public int nStatus;
    public int nTimeStamp;
    public int nConfidence;

    // The array.
    public ContactsByInteractionsQueryResultRecord[] results;

    /**
     * Contacts, ranked by the number of interactions (messages and calls), given
     * filters (such as specific message types, call types, etc), location, time
     * window, and max results.
     * This function needs to be called before using the array to populate the records.
     *
     * @param nSize Size of the array.
     */
    public void setResultCount(int nSize)
    {
        results = new ContactsByInteractionsQueryResultRecord[nSize];
        for (int i = 0; i < results.length; i++ ) {
            results[i] = new ContactsByInteractionsQueryResultRecord();
        }
    }

    public String toString() {
        String Result = "ContactsByNumberOfInteractionsQueryResult Status = " + nStatus +
                ", TimeStamp = " + nTimeStamp + ", Confidence = " + nConfidence +
                ", NumRecords = " + results.length;

        for (int i = 0; i < results.length; i++) {
            Result += ", {";
            Result += results[i].toString();
            Result += "}";
        }

        return Result;
    }

    public static class ContactsByInteractionsQueryResultRecord {
        public int nNumInteractions, nContactId;
        public String phoneNumber;

        public ContactsByInteractionsQueryResultRecord(){}; // Empty constructor.

        public String toString() {
            return "ContactsByInteractionsQueryResultRecord ContactId = " + nContactId + ", " +
                    "PhoneNumber = " + phoneNumber +", NumInteractions = " + nNumInteractions;
        }
    }
}
