package app.apdu;

import java.io.IOException;

import com.yubico.yubikit.core.YubiKeyConnection;

/**
 * Channel that sends a buffer and returns the response.
 */
public interface ApduChannel extends YubiKeyConnection {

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
