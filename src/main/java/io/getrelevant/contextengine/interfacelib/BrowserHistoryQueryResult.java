package io.getrelevant.contextengine.interfacelib;

/**
 * Browser history query result.
 *
 */
public class BrowserHistoryQueryResult {
    public int nStatus;
    public int nTimeStamp;
    public int nConfidence;

    // The array.
    public AndroidBrowserHistoryQueryResultRecord[] results;

    /**
     * Browser history query result.
     * This function needs to be called before using the array to populate the records.
     *
     * @param nSize Size of the array.
     */
    public void setResultCount(int nSize) {
        results = new AndroidBrowserHistoryQueryResultRecord[nSize];
        for (int i = 0; i < results.length; i++ ) {
            results[i] = new AndroidBrowserHistoryQueryResultRecord();
        }
    }


    public static class AndroidBrowserHistoryQueryResultRecord {
        public int nTimesVisited;
        public String url;

        public AndroidBrowserHistoryQueryResultRecord(){}; // Empty constructor.
    }
}
