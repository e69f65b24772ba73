/*
 * Java proxy for a native record that pairs one int value with four long positions named line,
 * word, internal and char indexes; every accessor reads or writes the native copy. Equality,
 * hashing and printing fetch all five values through those accessors, so their results follow
 * whatever native code last stored.
 */
package handwriting;

import go.Seq;

import java.util.Arrays;

public final class RuneDetail implements Seq.Proxy {
    static {
        Handwriting.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Adopts an existing native object by its handle, registering it with Seq for tracking.
     */
    public RuneDetail(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * Creates a new native object and tracks its handle the same way.
     */
    public RuneDetail() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int  __New();
    
    public final native int getRune();
    
    public final native void setRune(int v);
    
    public final native long getLineIndex();
    
    public final native void setLineIndex(long v);
    
    public final native long getWordIndex();
    
    public final native void setWordIndex(long v);
    
    public final native long getInternalIndex();
    
    public final native void setInternalIndex(long v);
    
    public final native long getCharIndex();
    
    public final native void setCharIndex(long v);
    
    /**
     * Fields are compared with plain != in declaration order, and the method returns false at the
     * first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof RuneDetail)) {
            return false;
        }
        RuneDetail that = (RuneDetail) o;

        {
            int a = this.getRune();
            int b = that.getRune();
            if (a != b)  return false;
        }

        {
            long a = this.getLineIndex();
            long b = that.getLineIndex();
            if (a != b)  return false;
        }

        {
            long a = this.getWordIndex();
            long b = that.getWordIndex();
            if (a != b)  return false;
        }

        {
            long a = this.getInternalIndex();
            long b = that.getInternalIndex();
            if (a != b)  return false;
        }

        {
            long a = this.getCharIndex();
            long b = that.getCharIndex();
            if (a != b)  return false;
        }

        return true;
    }
    
    @Override
    public int hashCode() {
        // Hashes the five values boxed, in the same order as equals, so equal records hash alike.
        return Arrays.hashCode(new Object[] {this.getRune(), this.getLineIndex(), this.getWordIndex(), this.getInternalIndex(), this.getCharIndex()});
    }
    
    @Override
    public String toString() {
        // Each value is followed by a comma, so output ends like "CharIndex:0,}".
        StringBuilder b = new StringBuilder();
        b.append("RuneDetail").append("{");
        b.append("Rune:").append(getRune()).append(",");
        b.append("LineIndex:").append(getLineIndex()).append(",");
        b.append("WordIndex:").append(getWordIndex()).append(",");
        b.append("InternalIndex:").append(getInternalIndex()).append(",");
        b.append("CharIndex:").append(getCharIndex()).append(",");
        return b.append("}").toString();
    }
}
