package com.zalrolix.calendar.mode;

import android.content.Context;

import java.lang.reflect.Method;

import app.config.LogUtil;
import app.upload.SelectedPhoto;

/**
 * The calendar model's access to the photo upload queue (app.upload.ImageUploadManager): queue a
 * book photo, cancel the uploads of a tag. The upload manager is looked up at run time, so the book
 * model (IxriTra, BookManager) does not need the whole upload/task-manager stack to compile; when
 * the manager is not present the request is logged and dropped.
 */
public final class CalendarUploads {
    private static final String MANAGER = "app.upload.ImageUploadManager";

    private CalendarUploads() {
    }

    /** Queues the photo for upload (ImageUploadManager.addTask(context, photo)). */
    public static void addTask(Context context, SelectedPhoto photo) {
        invoke("addTask", new Class<?>[]{Context.class, SelectedPhoto.class}, context, photo);
    }

    /** Cancels every queued upload tagged tag (ImageUploadManager.cancelTagTask(context, tag)). */
    public static void cancelTagTask(Context context, String tag) {
        invoke("cancelTagTask", new Class<?>[]{Context.class, String.class}, context, tag);
    }

    private static void invoke(String name, Class<?>[] types, Object... args) {
        try {
            Class<?> cls = Class.forName(MANAGER);
            Object target = null;
            try {
                target = cls.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException ignored) {
                // static-only class
            }
            Method method = cls.getMethod(name, types);
            method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtil.error("CalendarUploads." + name + ": " + e);
        }
    }
}
