package app.mapping;

/**
 * Maps a template coordinate onto the screen: its distance from the template origin, scaled, then
 * moved by the screen offset of the scaled template.
 */
public final class CoordinateMath {

    public static float alphaMappedCoordinate(float value, float origin, float scale, float offset) {
        return (value - origin) * scale + offset;
    }
}
