/*
 * Entry point to a native library bound through go.Seq. Loading the class runs Seq.touch and the
 * native init, after which four shared error values can be read or replaced and new Input objects
 * created.
 */
package handwriting;

import go.Seq;

public abstract class Handwriting {
    static {
        Seq.touch(); // for loading the native library
        _init();
    }
    
    private Handwriting() {} // uninstantiable
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    /**
     * Runs once, from the static block, after Seq.touch has loaded the library.
     */
    private static native void  _init();
    
    public static native Exception getErrAutoSizedTooSmall();
    
    public static native void setErrAutoSizedTooSmall(Exception errAutoSized);
    
    public static native Exception getErrFileTypeInvalid();
    
    public static native void setErrFileTypeInvalid(Exception errFileType);
    
    public static native Exception getErrLineHeight();
    
    public static native void setErrLineHeight(Exception errLineHeight);
    
    public static native Exception getErrTextDoesNotFit();
    
    public static native void setErrTextDoesNotFit(Exception errTextTooLong);
    
    /**
     * Returns a Java proxy around a freshly created native Input.
     */
    public static native Input newInput();
    
}
