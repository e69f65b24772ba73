/*
 * Mutable holder for two float values, x and y, with public fields.
 */
package app.editor.support;

public final class FloatPair {
	public float x;
	public float y;

	public FloatPair(float xBuf, float yBuf) {
		this.x = xBuf;
		this.y = yBuf;
	}
}
