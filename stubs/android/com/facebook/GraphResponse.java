// Stand-in for the Facebook SDK (GraphResponse), written from the app's callers, because Facebook login is a sign-in service, which is not rebuilt.
// The app does not read it.
package com.facebook;

public class GraphResponse {
}
