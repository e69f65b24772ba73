/*
 * Holds a task's key/value data in a private map and turns it into bytes and back. toByteArray
 * writes the entry count, then each key as UTF and each value as a serialized object, and rejects
 * results over MAX_DATA_BYTES. fromByteArray reads the same layout back and falls back to EMPTY.
 * The getters return a default when the key is missing or holds another type.
 */
package app.tasks2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The key/value input, output and progress of a task. Values are stored as given (String, Integer,
 * Long, Float, Double, Boolean or null) and saved to the task database as bytes.
 */
public final class WorkData {

    /** Upper bound of the saved form, in bytes. */
    public static final int MAX_DATA_BYTES = 10 * 1024;

    /**
     * This shared instance is what fromByteArray returns for null, empty or unreadable bytes.
     */
    public static final WorkData EMPTY = new WorkDataBuilder().build();

    private final Map<String, Object> values;

    public WorkData(Map<String, ?> values) {
        // Copying the map keeps later changes to the caller's map, such as further builder puts,
        // out of this data.
        this.values = new HashMap<>(values);
    }

    public Map<String, Object> getValues() {
        // A read-only view: put or remove on it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(values);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        // Only an Integer counts, so a stored Long 5 gives defaultValue, not 5.
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        // A missing key or a non-Boolean value reads as false.
        return value instanceof Boolean && (Boolean) value;
    }

    public int size() {
        return values.size();
    }

    /** Throws IllegalStateException when the saved form would exceed {@link #MAX_DATA_BYTES}. */
    public static void validate(WorkData data) {
        // The bytes are dropped; only the size check runs.
        toByteArrayInternal(data);
    }

    public static byte[] toByteArray(WorkData data) {
        return toByteArrayInternal(data);
    }

    public static byte[] toByteArrayInternal(WorkData data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(data.values.size());
            for (Map.Entry<String, Object> entry : data.values.entrySet()) {
                out.writeUTF(entry.getKey());
                out.writeObject(entry.getValue());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The limit covers the whole stream, stream header and count included, so 10240 bytes is
        // the most that is accepted.
        if (bytes.size() > MAX_DATA_BYTES) {
            throw new IllegalStateException("Data cannot occupy more than " + MAX_DATA_BYTES + " bytes when serialized");
        }
        return bytes.toByteArray();
    }

    /** Null or unreadable bytes give {@link #EMPTY}. */
    public static WorkData fromByteArray(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return EMPTY;
        }
        Map<String, Object> map = new HashMap<>();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // The count written first tells how many key/value pairs follow.
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String key = in.readUTF();
                map.put(key, in.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // A truncated or foreign stream gives EMPTY, and any pairs already read are dropped.
            return EMPTY;
        }
        return new WorkData(map);
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal when both maps hold the same keys with equal values; hashCode
        // uses the same map, so equal data hashes alike.
        return other instanceof WorkData && values.equals(((WorkData) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "WorkData" + values;
    }

    /** Collects values; each put takes the value first, then its key. */
    public static final class WorkDataBuilder {
        private final Map<String, Object> values = new HashMap<>();

        public WorkDataBuilder put(Object value, String key) {
            values.put(key, value);
            return this;
        }

        public WorkDataBuilder putString(String value, String key) {
            values.put(key, value);
            return this;
        }

        public WorkData build() {
            return new WorkData(values);
        }
    }
}
