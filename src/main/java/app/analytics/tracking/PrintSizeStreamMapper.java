/*
 * Function for flatMap that expands one size token into a stream of size names.
 */
package app.analytics.tracking;

import java.util.function.Function;
import java.util.stream.Stream;

public final class PrintSizeStreamMapper implements Function<String, Stream<String>>
{
    public final boolean includeRetro;

    /**
     * "print_4x6" becomes "4x6", since replace drops every "print_"; "posters" expands to the type
     * 1 size names for the current locale after sharedController loads the singleton; other tokens
     * pass through unchanged.
     */
    @Override public final Stream<String> apply(final String s) {Stream<String> stream;if(s.startsWith("print_")) {stream = Stream.of(s.replace("print_", ""));}else if(s.equals("posters")) {SizeTypesHelper.sharedController();stream = ((java.util.List<String>) SizeTypesHelper.getSizeNames(1, this.includeRetro)).stream();}else{stream = Stream.of(s);}return stream;}

    public PrintSizeStreamMapper(final boolean includeRetro) {this.includeRetro = includeRetro;}
}
