package text;

import java.io.File;

import app.util6.AppUtils;

/**
 * Shared one-line helpers that many classes call: string builders started with a first part,
 * file checks, app string lookups and the linear step (a - b) * t + c used by animations.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static StringBuilder newBuilder(String first) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        return builder;
    }

    public static StringBuilder newStringBuilder(String first) {
        return newBuilder(first);
    }

    public static StringBuilder newMessage(String first) {
        return newBuilder(first);
    }

    public static StringBuilder create(String first) {
        return newBuilder(first);
    }

    public static StringBuilder of(String first) {
        return newBuilder(first);
    }

    public static StringBuilder builderOf(String first) {
        return newBuilder(first);
    }

    public static StringBuilder start(String first) {
        return newBuilder(first);
    }

    public static StringBuilder startWith(String first) {
        return newBuilder(first);
    }

    public static StringBuilder begin(String first) {
        return newBuilder(first);
    }

    /** Text of a string resource of the running app. */
    public static String getString(int resId) {
        return AppUtils.getApplication().getString(resId);
    }

    /** Whether a file or folder exists at the path. */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isValid(String path) {
        return fileExists(path);
    }

    public static boolean isValidPath(String path) {
        return fileExists(path);
    }

    public static boolean isExistingFile(String path) {
        return fileExists(path);
    }

    /** (a - b) * t + c: with c == b, the value t of the way from b to a. */
    public static float interpolate(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }

    public static float lerp(float a, float b, float t, float c) {
        return interpolate(a, b, t, c);
    }

    public static float blend(float a, float b, float t, float c) {
        return interpolate(a, b, t, c);
    }
}
