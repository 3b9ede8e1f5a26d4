// Stand-in for Google Play services (com.google.android.gms.wearable.DataApi): the watch is a device; the data
// items put through a connected client are kept here, so a caller can read back what reached it.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class DataApi {
    private final List<PutDataRequest> mDataItems = new ArrayList<PutDataRequest>();

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected() || !client.hasApi(Wearable.API))
            return new PendingResult<DataItemResult>(new DataItemResult(new Status(Status.API_NOT_CONNECTED)));
        synchronized (mDataItems) {
            mDataItems.add(request);
        }
        return new PendingResult<DataItemResult>(new DataItemResult(new Status(Status.SUCCESS)));
    }

    public List<PutDataRequest> getDataItems(GoogleApiClient client) {
        synchronized (mDataItems) {
            return new ArrayList<PutDataRequest>(mDataItems);
        }
    }

    public static class DataItemResult {
        private final Status mStatus;

        DataItemResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }
}
