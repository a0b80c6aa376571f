/*
 * Builds a map from each font's full name to its file path by opening every file in three system
 * font directories and reading the name table from its TrueType header. FontNameReader parses one
 * file per call through a RandomAccessFile field that readFontName opens and always closes again
 * in its finally block. findFontFiles returns null rather than an empty map when nothing is found.
 */
package com.mitador.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class FontScanner {

    public static HashMap<String, String> findFontFiles() {
        String[] fontDirectories = {
                "/system/fonts",
                "/system/font",
                "/data/fonts"};

        HashMap<String, String> set = new HashMap<>();

        FontNameReader reader = new FontNameReader();
        // Directories are scanned in order, so when two files report the same name, the later path
        // replaces the earlier one.
        for (String dirPath: fontDirectories) {
            File directory = new File(dirPath);
            if (directory.exists()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file: files) {
                        String name = reader.readFontName(file.getAbsolutePath());
                        if (name != null) {
                            set.put(name, file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        if (set.isEmpty()) {
            return null;
        } else {
            return set;
        }
    }

    static class FontNameReader {
        private RandomAccessFile file = null;

        private int readUnsignedByte() throws IOException {
            return file.read() & 0xFF;
        }

        /**
         * Reads a big-endian unsigned 16-bit value from the buffer: bytes 0x01 0x02 give 258.
         */
        private int readUnsignedShortAt(byte[] data, int offset) {
            return ((data[offset]&0xFF)<<8) | (data[offset+1]&0xFF);
        }

        /**
         * A single read call must fill the buffer; a short read throws, and readFontName catches
         * that and returns null.
         */
        private void readFully(byte[] data) throws IOException {
            if (file.read(data) != data.length) {
                throw new IOException();
            }
        }

        private int readUnsignedShort() throws IOException {
            return (readUnsignedByte()<<8) | readUnsignedByte();
        }

        /**
         * Assembles four bytes big-endian, so 00 01 00 00 yields 0x00010000.
         */
        private int readInt() throws IOException {
            return (readUnsignedByte()<<24) |
                    (readUnsignedByte()<<16) |
                    (readUnsignedByte()<<8) |
                    readUnsignedByte();
        }

        public String readFontName(String ttfFilePath) {
            try {
                file = new RandomAccessFile(ttfFilePath, "r");

                // Moving on to parsing the file
                int fileVersion = readInt();
                if(fileVersion != 0x00010000 && fileVersion != 0x74727565)
                {
                    // this is not ttf file, so skipping
                    return null;
                }

                // Number of sections/tables
                int ntables = readUnsignedShort();
                // Skipping searchRange, entrySelector and rangeShift
                readUnsignedShort();
                readUnsignedShort();
                readUnsignedShort();

                // Iterating through sections to find 'name' section
                for(int i = 0; i < ntables; i++)
                {
                    // Each table directory entry is 16 bytes, read in order as tag, checksum,
                    // offset and length.
                    int sectionTag = readInt();
                    int checksum = readInt();
                    int offset = readInt();
                    int length = readInt();

                    // Name section
                    if(sectionTag == 0x6e616d65)
                    {
                        // The whole name table is read into memory, and the offsets that follow
                        // are relative to its start: the record count is at byte 2 and the string
                        // storage offset at byte 4.
                        byte[] data = new byte[length];
                        file.seek(offset);
                        readFully(data);

                        int count = readUnsignedShortAt(data, 2);
                        int stringDataOffset = readUnsignedShortAt(data, 4);

                        int stringOffset, platformId, nameId, nameLength, valueOffset;

                        for(int j = 0; j < count; j++)
                        {
                            // Name records start at byte 6 and are 12 bytes each, so record 2
                            // begins at 30. Within a record, the platform ID is at 0, the name ID
                            // at 6, the string length at 8 and its offset from string storage at
                            // 10. Only platform 1 records are used.
                            stringOffset = 6 + j*12;
                            platformId = readUnsignedShortAt(data, stringOffset);

                            // 4 is a full font name
                            if((readUnsignedShortAt(data, stringOffset + 6) == 4) && platformId == 1) {
                                nameLength = readUnsignedShortAt(data, stringOffset + 8);
                                valueOffset = readUnsignedShortAt(data, stringOffset + 10);
                                // This string is font, return it
                                int fullStringOffset = stringDataOffset + valueOffset;
                                // The string is taken only when it lies entirely inside the loaded
                                // table, and it is built with the platform default charset.
                                if(fullStringOffset >= 0 && fullStringOffset + nameLength <= data.length)
                                    return new String(data, stringDataOffset + valueOffset, nameLength);
                            }
                        }
                    }
                }
            } catch (FileNotFoundException ignore) {
            } catch (IOException ignore) {
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ignore) {}
                    file = null;
                }
            }
            return null;
        }
    }
}
