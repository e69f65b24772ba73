/*
 * Turns exceptions into text: one method reports the innermost stack frame's line, method and
 * class through MessageBuilder, and another renders the full printed stack trace into a string.
 * Both return null for null input, and the frame report also returns null when the exception
 * carries no frames.
 */
package app.text;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

import text.MessageBuilder;

public final class StackTraceUtils {
    private static Map<String, String> classNameMap =
            new ConcurrentHashMap<>();

    public static String getExceptionLocationInfo(Exception ex) {
        if (ex == null) {
            return null;
        }
        // 获取堆栈信息
        StackTraceElement [] traces = ex.getStackTrace();
        if (traces != null && traces.length > 0) {
            StackTraceElement trace = traces[0];
            String className = trace.getClassName();
            return MessageBuilder.newBuilder("lineNumber = ")
                    .append(trace.getLineNumber()).
                    append(" method = ").
                    append(trace.getMethodName()).
                    append(" class = ").append(className).toString();
        }
        return null;
    }

    /**
     * 获取堆栈字符串
     */
    public static String getStacktraceStr(Throwable ex) {
        // The PrintWriter forwards output straight into the StringWriter, so sw holds the whole
        // trace once printStackTrace returns.
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            if (ex != null) {
                // 将出错的栈信息输出到printWriter中
                ex.printStackTrace(pw);
                // The return value is built before the finally block closes both writers, and
                // closing a StringWriter does not discard text already taken from it.
                return sw.toString();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            IOUtils.closeQuietly(pw);
            IOUtils.closeQuietly(sw);
        }
        return null;
    }

    public static void printStacktrace(String message) {
    }

}
