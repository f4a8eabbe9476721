/*
 * Keeps a record in app-private storage as a 4-byte checksum followed by big-endian ints, with the
 * whole record enciphered. open(name, true) starts an in-memory buffer and writeInt/writeBoolean
 * append to it; close then stamps the CRC-32 of the payload, encrypts and writes. open(name,
 * false) loads, decrypts and verifies the file, after which readInt/readBoolean return values in
 * the order they were written. encryptionLevel picks the CRC start value at construction and gates
 * the cipher.
 */
package com.alvera.lib;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

public final class RecordStore {
    public static int encryptionLevel = 2;
    static Random random = new Random();
    public int payloadLength;
    String recordName;
    private FileOutputStream outStream = null;
    private FileInputStream inStream = null;
    private int crcInit = -1;
    private int cipherSeed = 20120821;
    public int capacity = 40960;
    private int position = 0;
    private boolean writeMode = false;
    byte[] buffer = null;
    byte[] keystream = new byte[256];
    private byte[] key;
    private int[] crcTable = null;

    /**
     * The cipher key is the device's line number bytes, or a built-in string when that is empty or
     * the lookup fails. A record therefore reads back only under the key it was written with.
     */
    public RecordStore() {
        if (encryptionLevel > 0) {
            this.crcInit = 1801680230;
        } else {
            this.crcInit = -1;
        }
        this.cipherSeed = 20110420;
        try {
            TelephonyManager telMgr = (TelephonyManager) ScreenCanvas.context.getSystemService(Context.TELEPHONY_SERVICE);
            this.key = telMgr.getLine1Number().getBytes();
            if (this.key.length == 0) {
                this.key = "%GfbD5^%n6m".getBytes();
            }
        } catch (Exception e) {
            this.key = "%GfbD5^%n6m".getBytes();
        }
    }

    /**
     * Big-endian store: 0x01020304 becomes bytes 01 02 03 04 at offset..offset+3, and readInt
     * reverses it.
     */
    private static void writeIntAt(byte[] buffer, int offset, int source) {
        buffer[offset + 3] = (byte) (source & 255);
        buffer[offset + 2] = (byte) ((source >> 8) & 255);
        buffer[offset + 1] = (byte) ((source >> 16) & 255);
        buffer[offset] = (byte) ((source >> 24) & 255);
    }

    // CRC-32 over the payload that follows the 4-byte checksum header
    private int crc32(byte[] data, int dataLength, int initialValue) {
        if (this.crcTable == null) {
            this.crcTable = new int[256];
            for (int j = 0; j < 256; j++) {
                int k = j;
                for (int m = 0; m < 8; m++) {
                    if ((k & 1) == 1) {
                        k = (k >>> 1) ^ 0xEDB88320;
                    } else {
                        k >>>= 1;
                    }
                }
                this.crcTable[j] = k;
            }
        }
        int iTemp = initialValue;
        for (int i = 0; i < dataLength; i++) {
            iTemp = this.crcTable[(data[i + 4] ^ iTemp) & 255] ^ (iTemp >>> 8);
        }
        return iTemp ^ (-1);
    }

    /**
     * Exact inverse of encrypt: same seeded keystream and key walk, subtracting where encrypt
     * adds, with byte arithmetic wrapping modulo 256. It also covers the checksum header.
     */
    private void decrypt() {
        if (encryptionLevel >= 2) {
            random.setSeed(this.cipherSeed);
            random.nextBytes(this.keystream);
            int iPassLen = this.key.length;
            int index = 0;
            for (int i = 0; i < this.buffer.length; i++) {
                byte b = this.buffer[i];
                index += this.key[i % iPassLen];
                this.buffer[i] = (byte) (b - this.keystream[index & 255]);
            }
        }
    }

    /**
     * Reseeding the shared Random with cipherSeed makes the keystream identical on every call, and
     * each pick index accumulates key bytes from byte 0. The mask therefore depends only on
     * position, so encrypting the whole capacity-sized buffer and writing just its first position
     * bytes still decrypts.
     */
    private void encrypt() {
        if (encryptionLevel >= 2) {
            random.setSeed(this.cipherSeed);
            random.nextBytes(this.keystream);
            int iPassLen = this.key.length;
            int index = 0;
            for (int i = 0; i < this.buffer.length; i++) {
                byte b = this.buffer[i];
                index += this.key[i % iPassLen];
                this.buffer[i] = (byte) (b + this.keystream[index & 255]);
            }
        }
    }

    /**
     * The checksum is stamped before encrypt because it covers plaintext, and open checks it after
     * decrypting. Failures are only logged, so the caller gets no signal.
     */
    public final void close() {
        try {
            if (this.writeMode) {
                this.outStream = new ContextWrapper(ScreenCanvas.context).openFileOutput(this.recordName, Context.MODE_PRIVATE);
                writeIntAt(this.buffer, 0, crc32(this.buffer, this.position - 4, this.crcInit));
                encrypt();
                this.outStream.write(this.buffer, 0, this.position);
                this.outStream.close();
                this.outStream = null;
                this.buffer = null;
            }
            if (this.inStream != null) {
                this.inStream.close();
                this.inStream = null;
                this.buffer = null;
            }
        } catch (Exception e) {
            Log.d("RMS", "RMS.close():" + e.toString());
        } finally {
            // A failed write still gives the file back.
            if (this.outStream != null) {
                try {
                    this.outStream.close();
                } catch (Exception e2) {
                }
                this.outStream = null;
            }
        }
    }

    /**
     * There is no bounds check: writing past capacity throws ArrayIndexOutOfBoundsException.
     */
    public final void writeInt(int num) {
        writeIntAt(this.buffer, this.position, num);
        this.position += 4;
    }

    public final void writeBoolean(boolean bool) {
        writeInt(bool ? 1 : 0);
    }

    /**
     * Write mode only allocates capacity bytes and skips the header; nothing touches disk until
     * close. Read mode loads the whole file, sized by available(), and decrypts it. After a good
     * checksum it leaves position at 4 for the first value.
     */
    public final boolean open(String rname, boolean mode) {
        this.position = 0;
        this.writeMode = mode;
        this.inStream = null;
        this.outStream = null;
        this.recordName = rname;
        ContextWrapper contextWrapper = new ContextWrapper(ScreenCanvas.context);
        if (mode) {
            try {
                this.buffer = new byte[this.capacity];
                this.position = 4;
                this.payloadLength = this.capacity - 4;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        try {
            this.inStream = contextWrapper.openFileInput(rname);
            this.buffer = new byte[this.inStream.available()];
            this.inStream.read(this.buffer);
            this.payloadLength = this.buffer.length - 4;
            decrypt();
            // the first int holds the checksum of the rest of the record
            if (readInt() == crc32(this.buffer, this.buffer.length - 4, this.crcInit)) {
                return true;
            }
            // Releases the stream and buffer on a checksum mismatch, such as a record written
            // under another key.
            close();
            return false;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Only exactly 1 reads as true, matching writeBoolean.
     */
    public final boolean readBoolean() {
        return readInt() == 1;
    }

    public final int readInt() {
        int data = ((this.buffer[this.position] & 255) << 24) + ((this.buffer[this.position + 1] & 255) << 16) + ((this.buffer[this.position + 2] & 255) << 8) + (this.buffer[this.position + 3] & 255);
        this.position += 4;
        return data;
    }
}
