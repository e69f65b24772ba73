/*
 * Empty serializable type whose only constructor takes no arguments.
 */
package app.holiday;

import java.io.Serializable;

public final class PhotoPlacement implements Serializable
{
	public PhotoPlacement()
	{

	}
}
