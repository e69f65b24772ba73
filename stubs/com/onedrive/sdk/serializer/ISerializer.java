// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served): the serializer
// type that the project's OneDrive model classes receive. The project calls none of its members.
package com.onedrive.sdk.serializer;

public interface ISerializer {
}
