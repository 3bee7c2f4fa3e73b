/*
 * Utility methods for file copying, zip extraction and creation, prepending bytes, reading a byte
 * range, writing text, and turning a Bitmap into PNG bytes. Failures are reported by the return
 * value (false, an empty list or null) after printing the stack trace, never by a thrown
 * exception. Streams are closed through closeQuietly in finally blocks, so a failed close does not
 * stop the next close from running.
 */
package cn.cynevik.calendar.android.util;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Accepts null. A close failure is printed and swallowed, so a finally block can go on to
     * close its second stream.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 文件复制
     */
    public static boolean copyFile(File src, File dest) {
        return copyFileFrom(src, dest, 0);
    }

    /**
     * 文件复制，比较大的偏移量，会占用比较多的内存
     */
    public static boolean copyFileFrom(File src, File dest, int startPos) {
        // Stays false unless the copy loop finishes and the flush succeeds.
        boolean result = false;

        if (!src.isFile()) {
            return false;
        }

        // Any existing destination is deleted first. If the delete fails, the method returns false
        // and leaves that file in place.
        if (dest.exists()) {
            if (!dest.delete()) {
                return false;
            }
        }

        File parent = dest.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                return false;
            }
        }
        // The offset must fall inside the source, so an empty source fails even at startPos 0,
        // since 0 >= 0.
        if (startPos >= src.length()) {
            return false;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dest);

            byte[] data = new byte[1024 * 8];
            int count;

            // 从指定位置开始拷贝
            if (startPos > 0) {
                // Reads into a throwaway buffer the size of the offset to move past it, so memory
                // grows with startPos: an offset of 1,000,000 allocates about 1 MB.
                byte[] skip = new byte[startPos];
                fis.read(skip);
            }

            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((count = fis.read(data)) != -1) {
                fos.write(data, 0, count);
            }
            fos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }

        return result;
    }

    /**
     * 解压文件到指定目录
     */
    public static List<File> unzipFile(File zipFile, File desDirectory) {
        // Collects only extracted regular files. On any failure the list is emptied, so the caller
        // gets an empty list both for bad input and for a failed extraction.
        List<File> fileList = new ArrayList<File>();

        if (!zipFile.isFile() || !zipFile.exists()) {
            return fileList;
        }
        if (!desDirectory.exists()) {
            if (!desDirectory.mkdirs()) {
                return fileList;
            }
        }

        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));

            byte[] data = new byte[8 * 1024];
            int count;

            // The trailing separator keeps a sibling directory from passing the prefix check. For
            // target /data/out, the entry "../out2/x" resolves to /data/out2/x, which does not
            // start with "/data/out/".
            String desDirPath = desDirectory.getCanonicalPath() + File.separator;

            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(desDirectory.getAbsolutePath(), zipEntry.getName());
                // 防止条目路径越出目标目录
                if (!file.getCanonicalPath().startsWith(desDirPath)) {
                    throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
                }
                // Directory entries are created but are not added to the result list.
                if (zipEntry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("Cannot create dir: " + zipEntry.getName());
                    }
                    continue;
                }
                File entryParent = file.getParentFile();
                if (!entryParent.exists() && !entryParent.mkdirs()) {
                    throw new IOException("Cannot create dir for: " + zipEntry.getName());
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // ZipInputStream returns -1 at the end of the current entry, so each loop writes
                // exactly one entry.
                while ((count = zipInputStream.read(data)) != -1) {
                    fileOutputStream.write(data, 0, count);
                }

                fileOutputStream.flush();
                closeQuietly(fileOutputStream);
                fileList.add(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 若失败，删除掉已解压的文件
            try {
                // Rolls back only the files recorded so far. Any directories that were created are
                // left behind.
                for (File file : fileList) {
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            fileList.clear();
        } finally {
            closeQuietly(zipInputStream);
        }
        return fileList;
    }

    /**
     * 文件压缩
     */
    public static boolean zipFiles(File zipFile, File... files) {
        // Entries are named by file name alone, with no folders. Two inputs with the same name
        // make putNextEntry throw a ZipException, which is an IOException, so the method returns
        // false. Inputs that are not files are skipped, and the result is true even if no entry
        // was written.
        boolean result = false;

        File parent = zipFile.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                return false;
            }
        }

        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new CheckedOutputStream(new FileOutputStream(zipFile), new CRC32()));

            byte[] data = new byte[8 * 1024];
            int count;
            for (File file : files) {
                if (!file.isFile() || !file.exists())
                    continue;

                // ZIP条目
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zipOutputStream.putNextEntry(zipEntry);

                FileInputStream fileInputStream = new FileInputStream(file);
                while ((count = fileInputStream.read(data)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                zipOutputStream.flush();
                closeQuietly(fileInputStream);
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(zipOutputStream);
        }

        return result;
    }

    /**
     * 在文件开头插入字节
     */
    public static boolean prependBytes(File desFile, byte[] bytes) {
        boolean result = false;

        if (!desFile.isFile() || !desFile.exists())
            return result;

        // The original is renamed aside to "<path>.temp". The new bytes are then written to the
        // original path, followed by the old content.
        File tempFile = new File(desFile.getAbsolutePath() + ".temp");
        if (!desFile.renameTo(tempFile)) {
            return result;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(tempFile);
            fos = new FileOutputStream(desFile);

            fos.write(bytes);

            byte[] data = new byte[8 * 1024];
            int count;
            while ((count = fis.read(data)) != -1) {
                fos.write(data, 0, count);
            }
            fos.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
            // On success the temp copy is removed. On failure the partial file is deleted and the
            // temp file is renamed back, which restores the original.
            if (result) {
                tempFile.delete();
            } else {
                // 失败时恢复原文件
                desFile.delete();
                tempFile.renameTo(desFile);
            }
        }

        return result;
    }


    /**
     * RandomAccessFile 注意加锁
     */
    public static byte[] readBytes(File desFile, long pos, int length) {
        // Returns null if the path is not a file. Otherwise the array always has the requested
        // length, and any positions that read does not fill stay 0.
        byte[] bytes = null;

        if (!desFile.isFile() || !desFile.exists())
            return bytes;

        bytes = new byte[length];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(desFile, "r");
            raf.seek(pos);
            raf.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(raf);
        }
        return bytes;
    }

    /**
     * 写入文本
     */
    public static void writeString(File desFile, String str, boolean append) {
        FileOutputStream fos = null;
        try {
            // append true adds to the end of the file and false truncates it. getBytes uses the
            // platform default charset.
            fos = new FileOutputStream(desFile, append);
            fos.write(str.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        byte[] bytes;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // 释放Bitmap
        if (recycle)
            bitmap.recycle();
        bytes = byteArrayOutputStream.toByteArray();

        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
