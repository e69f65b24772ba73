package app.imageloading2;

import java.util.Locale;

/**
 * Where an image uri points, by its scheme prefix ("file://", "http://", ...). wrap/parse turn a
 * plain path into a uri of that kind; crop takes the prefix off again.
 */
public enum ImageSourceType {
    HTTP("http"),
    HTTPS("https"),
    FILE("file"),
    CONTENT("content"),
    ASSETS("assets"),
    DRAWABLE("drawable"),
    UNKNOWN("");

    private final String scheme;
    private final String prefix;

    ImageSourceType(String scheme) {
        this.scheme = scheme;
        this.prefix = scheme + "://";
    }

    /** The kind of the given uri; UNKNOWN when it has none of the known prefixes. */
    public static ImageSourceType ofUri(String uri) {
        if (uri != null) {
            for (ImageSourceType type : values()) {
                if (type != UNKNOWN && type.belongsTo(uri)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }

    public boolean belongsTo(String uri) {
        return uri != null && uri.toLowerCase(Locale.US).startsWith(prefix);
    }

    /** The path as a uri of this kind: "/a/b.png" becomes "file:///a/b.png". */
    public String wrap(String path) {
        return prefix + path;
    }

    /**
     * Like wrap, but a value that already carries this prefix, or that is empty, is returned as
     * it is.
     */
    public String parse(String path) {
        if (path == null || path.isEmpty() || belongsTo(path)) {
            return path;
        }
        return wrap(path);
    }

    /** The uri without this kind's prefix. */
    public String crop(String uri) {
        if (!belongsTo(uri)) {
            throw new IllegalArgumentException(
                    String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
        }
        return uri.substring(prefix.length());
    }
}
