/*
 * Handles two broadcast actions on the app's private "blanket" folder under its files directory:
 * one deletes the files in it, the other replies with a broadcast to the gift package carrying
 * content URIs for those files. For a request, each file gets a FileProvider URI and a read/write
 * grant to the receiving package before the URIs are attached. The reply goes only to receivers
 * holding a named permission. The two branches share nothing but the folder path.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import app.launch.PartnerAppPackages;

public class BlanketCacheBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action)
        {
            case "android.intent.action.deleteBlanketCache":
                try {
                    File blanketDir;
                    blanketDir = new File(context.getFilesDir() + "/blanket");
                    // A missing path, or a plain file where the folder should be, means there is
                    // nothing to clear, so the receiver returns without deleting anything.
                    if((!blanketDir.exists() || !blanketDir.isDirectory())) return;
                    File[] files;
                    files = blanketDir.listFiles();
                    if(files != null){
                       if (files.length > 0){
                           File file;
                           int count=files.length;
                           for(int index=0;index<count; index++){
                           file = files[index];
                           if (file != null){
                                boolean isExisted=file.exists();
                               // Only direct children are deleted, and the boolean result of
                               // delete is ignored. A non-empty subfolder is left in place without
                               // any error.
                               if ((isExisted==true)) file.delete();
                           }
                       }
                      }

                    }
                }catch(Exception e){
                    // Any failure here is printed and swallowed, so it does not propagate out of
                    // onReceive.
                    e.printStackTrace();
                }

                break;
            case "android.intent.action.requestBlanketCache":
                Intent responseIntent = new Intent();
                responseIntent.setAction("android.intent.action.responseBlanketCache");
                // setPackage makes the reply explicit, so only that package can receive it.
                responseIntent.setPackage(PartnerAppPackages.getGiftPackageName());
                File blanketDir = new File(context.getFilesDir().getAbsolutePath() + "/blanket");
                // The response is sent even when there are no cached files to share.
                if (blanketDir.exists() && blanketDir.isDirectory())
                {
                    File[] files = blanketDir.listFiles();
                    if ((files != null) && (files.length > 0))
                    {
                        ArrayList<Uri> uris = new ArrayList<>();
                        int count = files.length;
                        int index = 0;
                        while (index < count)
                        {
                            File file = files[index];
                            // The provider authority must declare a path that covers the blanket
                            // folder, since getUriForFile throws for files outside its configured
                            // roots.
                            Uri uri = FileProvider.getUriForFile(context, PartnerAppPackages.getFPPackageName() + ".jallaTorProvider", file);
                            // Each URI gets its own read/write grant to the gift package before it
                            // is added, so that package can open the file through the provider.
                            context.grantUriPermission(PartnerAppPackages.getGiftPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uris.add(uri);
                            ++index;
                        }
                        responseIntent.putParcelableArrayListExtra("uris", uris);
                    }
                }
                responseIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Only receivers holding this permission get the reply. With no files, the "uris"
                // extra is simply absent.
                context.sendBroadcast(responseIntent, "com.zalrolix.permission.READ_CUSTOMER_INFO");
                break;
        }

    }
}
