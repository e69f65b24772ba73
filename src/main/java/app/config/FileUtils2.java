/*
 * Helpers for files in the app's private storage, reached through the application context from
 * AppState: one deletes a file by name, the other reads back a single serialized Java object.
 */
package app.config;

import app.core3.AppState;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class FileUtils2 {

    /**
     * Failures are printed and swallowed, and deleteFile's boolean result is dropped.
     */
    public static void deleteFile(String fileName) {
        try {
            AppState.getApplication().deleteFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or unreadable, its class is unknown or the object is
     * not Serializable; these exceptions are printed, not thrown.
     */
    public static Serializable readSerializableObjectFromFile(String path) {
        Serializable serializable = null;
        ObjectInputStream stream = null;
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = AppState.getApplication().openFileInput(path);
            stream = new ObjectInputStream(fileInputStream);
            serializable = (Serializable) stream.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream under it, so the file stream
            // is closed directly only when the object stream was never built.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }

        }

        return serializable;
    }
}
