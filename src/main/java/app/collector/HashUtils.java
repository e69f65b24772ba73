package app.collector;

import java.security.MessageDigest;

/** Utility methods for hashing. */
public final class HashUtils
{
    /**
     * Convert a string to a SHA-256 Hash
     *
     * @param  data    the string to encode
     * @return The base-16 string representing the SHA-256 hash, or null on failure
     */
    public static String convertToSha256Hash(String data)
    {
        try
        {
            //
            // Get the SHA-256 hash of the data
            //
            final MessageDigest digest = MessageDigest.getInstance("SHA256");
            // A null data throws here and the method returns null.
            final byte[] bytes = digest.digest(data.getBytes("UTF-8"));
            final StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes)
            {
                // OR-ing in 0x100 forces three hex digits, keeping a leading zero: 0x0A gives
                // "10a", then "0a".
                sb.append(Integer.toHexString((aByte & 0xFF) | 0x100).substring(1, 3));
            }

            //
            // Return the result
            //
            return sb.toString();
        }
        catch (Exception ex)
        {
            // Return null
        }

        return null;
    }
}
