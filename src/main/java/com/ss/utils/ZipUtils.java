/*
 * Packs a file or directory tree into a ZIP stream and extracts ZIP archives into a directory.
 * Extraction reads entries in turn through a ZipInputStream, URL-decodes each name, stops on any
 * name that resolves outside the target directory, and copies each file entry through unzipEntry.
 * Packing walks the tree recursively through zipEntry and names entries relative to the starting
 * path, optionally URL-encoding them so that unzip's decoding restores them. In both directions a
 * FileTaskListener can stop the whole operation, and failures come back as false rather than as
 * exceptions.
 */
package com.ss.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Chunk size in bytes for every copy loop in this class.
     */
    private final static int BUFFER_SIZE = 2048;
    /**
     * Deflate level passed to ZipOutputStream.setLevel, which accepts 0 to 9.
     */
    private final static int COMPRESSION_LEVEL = 8;

    /**
     * Called with each destination file when unzipping and each source file when zipping;
     * returning false aborts the operation and its caller returns false.
     */
    public interface FileTaskListener {
        public boolean onProcessing(File file);
    }

    /**
     * 解压
     */
    public static boolean unzip(File zipFile, File outPath, FileTaskListener listener) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(zipFile);
            // The stream opened here is closed in finally whatever the outcome; a missing zip file
            // ends up as false through the catch.
            return unzip(in, outPath, listener);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean unzip(InputStream in, File outPath, FileTaskListener listener) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(in);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String fileName = entry.getName();

                // Names are always decoded as UTF-8, mirroring zip with enCodeStr true: an entry
                // named "a+b%21.txt" is written as "a b!.txt".
                fileName = URLDecoder.decode(fileName, "UTF-8");
                File destFile = new File(outPath, fileName);

                // 拒绝解压到目标目录之外的条目
                String basePath = outPath.getCanonicalPath();
                String destPath = destFile.getCanonicalPath();
                // The trailing separator stops a sibling such as "/outdir" from passing as inside
                // "/out"; an entry "../x" under "/out" resolves to "/x" and ends extraction with
                // false.
                String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                if (!destPath.equals(basePath) && !destPath.startsWith(basePrefix)) {
                    return false;
                }

                // The listener sees the resolved destination before anything is created; entries
                // already extracted stay on disk when it refuses.
                if (listener != null && !listener.onProcessing(destFile)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    File dir = new File(destFile.getAbsolutePath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    // 创建它的上级目录
                    File parent = new File(destFile.getParent());
                    // Parent directories are created here because an archive may hold a file
                    // without a separate entry for its directory.
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // ZipInputStream reports end of data at the end of the current entry, so this
                    // copies one entry and the loop moves on to the next.
                    unzipEntry(zis, destFile, listener);
                }
            }
            // Reached only after every entry was written and none was rejected.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * 解压单个实体文件
     */
    protected static File unzipEntry(ZipInputStream zis, final File destFile, FileTaskListener listener) throws Exception {
        // Overwrites destFile with the current entry's bytes and closes only the file stream; zis
        // stays open for the next entry.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);

            byte[] bytes = new byte[BUFFER_SIZE];
            int count = 0;
            while ((count = zis.read(bytes)) != -1) {
                fos.write(bytes, 0, count);
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return destFile;
    }

    public static boolean zip(String fileName, OutputStream out, boolean enCodeStr, FileTaskListener listener) {
        boolean isSuccess = false;
        File f = new File(fileName);
        // A path that is neither a file nor a directory, such as one that does not exist, returns
        // false straight away.
        if (!f.isFile() && !f.isDirectory()) {
            return isSuccess;
        }
        BufferedOutputStream bo = null;
        ZipOutputStream zo = null;

        try {
            bo = new BufferedOutputStream(out);
            zo = new ZipOutputStream(bo);

            zo.setLevel(COMPRESSION_LEVEL);

            // The starting path is the root, so every entry name is relative to it.
            isSuccess = zipEntry(f, f.getPath(), zo, enCodeStr, listener);

            // finish writes the archive's central directory; without it readers cannot list the
            // entries.
            zo.finish();
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            if (zo != null) {
                try {
                    zo.close();
                } catch (IOException e) {
                }
            }
            if (bo != null) {
                try {
                    bo.close();
                } catch (IOException e) {
                }
            }
			// The caller's stream is closed too, so it cannot be written to after this call.
			if (out !=  null) {
				try {
					out.close();
				} catch (IOException e) {
				}				
			}
        }
        return isSuccess;
    }

    /*
     * 压缩文件夹 fileName 压缩的文件夹全路径 destFile 存放压缩后zip文件
     */
    public static boolean zip(String fileName, String destFile, boolean enCodeStr, FileTaskListener listener) {
        try {
            // Opens or truncates destFile; the other overload takes this stream and closes it.
            return ZipUtils.zip(fileName, new FileOutputStream(destFile), enCodeStr, listener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean zipEntry(File file, String rootPath, ZipOutputStream out, boolean enCodeStr, FileTaskListener listener) {
        if (file.isDirectory()) {
            // A .metadata directory at any depth fails the whole zip, not just that subtree.
            if (file.getName().equalsIgnoreCase(".metadata")) {// 遇到 .metadata 目录时中止打包
                return false;
            }
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // The same rootPath is passed down the recursion; the first failure returns false
                // at every level. Empty directories get no entry.
                if (!zipEntry(fileList[i], rootPath, out, enCodeStr, listener)) {
                    return false;
                }
            }
        } else {// 如果是文件，则调用文件压缩方法
            BufferedInputStream bi = null;
            try {
                if (listener != null) {
                    if (!listener.onProcessing(file)) {
                        return false;
                    }
                }
                String name = file.getPath();
                // Drops the root path and one separator; with rootPath "/a/b" and file
                // "/a/b/c/d.txt" the entry name is "c/d.txt". A single file zipped on its own is
                // the root itself and keeps its name.
                name = name.equals(rootPath) ? file.getName() : name.substring(rootPath.length() + 1, name.length());
                if (enCodeStr) {
                    name = URLEncoder.encode(name, "UTF-8");
                    // The encoder also turns "/" into "%2F"; putting it back keeps the directory
                    // structure inside the entry name.
                    name = name.replaceAll("%2F", "/");
                }
                bi = new BufferedInputStream(new FileInputStream(file));
                ZipEntry entry = new ZipEntry(name);
                // The entry keeps the source file's modification time.
                entry.setTime(file.lastModified());// 获取修改的时间
                out.putNextEntry(entry);

                int count;
                byte data[] = new byte[BUFFER_SIZE];
                while ((count = bi.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                out.closeEntry();
            } catch (Exception ex) {
                // An I/O error on one file aborts the whole archive.
                return false;
            } finally {
                if (bi != null) {
                    try {
                        bi.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return true;
    }

}
