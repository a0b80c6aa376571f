/*
 * Writes a minimal font file by hand, holding just a header, one table directory entry and a name
 * table with a single record. The reader must return the full name stored there, and it returns
 * null for a plain text file rather than throwing.
 */
package com.mitador.loader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FontScannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFullNameIsReadFromTheNameTable() throws Exception {
        byte[] name = "Test Sans".getBytes(StandardCharsets.US_ASCII);
        // The size is 28 bytes of header and directory (12 + 16), 18 bytes of name-table header
        // and one record (6 + 12), the 9 name bytes, and one spare byte.
        ByteBuffer font = ByteBuffer.allocate(28 + 18 + name.length + 1);
        // Header with one table, then its directory entry: 'name' at offset 28.
        font.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        // The directory entry holds the tag, a checksum of 0, the table offset 28 and the table
        // length of 18 + 9 + 1.
        font.putInt(0x6e616d65).putInt(0).putInt(28).putInt(18 + name.length + 1);
        // Name table: one record, strings from 18; platform 1, name id 4 (full name).
        font.putShort((short) 0).putShort((short) 1).putShort((short) 18);
        // The record holds platform 1, encoding 0, language 0, name id 4, the string length, and
        // offset 0 within the string area.
        font.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 4)
                .putShort((short) name.length).putShort((short) 0);
        // The name bytes land at 28 + 18 = 46, the start of the string area that the table header
        // points to.
        font.put(name);
        File ttf = folder.newFile("test.ttf");
        // array() writes the whole backing buffer, including the final zero byte.
        Files.write(ttf.toPath(), font.array());
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not a font at all".getBytes(StandardCharsets.US_ASCII));

        FontScanner.FontNameReader reader = new FontScanner.FontNameReader();
        assertEquals("Test Sans", reader.readFontName(ttf.getPath()));
        assertNull(reader.readFontName(text.getPath()));
    }
}
