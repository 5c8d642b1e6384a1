/*
 * Checks that StreamChecker.isSupported accepts a stream that begins as a zip archive and refuses
 * a text file and an empty file. Every file name ends in .bin, so only the content can decide.
 */
package com.melrivik.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StreamCheckerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aZipArchiveIsImportableAndOtherFilesAreNot() throws Exception {
        File archive = folder.newFile("subject.bin");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("subject.json"));
            out.write("{}".getBytes());
        }
        File text = folder.newFile("notes.bin");
        // The text begins with the letters PK, as a zip signature does, yet it is still refused.
        // So the check looks at more than those two bytes.
        Files.write(text.toPath(), "PK is not enough".getBytes());

        FileInputStream head = new FileInputStream(archive);
        assertTrue(StreamChecker.isSupported(head));
        // isSupported closes the stream it was given, so any later read throws IOException.
        assertThrows(IOException.class, head::read);
        assertFalse(StreamChecker.isSupported(new FileInputStream(text)));
        // An empty file is refused with false rather than an exception.
        assertFalse(StreamChecker.isSupported(new FileInputStream(folder.newFile("empty.bin"))));
    }
}
