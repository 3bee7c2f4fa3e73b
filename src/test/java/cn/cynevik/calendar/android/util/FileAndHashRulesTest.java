/*
 * Checks three FileUtils operations against a temporary file holding the ten ASCII digits: copying
 * from a byte offset, zipping one file and unzipping it again, and reading bytes at a position.
 */
package cn.cynevik.calendar.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileUtils' copy offset, zip round trip and positioned read. */
public class FileAndHashRulesTest {

    /**
     * TemporaryFolder gives each test a fresh folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyFromOffsetZipAndRead() throws Exception {
        File src = tmp.newFile("a.txt");
        Files.write(src.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        // The out folder does not exist yet, so the successful copy shows that the copy makes it.
        File dest = new File(tmp.getRoot(), "out/b.txt");

        assertTrue(FileUtils.copyFileFrom(src, dest, 4));
        // Offset 4 skips 0123 and leaves the six bytes 456789.
        assertEquals("456789", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.US_ASCII));
        // Offset 10 equals the file's length, leaves nothing to copy, and the call returns false.
        assertFalse(FileUtils.copyFileFrom(src, dest, 10));

        File zip = new File(tmp.getRoot(), "z.zip");
        assertTrue(FileUtils.zipFiles(zip, src));
        List<File> files = FileUtils.unzipFile(zip, tmp.newFolder("unzipped"));
        assertEquals(1, files.size());
        // The round trip must give back the very same bytes.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(files.get(0).toPath()));

        // Reading from offset 3 for 3 bytes gives 345.
        assertArrayEquals("345".getBytes(StandardCharsets.US_ASCII), FileUtils.readBytes(src, 3, 3));
    }

}
