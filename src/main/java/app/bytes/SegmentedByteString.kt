/*
 * Presents bytes spread across several arrays as one ByteString, without copying them. directory
 * has two halves of segments.size entries each. The first half gives each segment's cumulative end
 * offset in the logical string. The second half gives where that segment's bytes start inside its
 * array. Every read walks the segments in order and turns a logical position into an array index:
 * it subtracts the previous end offset and adds the start position. Text, base64 and toString
 * instead build a flat copy through flatten.
 */
package app.bytes

import app.segmentation.segment
import java.security.MessageDigest

internal class SegmentedByteString(
  @Transient val segments: Array<ByteArray>,

  @Transient val directory: IntArray,
) : ByteString(ByteString.EMPTY.data) {

  override fun digest(algorithm: String): ByteString {
    val digestBytes = MessageDigest.getInstance(algorithm)

    val segmentCount = segments.size
    var segmentOffset = 0
    for (s in 0 until segmentCount) {
      // For segment s, the byte count is its end offset minus the previous one, so each array
      // feeds the digest only its live slice, in logical order.
      val segmentPos = directory[segmentCount + s]
      val nextSegmentOffset = directory[s]
      digestBytes.update(segments[s], segmentPos, nextSegmentOffset - segmentOffset)
      segmentOffset = nextSegmentOffset
    }

    return ByteString(digestBytes.digest())
  }

  override fun internalGet(pos: Int): Byte {
    // The last cumulative end offset is the total size, so pos must lie in 0 until that value.
    // Example: directory [3, 7, 2, 0] means segment 0 holds logical bytes 0..2 from array index 2,
    // and segment 1 holds bytes 3..6 from index 0. pos 5 falls in segment 1 with offset 3, so the
    // byte is segments[1][2].
    checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)

    val segment = segment(this, pos)
    val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
    val segmentPos = directory[segments.size + segment]
    return segments[segment][pos - segmentOffset + segmentPos]
  }

  override fun size() = directory[segments.size - 1]

  override fun toByteArray(): ByteArray = flatten()

  override fun rangeEquals(
    offset: Int,
    other: ByteArray,
    otherOffset: Int,
    byteCount: Int
  ): Boolean {
    if (offset < 0 ||
        offset > size() - byteCount ||
        otherOffset < 0 ||
        otherOffset > other.size - byteCount) {
      return false
    }
    var pos = offset
    var otherPos = otherOffset

    var s = segment(this, offset)
    var remaining = byteCount
    while (remaining > 0) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[segments.size + s] + pos - segmentOffset
      // The first step may start mid-segment, so it is capped by the bytes left after pos in that
      // segment. With directory [3, 7, 2, 0], offset 2 and byteCount 3 compare 1 byte from segment
      // 0 at array index 4, then 2 bytes from segment 1 at index 0.
      val stepSize = minOf(remaining, segmentSize - (pos - segmentOffset))

      if (!arrayRangeEquals(segments[s], segmentPos, other, otherPos, stepSize)) {
        return false
      }

      remaining -= stepSize
      pos += stepSize
      otherPos += stepSize
      s++
    }

    return true
  }

  override fun hashCode(): Int {
    // hashCode caches the result, with 0 meaning not yet computed, so a string whose hash is
    // really 0 is recomputed on every call.
    var result = hashCode
    if (result != 0) return result
    result = 1
    val segmentCount = segments.size
    var segmentOffset = 0
    for (s in 0 until segmentCount) {
      val segmentPos = directory[segmentCount + s]
      val nextSegmentOffset = directory[s]
      val data = segments[s]
      var i = segmentPos
      val limit = nextSegmentOffset - segmentOffset + segmentPos
      while (i < limit) {
        result = 31 * result + data[i].toInt()
        i++
      }
      segmentOffset = nextSegmentOffset
    }
    hashCode = result
    return result
  }

  /** Compares the first [byteCount] bytes of this with the first [byteCount] bytes of [other]. */
  override fun rangeEquals(other: ByteString, byteCount: Int): Boolean {
    if (size() - byteCount < 0) {
      return false
    }
    val endIndex = byteCount
    var s = segment(this, 0)
    var pos = 0
    var otherPos = 0
    while (pos < endIndex) {
      val segmentOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentOffset
      val segmentPos = directory[segments.size + s]
      // Steps are bounded by the segment's cumulative end, so each pass compares up to the end of
      // the segment or up to byteCount, whichever comes first.
      val stepSize = minOf(endIndex, segmentSize + segmentOffset) - pos

      if (!other.rangeEquals(otherPos, segments[s], pos - segmentOffset + segmentPos, stepSize)) {
        return false
      }

      otherPos += stepSize
      pos += stepSize
      s++
    }

    return true
  }

  override fun utf8(): String = ByteString(flatten()).utf8()

  override fun base64(): String = ByteString(flatten()).base64()

  override fun toAsciiLowercase(): ByteString = ByteString(flatten()).toAsciiLowercase()

  override fun write(buffer: Buffer, byteCount: Int) {
    val endIndex = byteCount

    var s = segment(this, 0)
    var pos = 0
    while (pos < endIndex) {
      val segmentBaseOffset = if (s == 0) 0 else directory[s - 1]
      val segmentSize = directory[s] - segmentBaseOffset
      val segmentPos = directory[segments.size + s]
      val stepSize = minOf(endIndex, segmentSize + segmentBaseOffset) - pos
      val arrayStart = pos - segmentBaseOffset + segmentPos
      val arrayLimit = arrayStart + stepSize
      // The buffer gets segments that point into these same arrays, marked shared and not owned,
      // so no bytes are copied. Each one is linked after the current tail, which is head.prev in
      // the circular list.
      val segment = Segment(segments[s], arrayStart, arrayLimit, true, false)
      if (buffer.head == null) {
        segment.prev = segment
        segment.next = segment
        buffer.head = segment
      } else {
        buffer.head!!.prev!!.append(segment)
      }

      pos += stepSize
      s++
    }

    buffer.size += byteCount.toLong()
  }

  /** Returns a copy as a non-segmented byte array. */
  fun flatten(): ByteArray {
    val result = ByteArray(size())
    val segmentCount = segments.size
    var segmentOffset = 0
    var resultPos = 0
    for (s in 0 until segmentCount) {
      val segmentPos = directory[segmentCount + s]
      val nextSegmentOffset = directory[s]
      val byteCount = nextSegmentOffset - segmentOffset
      segments[s].copyInto(result, resultPos, segmentPos, segmentPos + byteCount)
      resultPos += byteCount
      segmentOffset = nextSegmentOffset
    }
    return result
  }

  override fun toString(): String = ByteString(flatten()).toString()

  /**
   * Java serialization writes a plain ByteString holding the same bytes in place of this one.
   */
  private fun writeReplace(): Any {
    return ByteString(flatten())
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    } else if (other is ByteString && other.size() == size() && rangeEquals(other, size())) {
      return true
    }
    return false
  }
}
