// Stand-in for Google Play services 6.1 (com.google.android.gms.common.ConnectionResult): the type the app's
// onConnectionFailed callbacks take; nothing here reads it.
package com.google.android.gms.common;

public class ConnectionResult {
}
