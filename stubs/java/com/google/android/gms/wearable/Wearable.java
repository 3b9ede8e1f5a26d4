// Stand-in for Google Play services (com.google.android.gms.wearable.Wearable): the API and its DataApi.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
}
