/*
 * Builds file paths under the app's cache and files directories and under an external-storage
 * folder named after the last part of the package name, creating directories where asked. Parts
 * are joined with "/" and File.mkdir makes one level at a time, so parent folders are created
 * first, e.g. the package folder before its Video folder. A failed mkdir is not reported: the path
 * is returned either way. A null file name is treated as empty, which yields the directory path
 * with a trailing slash.
 */
package io.lanrilix.instant.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FilePathUtils {

    public static String cacheSubdirPath(Context context, String prefix, boolean isCreate) {
        String path;
        File file;

        // Example: prefix "Profile" gives <cacheDir>/Profile; the directory is made only when
        // isCreate is true.
        path = context.getCacheDir().getAbsolutePath() + "/" + prefix;

        if(isCreate) {
            file = new File(path);
            if (!file.exists()) file.mkdir();
        }

        return path;
    }

    public static String filesSubdirPath(Context context, String prefix, boolean isCreate) {
        String path;
        File file;

        path = context.getFilesDir().getAbsolutePath() + "/" + prefix;

        if(isCreate) {
            file = new File(path);
            if (!file.exists()) file.mkdir();
        }

        return path;
    }

    public static String createSubdir(String baseDir, String prefix) {
        String path;
        File file;

        path = baseDir + "/" + prefix;
        file = new File(path);
        if(!file.exists()) file.mkdir();

        return path;
    }

    public static String extractFileName(String path) {
        String lastSegment;
        String fileName = null;

        try {
            lastSegment = lastPathSegment(path);

            if(lastSegment.contains("?")) {
                fileName = lastSegment.substring(0, lastSegment.indexOf('?'));
                Log.d("test", "fileName3 : " + fileName);
            } else
                fileName = lastSegment;
        } catch(StringIndexOutOfBoundsException e) {
            lastPathSegment(path);
        }

        return fileName;
    }

    public static String lastPathSegment(String path) {
        int pos;
        // With no '/' the index is -1 and the whole string is returned.
        pos = path.lastIndexOf('/');

        return path.substring(pos+1);
    }

    public static String cacheProfilePath(Context context, String fileName) {
        String subDir;
        // The Profile and Thumbnail methods all work this way, under cache or files, and always
        // create their folder.
        if(fileName == null)    fileName = "";

        subDir = cacheSubdirPath(context, "Profile", true);
        return subDir + "/" + fileName;
    }

    public static String filesProfilePath(Context context, String fileName) {
        String subDir;
        if(fileName == null)    fileName = "";

        subDir = filesSubdirPath(context, "Profile", true);
        return subDir + "/" + fileName;
    }

    public static String cacheThumbnailPath(Context context, String fileName) {
        String subDir;
        if(fileName == null)    fileName = "";

        subDir = cacheSubdirPath(context, "Thumbnail", true);
        return subDir + "/" + fileName;
    }

    public static String filesThumbnailPath(Context context, String fileName) {
        String subDir;
        if(fileName == null)    fileName = "";

        subDir = filesSubdirPath(context, "Thumbnail", true);
        return subDir + "/" + fileName;
    }

    /**
     * For package "io.lanrilix.instant" this yields <external storage>/instant/Video/<fileName>;
     * the Instant_Video, Image and Instant_Image methods below differ only in the last folder.
     */
    public static String externalVideoPath(Context context, String fileName) {
        String baseDir;
        String packageName;
        String iaPath;
        String subdirPath;

        if(fileName == null) fileName = "";

        baseDir = Environment.getExternalStorageDirectory().toString();
        packageName = context.getPackageName().toString();
        iaPath = createSubdir(baseDir,
                packageName.substring(packageName.lastIndexOf('.') + 1));
        subdirPath = createSubdir(iaPath, "Video");

        return subdirPath + "/" + fileName;
    }

    public static String externalInstantVideoPath(Context context, String fileName) {
        String baseDir;
        String packageName;
        String iaPath;
        String subdirPath;

        if(fileName == null) fileName = "";

        baseDir = Environment.getExternalStorageDirectory().toString();
        packageName = context.getPackageName().toString();
        iaPath = createSubdir(baseDir,
                packageName.substring(packageName.lastIndexOf('.') + 1));
        subdirPath = createSubdir(iaPath, "Instant_Video");

        return subdirPath + "/" + fileName;
    }

    public static String externalImagePath(Context context, String fileName) {
        String baseDir;
        String packageName;
        String iaPath;
        String subdirPath;

        if(fileName == null) fileName = "";

        baseDir = Environment.getExternalStorageDirectory().toString();
        packageName = context.getPackageName().toString();
        iaPath = createSubdir(baseDir,
                packageName.substring(packageName.lastIndexOf('.') + 1));
        subdirPath = createSubdir(iaPath, "Image");

        return subdirPath + "/" + fileName;
    }

    public static String externalInstantImagePath(Context context, String fileName) {
        String baseDir;
        String packageName;
        String iaPath;
        String subdirPath;

        if(fileName == null) fileName = "";

        baseDir = Environment.getExternalStorageDirectory().toString();
        packageName = context.getPackageName().toString();
        iaPath = createSubdir(baseDir,
                packageName.substring(packageName.lastIndexOf('.') + 1));
        subdirPath = createSubdir(iaPath, "Instant_Image");

        return subdirPath + "/" + fileName;
    }

    /**
     * Unlike the methods above, this one only builds the path and creates no directories.
     */
    public static String externalPackagePath(Context context, String fileName) {
        String baseDir;
        String packageName;
        String iaPath;

        if (fileName == null) fileName = "";

        baseDir = Environment.getExternalStorageDirectory().toString();
        packageName = context.getPackageName().toString();
        iaPath = baseDir + "/" +
                packageName.substring(packageName.lastIndexOf('.') + 1);

        return iaPath + "/" + fileName;
    }

}
