/*
 * Zips folders and files with ZipUtils in a temporary folder, then unzips them and checks that
 * entries which would land outside the target are refused. Each test file holds its own relative
 * name as content, so reading it after unzipping proves it came back to the right place. zipOf
 * builds archives of empty entries under any names, including names ZipUtils would not write.
 */
package com.ss.utils;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent folders are made first so that names under "sub/" work.
     */
    private static void write(File dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), name);
    }

    private static String read(File dir, String name) throws IOException {
        return Files.readString(new File(dir, name).toPath());
    }

    private static boolean hasEntry(File zip, String name) throws IOException {
        try (ZipFile z = new ZipFile(zip)) {
            return z.getEntry(name) != null;
        }
    }

    /**
     * Entries get no data; only their names matter to the refusal checks.
     */
    private File zipOf(String... names) throws IOException {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names)
                out.putNextEntry(new ZipEntry(name));
        }
        return zip;
    }

    @Test
    public void folderZipsAndUnzipsBack() throws IOException {
        File src = tmp.newFolder();
        write(src, "a.txt");
        write(src, "sub/b c.txt");
        write(src, "sub/한.txt");
        File zip = tmp.newFile();
        List<File> zipped = new ArrayList<>();
        // The callback receives each file added, three here.
        assertTrue(ZipUtils.zip(src.getPath(), zip.getPath(), true, zipped::add));
        assertEquals(3, zipped.size());
        // With true, names are encoded: a space becomes + and the Hangul name is stored as
        // percent-encoded bytes. With false, below, "sub/b c.txt" is stored as it is.
        assertTrue(hasEntry(zip, "sub/b+c.txt"));
        assertTrue(hasEntry(zip, "sub/%ED%95%9C.txt"));
        File out = tmp.newFolder();
        // unzip turns the encoded entry names back into the original file names.
        assertTrue(ZipUtils.unzip(zip, out, null));
        for (String name : new String[] {"a.txt", "sub/b c.txt", "sub/한.txt"})
            assertEquals(name, read(out, name));
        // a single file, and a folder named with a closing separator
        assertTrue(ZipUtils.zip(new File(src, "a.txt").getPath(), zip.getPath(), false, null));
        assertTrue(hasEntry(zip, "a.txt"));
        assertTrue(ZipUtils.zip(src.getPath() + File.separator, zip.getPath(), false, null));
        assertTrue(hasEntry(zip, "sub/b c.txt"));
    }

    @Test
    public void entryOutsideTheTargetIsRefused() throws IOException {
        File out = tmp.newFolder("out");
        // One entry that climbs out of the target makes unzip return false, but the entry before
        // it has already been written.
        assertFalse(ZipUtils.unzip(zipOf("in.txt", "../evil.txt"), out, null));
        assertTrue(new File(out, "in.txt").exists());
        // The percent-encoded form of a climbing name is refused as well.
        assertFalse(ZipUtils.unzip(zipOf("%2E%2E%2Fevil.txt"), out, null));
        // outx sits beside out and starts with its name, yet it is refused; a plain prefix check
        // on the path text would not catch it.
        assertFalse(ZipUtils.unzip(zipOf("../outx/evil.txt"), out, null));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists() || new File(tmp.getRoot(), "outx").exists());
        // Entries for the target itself and for a subfolder are accepted, and the subfolder is
        // created.
        assertTrue(ZipUtils.unzip(zipOf("./", "sub/"), out, null));
        assertTrue(new File(out, "sub").isDirectory());
    }
}
