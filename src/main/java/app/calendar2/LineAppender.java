package app.calendar2;

import java.util.function.Consumer;

/**
 * Line Appender
 */
public final class LineAppender
	implements Consumer<String>
{
	/** StringBuilder to write result to */
	public final StringBuilder builder;

	/**
	 * C'tor
	 * @param builder String builder to use
	 */
	public LineAppender(final StringBuilder builder) {
		this.builder = builder;
	}	

	@Override
	public final void accept(final String f)
	{
		// Every line, including the last, ends with a newline. Three lines give three newlines.
		this.builder.append(f).append("\n");
	}
}
