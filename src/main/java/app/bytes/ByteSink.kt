package app.bytes

import java.io.Closeable
import java.io.Flushable
import java.io.IOException
import okio.Buffer
import okio.Timeout

/**
 * Destination for bytes taken from a Buffer. Write consumes its source, and close also flushes.
 */
interface ByteSink : Closeable, Flushable {
  /** Removes `byteCount` bytes from `source` and appends them to this sink. */
  @Throws(IOException::class)
  fun write(
    source: Buffer,
    byteCount: Long
  )

  /**
   * Pushes all buffered bytes to this sink's target.
   */
  @Throws(IOException::class) override fun flush()

  /**
   * Returns the timeout for this sink.
   */
  fun timeout(): Timeout

  /**
   * Pushes all buffered bytes to their final destination and releases the resources held by this
   * sink.
   */
  @Throws(IOException::class) override fun close()
}
