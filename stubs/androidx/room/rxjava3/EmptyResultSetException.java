// Stand-in for androidx.room:room-rxjava3 (not served on Maven Central): the exception a Room
// Single query raises when its result set is empty.
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
