/*
 * Locates and prepares an app cache directory, preferring external storage when it is mounted, and
 * deletes single files or whole directory trees. Deletion goes through deletePath, which picks
 * deleteFile or the recursive deleteDirectory. These return their result but also write the
 * success and currentFile fields, which every call on the same object shares.
 */
package com.example.xyx.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 文件操作工具类
 */
public class FileUtils {
    private boolean success = true;
    private File currentFile = null;
    public static File cacheDir;

    /**
     * 判断当前的外部存储是否可用
     */
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    public static File getCacheFile(Context context, String uniqueName) {
        // External storage is used only when its state is MEDIA_MOUNTED. The directory is created
        // with mkdirs if missing, but the File returned for uniqueName is only a path and is not
        // created.
        File externalCacheDir = FileUtils.isSdCardMounted() ? FileUtils.getExternalCacheDir(context) : context.getCacheDir();
        String cachePath = externalCacheDir.getPath();
        Log.e("---FilePath------", cachePath);
        File file = new File(cachePath + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }

        return new File(cachePath + File.separator + uniqueName);
    }


    /**
     * 获取外部存储的缓存目录
     */
    public static File getExternalCacheDir(Context context) {
        // With no context the package part of the path is a fixed name; otherwise the result is
        // the external root plus /Android/data/<package>/cache/.
        if (context == null) {
            return new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.xyx.activity.MyApplication" + "/cache/");
        }
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * 删除方法 这里只会判断是文件还是目录，如果不存在都会返回false
     */
    public boolean deletePath(String path) {
        success = false;
        currentFile = new File(path);
        if (!currentFile.exists()) {
            return success;
        }

        if (currentFile.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * 删除目录，必须以"/"结尾，自动补齐
     */
    private boolean deleteDirectory(String path) {
        //如果path不以文件分隔符结尾，自动添加文件分隔符
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }

        // Children are removed depth first, and the loop stops at the first failure. The directory
        // itself is deleted last, because File.delete fails on a non-empty directory. For a/
        // holding x.txt and sub/y.txt, x.txt, sub/y.txt and then sub go in listFiles order, and a/
        // goes last.
        success = true;
        // 删除文件夹下所有文件(包括子目录)
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                success = deleteFile(files[i].getAbsolutePath());
                if (!success) {
                    break;
                }
            }
            // 删除子目录
            else {
                success = deleteDirectory(files[i].getAbsolutePath());
                if (!success) {
                    break;
                }
            }
        }
        if (!success) {
            return false;
        }

        // 删除当前目录
        if (file.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件，这里不管文件是否在SD卡中，只要存在就删除
     */
    private boolean deleteFile(String filePath) {
        success = false;
        currentFile = new File(filePath);
        if (currentFile.isFile() && currentFile.exists()) {
            success = currentFile.delete();
        }

        return success;
    }
}
