package io.getrelevant.contextengine.interfacelib;

/**
 * Phone numbers, ranked by the number of interactions (messages and calls),
 * given filters (such as specific message types, call types, etc), location,
 * time window, and max results.
 *
 */
public class PhoneNumbersByNumberOfInteractionsQueryResult {
    public int nStatus;
    public int nTimeStamp;
    public int nConfidence;

    // The array.
    public PhoneNumbersByNumberOfInteractionsQueryResultRecord[] results;

    /**
     * results stays null until setResultCount runs.
     */
    public PhoneNumbersByNumberOfInteractionsQueryResult() {
    }

    /**
     * Phone numbers, ranked by the number of interactions (messages and calls),
     * given filters (such as specific message types, call types, etc), location,
     * time window, and max results.
     * This function needs to be called before using the array to populate the records.
     */
    public void setResultCount(int nSize) {
        // Discards any earlier records. Each slot is filled, so no entry is null afterwards. A
        // size of zero gives an empty array, and a negative size throws.
        results = new PhoneNumbersByNumberOfInteractionsQueryResultRecord[nSize];
        for (int i = 0; i < results.length; i++ ) {
            results[i] = new PhoneNumbersByNumberOfInteractionsQueryResultRecord();
        }
    }

    public static class PhoneNumbersByNumberOfInteractionsQueryResultRecord
    {
        /**
         * Counts and ids default to 0 and phoneNumber to null until a caller fills them.
         */
        public int nNumInteractions, nContactId;
        public String phoneNumber;

        public PhoneNumbersByNumberOfInteractionsQueryResultRecord() {
            // Empty constructor.
        }
    }
}
