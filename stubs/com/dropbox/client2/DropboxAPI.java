// Stand-in for the Dropbox Core API v1 SDK (com.dropbox.client2, never on a registry): the type of
// the API handle field that the Dropbox photo source declares. The project calls none of its members.
package com.dropbox.client2;

public class DropboxAPI<SESS_T> {
}
