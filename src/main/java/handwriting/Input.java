/*
 * Java-side view of a native text-rendering input object. Each property getter and setter reads or
 * writes the native copy directly, so no value is cached in Java. loadHandwriting and render are
 * native calls, and loading can fail with a thrown Exception. equals, hashCode and toString read
 * all sixteen properties through those native getters, so each of them crosses into native code
 * once per property.
 */
package handwriting;

import go.Seq;

import java.util.Arrays;

public final class Input implements Seq.Proxy {
    static {
        Handwriting.touch();
    }
    
    /**
     * Handle to the native object; it is final, so one proxy always refers to the same native
     * instance.
     */
    private final int refnum;
    
    /**
     * Adds one reference to the native object through Seq and returns the same handle.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing native object by its handle and registers it with Seq for tracking.
     */
    public Input(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * Asks native code for a fresh object and tracks its handle the same way.
     */
    public Input() { this.refnum = __NewInput(); Seq.trackGoRef(refnum, this); }
    
    private static native int  __NewInput();
    
    /**
     * The argument goes to native code as is; any native failure surfaces here as a thrown
     * Exception.
     */
    public native void loadHandwriting(String p0) throws Exception;
    
    /**
     * Returns a byte array produced by native code; unlike loadHandwriting, it declares no checked
     * exception.
     */
    public native byte[] render();
    
    public final native String getBundlePath();
    
    /**
     * Setters replace the native value at once, with no range checks on the Java side.
     */
    public final native void setBundlePath(String v);
    
    public final native String getText();
    
    public final native void setText(String v);
    
    public final native double getWidth();
    
    public final native void setWidth(double v);
    
    public final native double getHeight();
    
    public final native void setHeight(double v);
    
    public final native long getHorizontalAlign();
    
    public final native void setHorizontalAlign(long v);
    
    public final native double getMinPadding();
    
    public final native void setMinPadding(double v);
    
    public final native double getHandwritingSize();
    
    public final native void setHandwritingSize(double v);
    
    public final native double getLineSpacing();
    
    public final native void setLineSpacing(double v);
    
    public final native double getCharSpacingVariance();
    
    public final native void setCharSpacingVariance(double v);
    
    public final native double getWordSpacingVariance();
    
    public final native void setWordSpacingVariance(double v);
    
    public final native double getLineSpacingVariance();
    
    public final native void setLineSpacingVariance(double v);
    
    public final native double getPenstrokeMaxRadius();
    
    public final native void setPenstrokeMaxRadius(double v);
    
    public final native double getPenstrokeVariability();
    
    public final native void setPenstrokeVariability(double v);
    
    public final native long getRandomSeed();
    
    public final native void setRandomSeed(long v);
    
    public final native boolean getWatermark();
    
    public final native void setWatermark(boolean v);
    
    public final native boolean getDefeatAutoCrop();
    
    public final native void setDefeatAutoCrop(boolean v);
    
    /**
     * Compares the sixteen properties in declaration order and stops at the first mismatch,
     * fetching each pair through native getters.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Input)) {
            return false;
        }
        Input that = (Input) o;

        {
            String a = this.getBundlePath();
            String b = that.getBundlePath();
            // Two strings are equal when both are null or when their content is equal; a null and
            // an empty string differ.
            if (a == null) {
                if (b != null)  return false;
            } else {
                if (!a.equals(b))  return false;
            }
        }

        {
            String a = this.getText();
            String b = that.getText();
            if (a == null) {
                if (b != null)  return false;
            } else {
                if (!a.equals(b))  return false;
            }
        }

        {
            double a = this.getWidth();
            double b = that.getWidth();
            // Doubles are compared with !=, so NaN never equals even itself while 0.0 and -0.0
            // count as equal; for example, two inputs whose width is NaN compare unequal.
            if (a != b)  return false;
        }

        {
            double a = this.getHeight();
            double b = that.getHeight();
            if (a != b)  return false;
        }

        {
            long a = this.getHorizontalAlign();
            long b = that.getHorizontalAlign();
            if (a != b)  return false;
        }

        {
            double a = this.getMinPadding();
            double b = that.getMinPadding();
            if (a != b)  return false;
        }

        {
            double a = this.getHandwritingSize();
            double b = that.getHandwritingSize();
            if (a != b)  return false;
        }

        {
            double a = this.getLineSpacing();
            double b = that.getLineSpacing();
            if (a != b)  return false;
        }

        {
            double a = this.getCharSpacingVariance();
            double b = that.getCharSpacingVariance();
            if (a != b)  return false;
        }

        {
            double a = this.getWordSpacingVariance();
            double b = that.getWordSpacingVariance();
            if (a != b)  return false;
        }

        {
            double a = this.getLineSpacingVariance();
            double b = that.getLineSpacingVariance();
            if (a != b)  return false;
        }

        {
            double a = this.getPenstrokeMaxRadius();
            double b = that.getPenstrokeMaxRadius();
            if (a != b)  return false;
        }

        {
            double a = this.getPenstrokeVariability();
            double b = that.getPenstrokeVariability();
            if (a != b)  return false;
        }

        {
            long a = this.getRandomSeed();
            long b = that.getRandomSeed();
            if (a != b)  return false;
        }

        {
            boolean a = this.getWatermark();
            boolean b = that.getWatermark();
            if (a != b)  return false;
        }

        {
            boolean a = this.getDefeatAutoCrop();
            boolean b = that.getDefeatAutoCrop();
            if (a != b)  return false;
        }

        return true;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same sixteen values in the same order, boxing the primitives; Arrays.hashCode
        // counts a null string as 0.
        return Arrays.hashCode(new Object[] {this.getBundlePath(), this.getText(), this.getWidth(), this.getHeight(), this.getHorizontalAlign(), this.getMinPadding(), this.getHandwritingSize(), this.getLineSpacing(), this.getCharSpacingVariance(), this.getWordSpacingVariance(), this.getLineSpacingVariance(), this.getPenstrokeMaxRadius(), this.getPenstrokeVariability(), this.getRandomSeed(), this.getWatermark(), this.getDefeatAutoCrop()});
    }
    
    @Override
    public String toString() {
        // Every property is followed by a comma, the last one included, so output ends like
        // "DefeatAutoCrop:false,}"; null strings print as null.
        StringBuilder b = new StringBuilder();
        b.append("Input").append("{");
        b.append("BundlePath:").append(getBundlePath()).append(",");
        b.append("Text:").append(getText()).append(",");
        b.append("Width:").append(getWidth()).append(",");
        b.append("Height:").append(getHeight()).append(",");
        b.append("HorizontalAlign:").append(getHorizontalAlign()).append(",");
        b.append("MinPadding:").append(getMinPadding()).append(",");
        b.append("HandwritingSize:").append(getHandwritingSize()).append(",");
        b.append("LineSpacing:").append(getLineSpacing()).append(",");
        b.append("CharSpacingVariance:").append(getCharSpacingVariance()).append(",");
        b.append("WordSpacingVariance:").append(getWordSpacingVariance()).append(",");
        b.append("LineSpacingVariance:").append(getLineSpacingVariance()).append(",");
        b.append("PenstrokeMaxRadius:").append(getPenstrokeMaxRadius()).append(",");
        b.append("PenstrokeVariability:").append(getPenstrokeVariability()).append(",");
        b.append("RandomSeed:").append(getRandomSeed()).append(",");
        b.append("Watermark:").append(getWatermark()).append(",");
        b.append("DefeatAutoCrop:").append(getDefeatAutoCrop()).append(",");
        return b.append("}").toString();
    }
}
