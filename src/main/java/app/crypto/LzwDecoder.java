/*
 * Decodes an LZW stream whose codes are packed most-significant bit first and grow from 9 to 12
 * bits. The table starts with 256 single-byte entries; codes 256 and 257 are reserved, so new
 * entries begin at 258. Decoded bytes are written straight to the given OutputStream.
 */
package app.crypto;

import java.io.IOException;
import java.io.OutputStream;

public class LzwDecoder {
    byte[] input = null;
    OutputStream output;
    int inputPos;
    int outputCount;
    byte[][] table;
    int tableSize;
    int codeBits = 9;
    /**
     * Indexed by codeBits - 9 to pick a 9- to 12-bit mask.
     */
    int[] codeMasks = new int[]{511, 1023, 2047, 4095};
    int bitBuffer = 0;
    int bitCount = 0;

    public LzwDecoder() {
    }

    public void addEntry(byte[] s) {
        this.table[this.tableSize++] = s;
        // The width rises when the table reaches 511, 1023 or 2047 entries, one entry before the
        // current width runs out of codes.
        if (this.tableSize == 511) {
            this.codeBits = 10;
        } else if (this.tableSize == 1023) {
            this.codeBits = 11;
        } else if (this.tableSize == 2047) {
            this.codeBits = 12;
        }

    }

    public void addEntryWithByte(byte[] s, byte b) {
        int sLength = s.length;
        byte[] newItem = new byte[sLength + 1];
        System.arraycopy(s, 0, newItem, 0, sLength);
        newItem[sLength] = b;
        this.table[this.tableSize++] = newItem;
        if (this.tableSize == 511) {
            this.codeBits = 10;
        } else if (this.tableSize == 1023) {
            this.codeBits = 11;
        } else if (this.tableSize == 2047) {
            this.codeBits = 12;
        }

    }

    public byte[] appendByte(byte[] s, byte b) {
        int sLength = s.length;
        byte[] newItem = new byte[sLength + 1];
        System.arraycopy(s, 0, newItem, 0, sLength);
        newItem[sLength] = b;
        return newItem;
    }

    // Code 256 resets the table, code 257 ends the stream
    public void decompress(byte[] src, OutputStream dst) {
        this.resetTable();
        this.input = src;
        this.output = dst;
        this.inputPos = 0;
        this.outputCount = 0;
        this.bitBuffer = 0;
        this.bitCount = 0;
        int prevCode = 0;

        while(true) {
            int code = this.readCode();
            if (code == 257) {
                return;
            }

            byte[] nextItemEntry;
            // After a reset, the next code is written as is and adds no entry, since there is no
            // previous string to extend.
            if (code == 256) {
                this.resetTable();
                code = this.readCode();
                if (code == 257) {
                    return;
                }

                this.writeBytes(this.table[code]);
                prevCode = code;
            } else if (code < this.tableSize) {
                nextItemEntry = this.table[code];
                this.writeBytes(nextItemEntry);
                this.addEntryWithByte(this.table[prevCode], nextItemEntry[0]);
                prevCode = code;
            } else {
                nextItemEntry = this.appendByte(this.table[prevCode], this.table[prevCode][0]);
                this.writeBytes(nextItemEntry);
                this.addEntry(nextItemEntry);
                prevCode = code;
            }
        }
    }

    public int readCode() {
        try {
            // Reads one byte, or two if fewer than codeBits bits are buffered. With input 0x80
            // 0x00 at 9 bits, bitBuffer becomes 0x8000 with 16 bits, so 0x8000 >> 7 & 511 gives
            // 256, and 7 bits are left.
            this.bitBuffer = this.bitBuffer << 8 | this.input[this.inputPos++] & 255;
            if ((this.bitCount += 8) < this.codeBits) {
                this.bitBuffer = this.bitBuffer << 8 | this.input[this.inputPos++] & 255;
                this.bitCount += 8;
            }

            int out = this.bitBuffer >> this.bitCount - this.codeBits & this.codeMasks[this.codeBits - 9];
            this.bitCount -= this.codeBits;
            return out;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Running past the end of the input is treated as the end-of-stream code 257, so
            // truncated data stops decoding quietly.
            return 257;
        }
    }

    public void resetTable() {
        // Holds 8192 slots, although 12-bit codes reach only 4095.
        this.table = new byte[8192][];

        for(int i = 0; i < 256; ++i) {
            this.table[i] = new byte[1];
            this.table[i][0] = (byte)i;
        }

        this.tableSize = 258;
        this.codeBits = 9;
    }

    public void writeBytes(byte[] bytes) {
        try {
            this.output.write(bytes);
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so a failing output stream ends decompress
            // with a RuntimeException.
            throw new RuntimeException(e);
        }

    }
}
