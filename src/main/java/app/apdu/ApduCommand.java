package app.apdu;

public final class ApduCommand {

  /**
   * The class byte.
   */
  public final byte cla;

  /**
   * The instruction byte.
   */
  public final byte ins;

  /**
   * The first parameter.
   */
  public final byte p1;

  /**
   * The second parameter.
   */
  public final byte p2;

  /**
   * The data.
   */
  public final byte[] data;

  /**
   * Constructor.
   *
   * @param data the data to append to the command, can be {@code null}
   * @param intIns the instruction as integer
   * @param intP1 the first parameter as integer
   * @param intP2 the second parameter as integer
   */
  public ApduCommand(final byte[] data, int intIns, int intP1, int intP2) {
    // CLA is always 0 for every command built here.
    this.cla = toByte(0, "CLA");
    this.ins = toByte(intIns, "INS");
    this.p1 = toByte(intP1, "P1");
    this.p2 = toByte(intP2, "P2");
    // Null data becomes an empty array, so data is never null.
    this.data = data == null
        ? new byte[0]
        : data;
  }

  /**
   * Accepts -128 to 255 so that signed and unsigned byte forms both fit. For example 0xA4 (164) is
   * stored as (byte) -92.
   */
  public static byte toByte(final int value, String paramName) {
    if (value > 0xFF || value < -128) {
      throw new IllegalArgumentException("Invalid value for " + paramName + ", must fit in a byte");
    }

    return (byte) value;
  }
}
