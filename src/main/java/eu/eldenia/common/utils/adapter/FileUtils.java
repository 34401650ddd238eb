/*
 * Static file helpers over assets, app directories, external storage and streams, each forwarding
 * to AssetsExtKt, FileExtKt, ContextExtKt or DeviceUtils. writeFile and writeStream first call
 * ThreadUtils.prepareLooper, which asserts a worker thread, so they are meant to run off the main
 * thread. Some methods are aliases: getFileName calls readFileText, and filesDirPath calls
 * getFilesDirPath.
 */
package eu.eldenia.common.utils.adapter;

import android.content.Context;
import android.text.TextUtils;

import eu.eldenia.common.utils.AssetsExtKt;
import eu.eldenia.common.utils.ContextExtKt;
import eu.eldenia.common.utils.DeviceUtils;
import eu.eldenia.common.utils.FileExtKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper for file operations
 */
public class FileUtils {

    public static InputStream openAsset(Context context, String path) throws IOException {
        return AssetsExtKt.openAsset(context.getAssets(), path);
    }

    public static void deleteFile(String pathname) {
        // TextUtils.isEmpty treats null as empty, so a null or "" path returns without touching
        // the file system.
        if (TextUtils.isEmpty(pathname))
            return;

        FileExtKt.deleteIfExists(new File(pathname));
    }

    public static boolean isStorageMounted() {
        return DeviceUtils.instance.isExternalStorageMounted();
    }

    public static void copyFile(File src, File dst) {
        FileExtKt.copyFile(src, dst);
    }

    public static void writeFile(File src, String fullDstPath, String dstName) throws IOException {
        // The worker-thread check runs before the copy starts, so no destination is written if it
        // does not pass.
        ThreadUtils.prepareLooper();
        FileExtKt.copyFileToDir(src, fullDstPath, dstName);
    }

    public static void writeStream(InputStream readStream, String fullDstPath, String dstName) throws IOException {
        ThreadUtils.prepareLooper();
        FileExtKt.copyStreamToFile(readStream, fullDstPath, dstName);
    }

    public static long getFileSize(File file) {
        return FileExtKt.getFolderSize(file);
    }

    public static String readFileText(String path) {
        return FileExtKt.getFileNameFromPath(path);
    }

    public static String getFileName(String path) {
        return readFileText(path);
    }

    public static String filesDirPath(Context context) {
        return getFilesDirPath(context);
    }

    public static String getPhotosDirectory(Context context) {
        return ContextExtKt.getPicturesDir(context);
    }

    public static String formatFileSize(long size) {
        return FileExtKt.formatFileSize(size);
    }

    public static boolean saveStream(InputStream source, String dstPath, String dstName, long totalContentSize) {
        // The destination is dstPath and dstName joined by the platform separator, e.g. "/data/x"
        // and "a.bin" give "/data/x/a.bin". A dstPath that already ends in a separator yields a
        // doubled one. totalContentSize is passed through unchanged.
        return FileExtKt.saveInputStream(new File(dstPath + File.separator + dstName), source, totalContentSize);
    }

    public static String getCachePath(Context context) {
        return ContextExtKt.getCachePath(context);
    }

    public static String getDirPath(Context context, String path) {
        return ContextExtKt.getDirPath(context, path);
    }

    public static String getFilesDirPath(Context context) {
        // Returns the path string of the File that ContextExtKt.getFilesDir gives for this
        // context.
        return ContextExtKt.getFilesDir(context).getPath();
    }

    public static File getFile(Context context, String name) {
        return FileExtKt.getDatabaseFile(context, name);
    }

    public static long getSize(Context context, String name) {
        return FileExtKt.getFileSize(context, name);
    }
}
