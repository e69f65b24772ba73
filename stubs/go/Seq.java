// Stand-in for the gomobile Java runtime (go.Seq, shipped inside the native handwriting library,
// not on a registry). It keeps the Java side's references to native objects; no native library
// is loaded here, so the handwriting package's native methods are not available.
package go;

import java.util.HashMap;
import java.util.Map;

public class Seq {
    /** A Java object that stands for a native object, named by its reference number. */
    public interface Proxy {
        int incRefnum();
    }

    private static final Map<Integer, Object> trackedRefs = new HashMap<>();
    private static final Map<Integer, Integer> refCounts = new HashMap<>();

    public static void touch() {
    }

    public static synchronized void trackGoRef(int refnum, Object proxy) {
        trackedRefs.put(refnum, proxy);
    }

    public static synchronized void incGoRef(int refnum, Object proxy) {
        trackedRefs.put(refnum, proxy);
        refCounts.merge(refnum, 1, Integer::sum);
    }
}
