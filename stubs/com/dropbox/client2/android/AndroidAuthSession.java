// Stand-in for the Dropbox Core API v1 SDK (com.dropbox.client2, never on a registry): the session
// type of the Dropbox photo source's API handle. The project calls none of its members.
package com.dropbox.client2.android;

public class AndroidAuthSession {
}
