/*
 * Persists Java-serialized objects to files and reads or deletes them, using the application from
 * AppState for files in its private directory. Every method catches and prints its failures rather
 * than throwing, so callers see only a null result or a file that is missing.
 */
package app.security.prefs;

import android.content.Context;

import app.core3.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class FileStorage {
    // A bare file name refers to the app's private files; a name with a separator is treated as a path.
    public static void deleteFile(Context context, String fileName) {
        try {
            if (!fileName.contains(File.separator)) {
                AppState.getApplication().deleteFile(fileName);
            } else {
                new File(fileName).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Serializable readSerializableObjectFromFile(Context context, String filename) {
        Serializable obj = null;
        ObjectInputStream objectInputStream = null;
        FileInputStream fis = null;
        try {
            // Returns null on any failure: a missing file, a corrupt stream, an unknown class, or
            // a stored object that is not Serializable (ClassCastException).
            fis = !filename.contains(File.separator) ? AppState.getApplication().openFileInput(filename) : new FileInputStream(filename);
            objectInputStream = new ObjectInputStream(fis);
            obj = (Serializable) objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes fis, so fis is closed directly only when
            // the object stream was never built.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return obj;
    }

    public static void saveSerializableObjectToFile(Context context, Serializable serializable, String fileName) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            if (!fileName.contains(File.separator)) {
                // Mode 0 is Context.MODE_PRIVATE, so the private file is replaced, not appended
                // to.
                fos = AppState.getApplication().openFileOutput(fileName, 0);
            } else {
                File file = new File(fileName);
                String filePath = file.getParent();
                if (filePath != null) {
                    new File(filePath).mkdirs();
                }
                // Old contents are discarded before writing starts, so a failure partway through
                // leaves no previous copy.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
            }
            os = new ObjectOutputStream(fos);
            os.writeObject(serializable);
            // Asks the OS to push bytes already written to the descriptor out to storage before
            // closing.
            fos.getFD().sync();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing os also closes the underlying fos.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
