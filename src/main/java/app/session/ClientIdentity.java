/*
 * Identifies a client by package name, process id and user id, using an equality check that
 * tolerates an unknown pid.
 */
package app.session;

import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public class ClientIdentity {
    public String packageName;
    public int pid;
    public int uid;

    public ClientIdentity(String pkgName, int pid, int uid){
        this.packageName = pkgName;
        this.pid = pid;
        this.uid = uid;
    }

    @Override
    public final boolean equals(Object obj){
        boolean ret;
        if(this == obj)
            ret = true;
        else if(obj instanceof ClientIdentity == false)
            ret = false;
        else {
            int objpid = ((ClientIdentity)obj).pid;
            // Example: ("a", -1, 10) equals ("a", 42, 10) because one pid is negative, while ("a",
            // 41, 10) and ("a", 42, 10) differ.
            if (this.pid < 0 || objpid < 0) {
                // Only compare package name and uid if either pid is invalid
                ret = TextUtils.equals(((ClientIdentity) obj).packageName, this.packageName) && ((ClientIdentity) obj).uid == this.uid;
            } else
                ret = TextUtils.equals(((ClientIdentity) obj).packageName, this.packageName) && objpid == pid && ((ClientIdentity) obj).uid == uid;

        }
        return ret;
    }

    @Override
    public final int hashCode(){
        // The pid is left out of the hash so that objects equal under the pid-ignoring rule still
        // produce the same hash.
        return ObjectsCompat.hash(this.packageName,this.uid);
    }
}
