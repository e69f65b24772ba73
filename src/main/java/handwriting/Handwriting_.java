/*
 * Java proxy for a native object known only by an integer reference number. Each constructor
 * registers that number with Seq.trackGoRef, and incRefnum raises its count through Seq.incGoRef
 * before returning it.
 */
package handwriting;

import go.Seq;

import java.util.Arrays;

public final class Handwriting_ implements Seq.Proxy {
    static {
        Handwriting.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public Handwriting_(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Handwriting_() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int  __New();
    
    public native boolean valid();
    
    public native void unmarshalJSON(byte[] p0) throws Exception;
    
    /**
     * No state is compared, so any two instances are equal; hashCode stays consistent with that by
     * hashing an empty array.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Handwriting_)) {
            return false;
        }
        Handwriting_ that = (Handwriting_) o;

        return true;
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Handwriting_").append("{");
        return b.append("}").toString();
    }
}
