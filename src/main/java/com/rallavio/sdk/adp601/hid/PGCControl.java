/*
 * Writes pen strokes to a file page by page. addRecord buffers fixed 17-byte records, and
 * commitPage encodes that buffer through the native STF functions and appends the result to
 * stfData. When a new page address appears, checkChangedPage writes the old page's record header
 * and encoded bytes, then starts a new STF page. The file begins with a 26-byte header whose page
 * count finish rewrites at offset 0, after writing the last page and a trailing block. Calls go
 * open, then addRecord and commitPage any number of times, then finish, with oldPageAddr,
 * pageIndex, stfData and recordBuffer carrying state between them.
 */
package com.rallavio.sdk.adp601.hid;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PGCControl
{
    static {
        // Loads the native library behind the STF methods; a missing library fails class loading.
        System.loadLibrary("apr3_jni");
    }

    public native int CloseStf();

    /**
     * Callers treat only a return of 0 as opened.
     */
    public native int OpenStf();

    /**
     * commitPage appends whatever this returns to stfData after each WriteStf.
     */
    public native byte[] GetStf();

    /**
     * Takes count records of 17 bytes each, plus the page start time as 8 little-endian bytes.
     */
    public synchronized native int WriteStf(byte records[], int count, byte timestamp[]);

    public boolean enabled;

    /**
     * 0 means no page is in progress; checkChangedPage then writes the header and opens STF.
     */
    long oldPageAddr;
    long pageStartTime;
    /**
     * Counts page changes since the first page, so pageIndex + 1 is the page count put in the
     * header.
     */
    int pageIndex;
    /**
     * Set by setTimestamp and written by finish through writeSerialHeader.
     */
    long timestamp;
    /**
     * Page of the last addRecord call, passed by commitPage to checkChangedPage.
     */
    public long currentPageAddr;
    boolean stfOpened;
    RandomAccessFile outputFile;

    /**
     * Holds recordCount records back to back, recordSize bytes each; null after resetBuffer.
     */
    byte[] recordBuffer;
    int recordSize;
    int recordCount;
    int reservedCount;
    boolean reservedFlag;

    /**
     * Encoded bytes for the page in progress, grown by commitPage and written out on a page change
     * or by finish.
     */
    byte[] stfData;

    public PGCControl() {
        enabled = true;
        oldPageAddr = 0;
        pageStartTime = 0;
        pageIndex = 0;
        timestamp = 0;
        currentPageAddr = 0;
        stfOpened = false;
        outputFile = null;
        recordSize = 17;
        recordCount = 0;
        reservedCount = 0;
        reservedFlag = false;
    }

    /**
     * Writes the 26-byte header at offset 0, with nPage as a big-endian 16-bit count in bytes 22
     * and 23; for nPage 300 those bytes are 0x01 and 0x2C. Afterwards the file pointer sits at 26,
     * so the next write follows the header. Returns false with no open file or on an I/O error.
     */
    private boolean writeHeader(int nPage) {
        boolean bResult = true;
        byte[] OUTPEN_SIGNATURE = {1, 0, 0, 24, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 15, 0, 2, 0, 2, 0, 1, 0, 1, 0, 6};
        if (outputFile != null) {
            Log.d("PGCControl","[SDK_601]pgc_internal_write_pgc_header] pgc_g_outputhanle != null : true");
            byte b0 = (byte) ((nPage >> 8) & 0xff);
            byte b1 = (byte) ((nPage >> 0) & 0xff);

            OUTPEN_SIGNATURE[22] = b0;
            OUTPEN_SIGNATURE[23] = b1;

            try {
                outputFile.seek(0);

                outputFile.write(OUTPEN_SIGNATURE);

                Log.d("PGCControl","[SDK_601]pgc_internal_write_pgc_header] pgc_g_outputhanle != null : exit");
            } catch (IOException e) {
                Log.d("PGCControl","[SDK_601]pgc_internal_write_pgc_header] IOException :" + e.toString());
                bResult = false;
            }
        } else {
            Log.d("PGCControl","[SDK_601]pgc_internal_write_pgc_header] pgc_g_outputhanle != null : false");
            bResult = false;
        }


        return bResult;
    }

    /**
     * Appends a 15-byte page record header at the current file position. Bytes 0 to 7 hold
     * page_addr and bytes 8 to 11 hold stf_size, both big-endian, so stf_size 300 becomes 00 00 01
     * 2C. Returns true when no file is open, since nothing is attempted.
     */
    private boolean writePageRecord(long page_addr, int stf_size) {
        boolean bResutl = true;
        byte OUTPEN_PACKEDPAGE_HEADER[] = {0, 0x06, 0, 0, 0x01, 0x02, (byte) 0xE0, 0x09, 0, 0, 0x74, 0x23, 0, 0, 0};

        if (outputFile != null) {
            OUTPEN_PACKEDPAGE_HEADER[0] = (byte) (((page_addr >> 56) & 0xff));
            OUTPEN_PACKEDPAGE_HEADER[1] = (byte) (((page_addr >> 48) & 0xff));
            OUTPEN_PACKEDPAGE_HEADER[2] = (byte) (((page_addr >> 40) & 0xff));
            OUTPEN_PACKEDPAGE_HEADER[3] = (byte) (((page_addr >> 32) & 0xff));
            OUTPEN_PACKEDPAGE_HEADER[4] = (byte) (((page_addr >> 24) & 0xff));
            OUTPEN_PACKEDPAGE_HEADER[5] = (byte) (((page_addr >> 16) & 0xff));
            OUTPEN_PACKEDPAGE_HEADER[6] = (byte) (((page_addr >> 8) & 0xff));
            OUTPEN_PACKEDPAGE_HEADER[7] = (byte) (((page_addr >> 0) & 0xff));

            OUTPEN_PACKEDPAGE_HEADER[8] = (byte) ((stf_size >> 24) & 0xff);
            OUTPEN_PACKEDPAGE_HEADER[9] = (byte) ((stf_size >> 16) & 0xff);
            OUTPEN_PACKEDPAGE_HEADER[10] = (byte) ((stf_size >> 8) & 0xff);
            OUTPEN_PACKEDPAGE_HEADER[11] = (byte) ((stf_size >> 0) & 0xff);

            try {
                outputFile.write(OUTPEN_PACKEDPAGE_HEADER);
            } catch (IOException e) {
                bResutl = false;
            }
        }
        return bResutl;
    }

    /**
     * Like writePageRecord, reports success when no file is open.
     */
    private boolean writeBytes(byte[] src) {
        boolean bResutl = true;
        if (outputFile != null) {

            try {
                outputFile.write(src);
            } catch (IOException e) {
                bResutl = false;
            }
        }


        return bResutl;
    }

    /**
     * Returns a new zero-filled array of the combined length without copying; callers copy the old
     * contents themselves. A null input gives add_size bytes.
     */
    private static byte[] resizeBuffer(byte[] input_buffer, int add_size) {
        if (input_buffer != null)
            return new byte[input_buffer.length + add_size];
        else
            return new byte[add_size];
    }


    /**
     * Runs before each record is added and after each commit. With no page in progress it reserves
     * the header with a provisional count, opens STF and stamps the start time. On a different
     * page address it writes out the old page and starts the next one.
     */
    private boolean checkChangedPage(long pageaddr) {
        boolean bResutl = false;

        Log.d("PGCControl","[SDK_601]CheckChangedPage] Enter");
        if (oldPageAddr == 0) {
            // write header
            Log.d("PGCControl", "[SDK_601]CheckChangedPage] pgc_old_pageaddr == 0");

            writeHeader(pageIndex + 1);

            // Open STF
            Log.d("PGCControl","[SDK_601]CheckChangedPage] OpenStf() == 0 : Start");
            if (OpenStf() == 0) {
                Log.d("PGCControl","[SDK_601]CheckChangedPage] OpenStf() == 0");
                stfOpened = true;
            }

            Log.d("PGCControl","[SDK_601]CheckChangedPage] OpenStf() == 0 : End");

            pageStartTime = System.currentTimeMillis();
            oldPageAddr = pageaddr;
        } else if ((oldPageAddr != 0) && (oldPageAddr != pageaddr)) {
            Log.d("PGCControl","[SDK_601]CheckChangedPage] pgc_old_pageaddr != 0 && pgc_old_pageaddr != pageaddr");
            // A page's encoded data must end with 0x80. If it already does, its length is the
            // size; otherwise the size counts one more byte and writeEndOfStream appends it. For
            // 100 bytes ending in 0x12, the record says 101 and 0x80 follows the 100 bytes.
            if (stfData[stfData.length - 1] == (byte) 0x80) {
                Log.d("PGCControl","[SDK_601]CheckChangedPage] g_stf_data[g_stf_data.length-1] == 0x80 : true");
                writePageRecord(oldPageAddr, stfData.length);
                writeBytes(stfData);
            } else {
                Log.d("PGCControl","[SDK_601]CheckChangedPage] g_stf_data[g_stf_data.length-1] == 0x80 : false");
                writePageRecord(oldPageAddr, stfData.length + 1);
                writeBytes(stfData);
                writeEndOfStream();
            }

            stfData = null;
            resetBuffer();

            // Close STF
            CloseStf();
            stfOpened = false;

            // Write Page
            pageStartTime = System.currentTimeMillis();
            oldPageAddr = pageaddr;
            // finish writes pageIndex + 1 as the page count, so two page changes give 3.
            pageIndex++;

            // Open STF
            if (OpenStf() == 0) {
                stfOpened = true;
            }

        }
        Log.d("PGCControl", "[SDK_601]CheckChangedPage] Exit");
        return bResutl;
    }

    /**
     * Deletes any existing file first because RandomAccessFile in rw mode does not truncate, so a
     * shorter new file would keep old trailing bytes. A failed delete is ignored; a failed open
     * leaves outputFile null and returns false.
     */
    private boolean openOutput(String filePath) {
        boolean bResutl = true;

        File removeFile = new File(filePath);
        removeFile.delete();

        try {
            outputFile = new RandomAccessFile(filePath, "rw");
        } catch (FileNotFoundException f) {
            Log.d("PGCTrace", "FILE : Error ......................pgc_g_outputhanle = null");
            outputFile = null;
            bResutl = false;
        }

        return bResutl;
    }

    /**
     * Returns true when the file closed or none was open; on an IOException outputFile stays set
     * and false is returned.
     */
    private boolean closeOutput() {
        boolean bResutl = false;
        try {
            if (outputFile != null) {
                outputFile.close();
            }

            outputFile = null;
            bResutl = true;
        } catch (IOException e) {
        }

        return bResutl;
    }

    /**
     * Appends the fixed trailing block with bytes 3 to 10 replaced by serial in big-endian order;
     * finish passes the value given to setTimestamp. Returns true when no file is open.
     */
    private boolean writeSerialHeader(long serial) {
        boolean Resutl = true;

        byte OUTPEN_APPNAME[] = {0, 0, 5, 0, 0, 1, -66, 0, 2, -73, 114, 0, 1, 3, 0, 0, 0, 31, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 34, 3, 1, 1, 0, 36, 6, 0, 25, 47, 80, 101, 110, 32, 71, 101, 110, 101, 114, 97, 116, 105, 111, 110, 115, 47, 65, 68, 80, 45, 54, 48, 49, 47};

        if (outputFile != null) {
            OUTPEN_APPNAME[3] = (byte) (((serial >> 56) & 0xffL));
            OUTPEN_APPNAME[4] = (byte) (((serial >> 48) & 0xffL));
            OUTPEN_APPNAME[5] = (byte) (((serial >> 40) & 0xffL));
            OUTPEN_APPNAME[6] = (byte) (((serial >> 32) & 0xffL));
            OUTPEN_APPNAME[7] = (byte) (((serial >> 24) & 0xffL));
            OUTPEN_APPNAME[8] = (byte) (((serial >> 16) & 0xffL));
            OUTPEN_APPNAME[9] = (byte) (((serial >> 8) & 0xffL));
            OUTPEN_APPNAME[10] = (byte) (((serial >> 0) & 0xffL));
            try {
                outputFile.write(OUTPEN_APPNAME);
            } catch (IOException e) {
                Resutl = false;
            }
        }
        return Resutl;

    }

    /**
     * RandomAccessFile.write(int) writes only the low byte, so a single 0x80 byte is appended;
     * failures are only logged.
     */
    private void writeEndOfStream() {
        if (outputFile != null) {
            try {
                outputFile.write((byte) 0x80);
                Log.d("PGCTrace", "pgc_internal_write_EOS");
            } catch (IOException e) {
                Log.d("PGCTrace", "Error : pgc_internal_write_EOS");
                e.printStackTrace();
            }
        }

    }

    //
    // Reset buffer
    //
    private void resetBuffer() {
        // Leaves stfData alone; callers null it separately once a page is written.
        recordCount = 0;
        recordBuffer = null;
    }

    public final void setTimestamp(long time) {
        timestamp = time;
    }

    /**
     * Checks for a page change first, so a new page address writes out the previous page before
     * this record is buffered. The buffer then grows by one 17-byte record, copied from the old
     * array. Time fills bytes 0 to 7 little-endian, x and y put their low 32 bits in bytes 8 to 11
     * and 12 to 15, and pressure puts its low byte in byte 16. For recordCount 2 the record starts
     * at offset 34, and x 0x01020304 is stored as 04 03 02 01.
     */
    public final void addRecord(long time, long page_addr, long x, long y, int pressure) {
        checkChangedPage(page_addr);

        byte[] new_buffer;

        if (recordBuffer != null) {
            new_buffer = new byte[recordBuffer.length + recordSize];
        } else {
            new_buffer = new byte[recordSize];
        }

        if (recordBuffer != null) {
            System.arraycopy(recordBuffer, 0, new_buffer, 0, recordBuffer.length);
        }

        recordBuffer = new_buffer;

        recordBuffer[recordCount * recordSize + 0] = (byte) ((time >> 0) & 0xff);
        recordBuffer[recordCount * recordSize + 1] = (byte) ((time >> 8) & 0xff);
        recordBuffer[recordCount * recordSize + 2] = (byte) ((time >> 16) & 0xff);
        recordBuffer[recordCount * recordSize + 3] = (byte) ((time >> 24) & 0xff);

        recordBuffer[recordCount * recordSize + 4] = (byte) ((time >> 32) & 0xff);
        recordBuffer[recordCount * recordSize + 5] = (byte) ((time >> 40) & 0xff);
        recordBuffer[recordCount * recordSize + 6] = (byte) ((time >> 48) & 0xff);
        recordBuffer[recordCount * recordSize + 7] = (byte) ((time >> 56) & 0xff);

        recordBuffer[recordCount * recordSize + 8] = (byte) ((x >> 0) & 0xff);
        recordBuffer[recordCount * recordSize + 9] = (byte) ((x >> 8) & 0xff);
        recordBuffer[recordCount * recordSize + 10] = (byte) ((x >> 16) & 0xff);
        recordBuffer[recordCount * recordSize + 11] = (byte) ((x >> 24) & 0xff);

        recordBuffer[recordCount * recordSize + 12] = (byte) (y >> 0 & 0xff);
        recordBuffer[recordCount * recordSize + 13] = (byte) (y >> 8 & 0xff);
        recordBuffer[recordCount * recordSize + 14] = (byte) (y >> 16 & 0xff);
        recordBuffer[recordCount * recordSize + 15] = (byte) (y >> 24 & 0xff);

        recordBuffer[recordCount * recordSize + 16] = (byte) (pressure & 0xff);

        recordCount++;
        Log.d("PGCTrace", "g_source_stf_index : " + recordCount);
        currentPageAddr = page_addr;
    }

    //
    // Finish PGC
    //
    public final boolean finish() {
        // Pending records are committed first. Both branches need stfData from at least one
        // commitPage on the current page. After a page, the trailing block is written before the
        // header, because writeHeader seeks to 0. Page state is reset so a later open starts
        // fresh. Returns whether closing succeeded.
        boolean bResult = false;

        if (stfOpened) {
            if (recordCount > 0) {
                commitPage();

                if (stfData[stfData.length - 1] == (byte) 0x80) {
                    writePageRecord(oldPageAddr, stfData.length);
                    writeBytes(stfData);
                } else {
                    writePageRecord(oldPageAddr, stfData.length + 1);
                    writeBytes(stfData);
                    writeEndOfStream();
                }
                writeSerialHeader(timestamp);
                writeHeader(pageIndex + 1);

                stfData = null;
                resetBuffer();

                CloseStf();
                stfOpened = false;
                pageStartTime = 0;
                oldPageAddr = 0;
                pageIndex = 0;
            } else {
                if (stfData[stfData.length - 1] == (byte) 0x80) {
                    writePageRecord(oldPageAddr, stfData.length);
                    writeBytes(stfData);
                } else {
                    writePageRecord(oldPageAddr, stfData.length + 1);
                    writeBytes(stfData);
                    writeEndOfStream();

                }
                writeSerialHeader(timestamp);
                writeHeader(pageIndex + 1);

                stfData = null;
                resetBuffer();

                CloseStf();

                stfOpened = false;
                pageStartTime = 0;
                oldPageAddr = 0;
                pageIndex = 0;
            }
        } else {
            // No page was written, so the header goes first and the trailing block after it.
            writeHeader(pageIndex + 1);
            writeSerialHeader(timestamp);
            stfData = null;
            resetBuffer();

            pageStartTime = 0;
            oldPageAddr = 0;
            pageIndex = 0;
        }

        // Close output file
        if (closeOutput()) {
            bResult = true;
        }

        return bResult;
    }

    //
    // OpenPGCFile
    //
    public final boolean open(String filePath) {
        boolean bResult = true;
        Log.d("PGCControl","[SDK_601]Open] Enter");
        // Clearing oldPageAddr makes the next addRecord write the header and open STF.
        oldPageAddr = 0;
        if (!openOutput(filePath)) {
            Log.d("PGCControl","[SDK_601]Open] Fail");
            bResult = false;
            oldPageAddr = 0;
        } else {
            Log.d("PGCControl","[SDK_601]Open] Exit");
            bResult = true;
        }


        return bResult;
    }
    /**
     * Encodes the pending records into STF, appends the output to stfData and clears the records,
     * then runs checkChangedPage on currentPageAddr. Does nothing and returns false while STF is
     * not open, keeping the records buffered.
     */
    public final boolean commitPage() {
        boolean bResult = false;
        byte[] timestamp = new byte[8];

        if (stfOpened) {
            // pageStartTime goes to WriteStf as 8 little-endian bytes with the lowest at index 0;
            // every commit on one page passes the same start time.
            timestamp[7] = (byte) ((byte) (pageStartTime >> 56) & 0xff);
            timestamp[6] = (byte) ((byte) (pageStartTime >> 48) & 0xff);
            timestamp[5] = (byte) ((byte) (pageStartTime >> 40) & 0xff);
            timestamp[4] = (byte) ((byte) (pageStartTime >> 32) & 0xff);
            timestamp[3] = (byte) ((byte) (pageStartTime >> 24) & 0xff);
            timestamp[2] = (byte) ((byte) (pageStartTime >> 16) & 0xff);
            timestamp[1] = (byte) ((byte) (pageStartTime >> 8) & 0xff);
            timestamp[0] = (byte) ((byte) (pageStartTime >> 0) & 0xff);

            // Write record to STF
            WriteStf(recordBuffer, recordCount, timestamp);

            // Get STF
            byte[] stf_buffer = GetStf();

            // The first commit on a page copies the output as is, and later ones append to it. For
            // example, 40 stored bytes plus 25 new ones give 65, with the new bytes at offset 40.
            // resetBuffer then drops the encoded records so they are not encoded twice.
            if (stfData == null) {
                stfData = resizeBuffer(stfData, stf_buffer.length);
                System.arraycopy(stf_buffer, 0, stfData, 0, stf_buffer.length);
                resetBuffer();
            } else {
                byte[] new_buffer = resizeBuffer(stfData, stf_buffer.length);
                System.arraycopy(stfData, 0, new_buffer, 0, stfData.length);
                int size = stfData.length;
                stfData = new_buffer;
                System.arraycopy(stf_buffer, 0, stfData, size, stf_buffer.length);
                resetBuffer();
            }
            checkChangedPage(currentPageAddr);

            bResult = true;
        }
        return bResult;
    }
}
