package app.apdu;

import java.io.IOException;

import connection.Connection;

/**
 * Channel that sends a buffer and returns the response.
 */
public interface ApduChannel extends Connection {

  /**
   * Transceives a buffer to the target.
   *
   * @param buffer buffer to transfer
   * @return response buffer
   */
  byte[] transceive(byte[] buffer) throws IOException;

  void reset();

  void release();
}
