/*
 * Decodes HID input reports from a pen device into session, pen-position and button callbacks, and
 * answers the device's flow-control requests with output reports. handleReport switches on the
 * report id. Each raw coordinate is split into three sub-unit bits and a coarse value, and locate
 * maps the coarse value to a packed page address and in-page remainders, which it leaves in public
 * fields for handleReport to pass to onPenData. Sequence numbers are checked against a static
 * expectedSeq; a request-to-send sets it and each accepted record advances it. initialize must run
 * first, and pen data is decoded only after a device-info report has set the serial; before that,
 * position reports trigger a reset and requests trigger an info request.
 */
package com.rallavio.sdk.adp601.hid;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public abstract class HidParser {
	/**
	 * Indexed by the area number m = 48 * row + column that locate computes, and each entry picks
	 * one of the slots locate fills; its 192 entries bound locate's first area range, and entries
	 * of 32 point past the 32 slots locate fills, so the null check there rejects them.
	 */
	private static final byte[] reportSizes = {
		1, 22, 19, 24, 21, 18, 32, 25, 
		22, 32, 32, 32, 32, 14, 5, 28, 
		15, 10, 5, 28, 7, 2, 2, 31, 
		0, 11, 18, 6, 6, 27, 17, 13, 
		8, 20, 12, 2, 16, 29, 12, 30, 
		9, 18, 3, 20, 23, 18, 18, 18, 
		2, 32, 2, 5, 2, 28, 2, 32, 
		32, 32, 32, 32, 26, 5, 28, 32, 
		32, 32, 32, 32, 32, 32, 28, 28, 
		2,2, 5, 5, 32, 32, 32, 32, 
		32, 2, 2, 2, 2, 2, 2, 2, 
		2, 2, 2, 5, 5, 5, 5, 5, 
		4, 32, 32, 32, 32, 32, 32, 32, 
		32, 32, 32, 32, 32, 32, 26, 5, 
		28, 32, 32, 32, 32, 32, 32, 32,
		32, 32, 32, 32, 32, 32, 32, 32, 
		32, 32, 32, 32, 32, 32, 32, 32, 
		32, 32, 32, 32, 32, 32, 32, 32, 
		2, 2, 2, 2, 2, 2, 2, 2, 
		2, 2, 28, 28, 28,28,28,28,28,28,
		31, 31, 31, 31, 31, 31, 2, 2,
		2, 2, 2, 32, 32, 32, 32, 32,
		32, 32, 32, 32, 32, 32, 32, 32, 
		32, 32, 32, 32, 32, 32
	};

	/**
	 * Low three bits of the last raw X and Y, ORed back below the shifted remainders in the
	 * offsets passed to onPenData.
	 */
	public int subX;
	public int subY;
	/**
	 * Set by locate as k<<40 | (pY / height)<<24 | (pX / (size * width))<<12 | column, and set to
	 * 0 when locate rejects the point.
	 */
	public long packedPosition;
	/**
	 * In-area offsets left by locate: remainderX is the X left after whole columns of unitWidth,
	 * remainderY is pY modulo unitHeight.
	 */
	public int remainderX;
	public int remainderY;

	/**
	 * Chooses which clear-to-send reply a request-to-send receives once device info is known;
	 * package-private, so other code sets it.
	 */
	boolean clearToSend;
	private boolean started;
	/**
	 * Static and reallocated by every constructor, so all instances write into the buffer of the
	 * most recently built one; the senders fill at most 4 of its 5 bytes.
	 */
	private static byte[] outBuffer = null;

	private Hashtable reportSizeMap;
	/**
	 * While true, the next pen record first fires onNewSession, and sync and end button codes are
	 * not dispatched.
	 */
	private static boolean newSession = false;

	/**
	 * Last absolute position from a 0x0c report; relative records in that report add their deltas
	 * to it.
	 */
	private int rawX;
	private int rawY;

	/**
	 * When true, a sequence mismatch is ignored: records are still dispatched and acks carry 0x02.
	 */
	private static boolean forceAccept = false;	
	/**
	 * Gates decoding: until a 0x09 report sets it, pen reports cause sendReset and device requests
	 * cause sendInfoRequest.
	 */
	private boolean deviceInfoReceived;
	protected PenSerialNumber serial;
	private int vendorId;
	private int productId;
	/**
	 * Static, so it is shared by all instances; a request-to-send sets it and advanceSeq raises it
	 * after each accepted record.
	 */
	private static byte expectedSeq;
	private static boolean duplicateFlag = false;

	public HidParser() {
		clearToSend = false;
		started = false;
		reportSizeMap = null;

		rawX = 0;
		rawY = 0;

		deviceInfoReceived = false;
		serial = null;
		vendorId = 0;
		productId = 0;

		// Five bytes covers the longest reply, which is four bytes in mode 3.
		outBuffer = new byte[5];

		input = null;
		output = null;
	}

	protected InputStream input = null;
	protected OutputStream output = null;
	/**
	 * Modes 1 and 2 reply through onOutputReport, mode 3 through sendReport with a 0x52 prefix;
	 * set by initialize.
	 */
	protected int mode = 0;

	/**
	 * Geometry of the area found by the last locate call; locate resets all three to 0 first.
	 */
	public int unitSize = 0;
	public int unitWidth = 0;
	public int unitHeight = 0;

	/**
	 * Only indices 0 to 31 are filled, and locate rebuilds them on each call.
	 */
	ReadState[] slots = new ReadState[100];

	/**
	 * Maps an unsigned raw level to round((160 - raw) * 0.7875), so raw 0 gives 126, raw 100 gives
	 * 47 (47.25 + 0.5 truncated), raw 159 gives 1, and anything above 159 gives 0.
	 */
	static byte scaleLevel(byte raw) {
		int i = raw & 0xFF;
		if (i > 159)
			return 0;
		return (byte) (int) ((float) ((160 - i) * 0.7875D) + 0.5D);
	}

	/**
	 * Splits a coarse point into an area number and geometry, then into packed page fields and
	 * remainders; returns 0 on success, or -2 when the area is unknown, in which case the position
	 * fields are zeroed.
	 */
	private int locate(long pX, long pY) {
		int validSlot = 0;
		int readOnly = 0;
		long i; 
		long j;
		
		// Bits 23 and up give the area column i and row j; for example pX = 0x1800005 gives i = 3
		// with 5 left in the low bits.
		i = pX >> 23;
		j = pY >> 23;
		
		long k = 48 * j + i;
		
		// Keeps the low 23 bits as the position inside the area.
		pX &= 8388607;
		pY &= 8388607;
		
		int ret = 0; 

		int m = (int) k;

		this.unitSize = 0;
		this.unitWidth = 0;
		this.unitHeight = 0;

		// First range, m from 0 to 191: the table entry selects a slot whose size, width and
		// height become the area geometry.
		if (m < reportSizes.length) {

			byte resID = reportSizes[m];

			// Every call replaces the first 32 slots with fresh ReadState objects and reloads the
			// fixed geometry below before it is read.
			for (int index = 0; index < 32; index++) {
				slots[index] = new ReadState(this);
			}

			slots[0].unitSize = 0x28;
			slots[0].unitWidth = 2700;
			slots[0].unitHeight = 2700;
			slots[1].unitSize = 0x40;
			slots[1].unitWidth = 8192;
			slots[1].unitHeight = 8192;
			slots[2].unitSize = 0x100;
			slots[2].unitWidth = 1330;
			slots[2].unitHeight = 2389;
			slots[3].unitSize = 0x100;
			slots[3].unitWidth = 1092;
			slots[3].unitHeight = 2065;
			slots[4].unitSize = 2517;
			slots[4].unitWidth = 1666;
			slots[4].unitHeight = 1621;
			slots[5].unitSize = 32;
			slots[5].unitWidth = 2164;
			slots[5].unitHeight = 2852;
			slots[6].unitSize = 0x80;
			slots[6].unitWidth = 958;
			slots[6].unitHeight = 2065;
			slots[7].unitSize = 1024;
			slots[7].unitWidth = 558;
			slots[7].unitHeight = 357;
			slots[8].unitSize = 32;
			slots[8].unitWidth = 708;
			slots[8].unitHeight = 916;
			slots[9].unitSize = 32;
			slots[9].unitWidth = 1344;
			slots[9].unitHeight = 2399;
			slots[10].unitSize = 256;
			slots[10].unitWidth = 1354;
			slots[10].unitHeight = 1202;
			slots[11].unitSize = 256;
			slots[11].unitWidth = 1213;
			slots[11].unitHeight = 1070;
			slots[12].unitSize = 32;
			slots[12].unitWidth = 822;
			slots[12].unitHeight = 1070;
			slots[13].unitSize = 256;
			slots[13].unitWidth = 708;
			slots[13].unitHeight = 916;
			slots[14].unitSize = 32;
			slots[14].unitWidth = 404;
			slots[14].unitHeight = 1004;
			slots[15].unitSize = 0x80;
			slots[15].unitWidth = 908;
			slots[15].unitHeight = 1584;
			slots[16].unitSize = 16;
			slots[16].unitWidth = 431;
			slots[16].unitHeight = 555;
			slots[17].unitSize = 0x80;
			slots[17].unitWidth = 1895;
			slots[17].unitHeight = 1566;
			slots[18].unitSize = 512;
			slots[18].unitWidth = 8192;
			slots[18].unitHeight = 8192;
			slots[19].unitSize = 32;
			slots[19].unitWidth = 798;
			slots[19].unitHeight = 1046;
			slots[20].unitSize = 256;
			slots[20].unitWidth = 1344;
			slots[20].unitHeight = 2346;
			slots[21].unitSize = 1024;
			slots[21].unitWidth = 512;
			slots[21].unitHeight = 512;
			slots[22].unitSize = 3114;
			slots[22].unitWidth = 2693;
			slots[22].unitHeight = 2226;
			slots[23].unitSize = 256;
			slots[23].unitWidth = 1344;
			slots[23].unitHeight = 2345;
			slots[24].unitSize = 32;
			slots[24].unitWidth = 1202;
			slots[24].unitHeight = 1354;
			slots[25].unitSize = 0x80;
			slots[25].unitWidth = 1068;
			slots[25].unitHeight = 3077;
			slots[26].unitSize = 256;
			slots[26].unitWidth = 1330;
			slots[26].unitHeight = 2601;
			slots[27].unitSize = 32;
			slots[27].unitWidth = 1770;
			slots[27].unitHeight = 2709;
			slots[28].unitSize = 32;
			slots[28].unitWidth = 4264;
			slots[28].unitHeight = 4952;
			slots[29].unitSize = 32;
			slots[29].unitWidth = 916;
			slots[29].unitHeight = 1783;
			slots[30].unitSize = 32;
			slots[30].unitWidth = 1092;
			slots[30].unitHeight = 2065;
			slots[31].unitSize = 10;
			slots[31].unitWidth = 3064;
			slots[31].unitHeight = 4864;



			// A slot that was never filled, or one whose size is 0, leaves validSlot at 0, so the
			// point is rejected.
			if (slots[resID] != null && slots[resID].unitSize > 0) {
				this.unitSize = slots[resID].unitSize;
				this.unitWidth = slots[resID].unitWidth;
				this.unitHeight = slots[resID].unitHeight;
				validSlot = 1;
			}
			else
				validSlot = 0;

		} else if (m >= 192 
				&& m < 288)
		{
			// Second range, m from 192 to 287: two blocks of 48 areas, each split 24/12/12 into
			// three fixed geometries; every value in this range matches one branch.
			if( (( m >= 192) && ( m <= 215 )) || (( m >= 240 ) && (m <= 263)))
			{
				this.unitSize = 0x100;
				this.unitWidth = 1330;
				this.unitHeight = 2389;
			}
			else if( (( m >= 216 ) && ( m <= 227 ))  || (( m >= 264 ) && ( m <= 275 )))
			{
				this.unitSize = 0x20;
				this.unitWidth = 4264;
				this.unitHeight = 4952;
			}
			else if( (( m >= 228 ) && ( m <= 239 ))  || (( m >= 276 ) && ( m <= 287 )))
			{
				this.unitSize = 0x20;
				this.unitWidth = 2164;
				this.unitHeight = 2852;
			}
			validSlot = 1;
		}
		else if (m >= 1152 
				&& m < 2256)
		{

			// Third range, m from 1152 to 2255: the geometry depends only on m % 48; for example m
			// = 1200 gives 0, which is below 29, so size 108 and width and height 1064.
			readOnly = m % 48;

			int index = 0;
			while (index < 7) {
				// Takes the first row whose threshold exceeds the column; the last threshold is
				// 48, so every m % 48 matches a row. Width and height both come from the third
				// column.
				if (readOnly < rangeTable[index][0]) {
					this.unitSize = rangeTable[index][1];
					this.unitWidth = rangeTable[index][2];
					this.unitHeight = rangeTable[index][2];

					break;
				}
				index++;
			}
			validSlot = 1;
		}

		long l1 = this.unitSize;
		long l2 = this.unitWidth;
		long l3 = this.unitHeight;

		// Any m outside the three ranges also lands here with unitSize still 0.
		if (validSlot == 0) {
			this.packedPosition = 0L;
			this.remainderX = 0;
			this.remainderY = 0;
			ret = -2;
		} else {

			// With size 40, width 2700 and height 2700, pX = 200000 gives block 200000 / 108000 =
			// 1, rest 92000, column 34 and remainderX 200; pY = 10000 gives row 3 and remainderY
			// 1900.
			j = pY / l3;
			i = pX / (l1 * l2);
			long rest = pX - l1 * i * l2;
			l1 = rest / l2;
			this.packedPosition = 0L;
			this.packedPosition |= k << 40;
			this.packedPosition |= j << 24;
			this.packedPosition |= i << 12;
			this.packedPosition |= l1;			

			this.remainderX = (int) (rest - l1 * l2);
			this.remainderY = (int) (pY - l3 * j);			
			ret = 0;
		}

		return ret;
	}

	/**
	 * Assembles four bytes little-endian, and returns 0 unless the array has exactly four; callers
	 * cast to int and mask with 0xFFFFFFFFL to read it as unsigned.
	 */
	private static long readUint32(byte[] bytes) {

		long l = 0L;

		if ((bytes != null) && (bytes.length == 4))
		{

			l |= ((bytes[3] & 0xFF) << 24);
			l |= ((bytes[2] & 0xFF) << 16);
			l |= ((bytes[1] & 0xFF) << 8);
			l |= ((bytes[0] & 0xFF) << 0);
		}

		return l;		
	}

	/**
	 * Two-digit lowercase hex for each byte from `from` up to but not including `to`, each
	 * followed by a space.
	 */
	private static String hexDump(byte[] data, int from, int to)		 {
		StringBuilder builder = new StringBuilder();
		for (int i = from; i < to; i++) {
			if ((data[i] & 0xFF) < 16) {
				builder.append("0");
			}
			builder.append(Integer.toHexString(data[i] & 0xFF) + " ");
		} 
		return builder.toString();
	} 




	/**
	 * Modes 1 and 2 send the same bytes through onOutputReport; other modes send nothing.
	 */
	private void sendReset() {
		Log.d("HidParsor", "[SDK_601]outputReportReset] Reset Start");		
		if (mode == 1) {
			outBuffer[0] = 0x14;
			outBuffer[1] = 0x01;
			outBuffer[2] = 0x01;
			outBuffer[3] = 0x00;
			onOutputReport(outBuffer, 3);
		}  
		else if (mode == 2) { 
			outBuffer[0] = 0x14;
			outBuffer[1] = 0x01;
			outBuffer[2] = 0x01;
			outBuffer[3] = 0x00;
			onOutputReport(outBuffer, 3);
		}
	}


	/**
	 * The status byte is 0x02 when the sequence is valid or forceAccept is set, otherwise 0x03,
	 * followed by the echoed sequence number.
	 */
	private void sendAck(boolean validSeq, byte seqNum) {

		if(mode == 3)
		{
			outBuffer[0] = 0x52;
			outBuffer[1] = 0x14;

			if(forceAccept)
			{
				outBuffer[2] = 0x02;
			}
			else
			{
				if(validSeq)
				{
					outBuffer[2] = 0x02; 
				}
				else{
					outBuffer[2] = 0x03;
				}
			}
			outBuffer[3] = seqNum;
			sendReport(outBuffer, 4);
		}
		else if (mode == 1 ||  mode == 2)
		{
			outBuffer[0] = 0x14;

			if(forceAccept)
			{
				outBuffer[1] = 0x02;
			}
			else
			{
				if(validSeq)
				{
					outBuffer[1] = 0x02;
				}
				else{
					outBuffer[1] = 0x03;
				}	
			}
			outBuffer[2] = seqNum;
			onOutputReport(outBuffer, 3);
		}
	}

	/**
	 * True means the record's sequence number is not the expected one; callers treat that as a
	 * duplicate.
	 */
	private static boolean differsFromSeq(byte seq) {
		return seq != expectedSeq;
	}

	/**
	 * Mode 3 sends three bytes through sendReport; modes 1 and 2 send two bytes through the
	 * output-report hook.
	 */
	private void sendInfoRequest() {

		if (mode == 3) {
			outBuffer[0] = 0x52;
			outBuffer[1] = 0x14;
			outBuffer[2] = 0x0;

			sendReport(outBuffer, 3);
		}
		else if (mode == 1  ||  mode == 2) 
		{
			outBuffer[0] = 0x14;
			outBuffer[1] = 0x00;
			onOutputReport(outBuffer, 2);
		}
	}

	/**
	 * The byte wraps, so 0x7F is followed by 0x80, and unsigned 0xFF is followed by 0x00.
	 */
	private static void advanceSeq() {
		expectedSeq = (byte) (expectedSeq + 1);
	}

	public abstract int onNewSession(long timestamp, int vendorId, int productId, String serial);

	public abstract int onSyncEvent();

	public abstract int onEndEvent();

	/**
	 * x and y are remainder * 8 plus the three sub-unit bits, truncated to short.
	 */
	public abstract int onPenData(long timestamp, long pageAddress, short x, short y, byte pressure);

	public abstract int onButtonEvent(int button);

	protected abstract void sendReport(byte[] data, int length);

	public abstract int getStatus();

	/**
	 * Clears the session flags but leaves expectedSeq and serial as they were.
	 */
	public final void initialize(int mode) {
		Log.d("HidParsor", "[SDK_601]initialize] Enter");	
		this.mode = mode;
		deviceInfoReceived = false;
		duplicateFlag = false;
		newSession = false;
	}


	/**
	 * The mode argument, not the mode field, sets the payload offset here, while the replies sent
	 * from here follow the field. The InterruptedException comes from the one-millisecond pauses
	 * between records.
	 */
	protected final void handleReport(int mode, byte TypeofPen, byte reportId, byte[] data)
			throws InterruptedException
	{
		int start = 0;
		byte[] word = new byte[4];
		byte[] deviceInfo = new byte[25];
		byte param = 0; 
		byte param2 = 0;

		// In modes 1 and 2 the payload starts one byte into data.
		if (mode == 1 || mode == 2) {
			start = 1;	
		} 
		else {
			start = 0;
		}

		report:
		switch (reportId) {
		case 0x05:
			switch (data[start]) {

			case 0x12:
				Log.d("HidParsor", "[SDK_601]HidHandleMessage] DEVICE_EVENT_HOVER_MODE_REPLY Received");
				break;
			}
			break;

		case 0x09:
			Log.e("HidParsor", "[SDK_601]HidHandleMessage] DEVICE_INFO_REPORT#1");					
			// Reports shorter than 24 payload bytes are ignored and leave deviceInfoReceived
			// false.
			if (data.length < start + 24) {
				break;
			}
			this.deviceInfoReceived = true;			

			// The serial is eight bytes little-endian at payload offsets 2 to 9.
			long serialValue = data[(start + 2)] & 0xFF | (long) (data[(start + 3)] & 0xFF) << 8 | (long) (data[(start + 4)] & 0xFF) << 16 | (long) (data[(start + 5)] & 0xFF) << 24 | (long) (data[(start + 6)] & 0xFF) << 32 | (long) (data[(start + 7)] & 0xFF) << 40 | (long) (data[(start + 8)] & 0xFF) << 48 | (long) (data[(start + 9)] & 0xFF) << 56;

			this.serial = new PenSerialNumber(serialValue);

			deviceInfo[0] = (byte) this.serial.toString().charAt(0);
			deviceInfo[1] = (byte) this.serial.toString().charAt(1);
			deviceInfo[2] = (byte) this.serial.toString().charAt(2);
			deviceInfo[3] = (byte) this.serial.toString().charAt(4);
			deviceInfo[4] = (byte) this.serial.toString().charAt(5);
			deviceInfo[5] = (byte) this.serial.toString().charAt(6);
			deviceInfo[6] = (byte) this.serial.toString().charAt(8);
			deviceInfo[7] = (byte) this.serial.toString().charAt(9);
			deviceInfo[8] = (byte) this.serial.toString().charAt(10);
			deviceInfo[9] = (byte) this.serial.toString().charAt(12);
			deviceInfo[10] = (byte) this.serial.toString().charAt(13);
			deviceInfo[11] = data[(start + 10)];
			deviceInfo[12] = data[(start + 11)];
			deviceInfo[13] = data[12];
			deviceInfo[14] = data[13];
			deviceInfo[15] = data[(start + 19)];
			deviceInfo[16] = data[(start + 18)];
			deviceInfo[17] = data[(start + 17)];
			deviceInfo[18] = data[(start + 16)];
			deviceInfo[19] = data[(start + 15)];
			deviceInfo[20] = data[(start + 14)];

			// Vendor and product ids are 16-bit little-endian at payload offsets 20 to 23.
			int vid = (data[(start + 20)] & 0xFF) | (data[(start + 21)] & 0xFF) << 8;
			int pid = (data[(start + 22)] & 0xFF) | (data[(start + 23)] & 0xFF) << 8;

			this.vendorId = vid;
			this.productId = pid;
			newSession = false;

			long l = System.currentTimeMillis();
			Log.d("HidParsor", "[SDK_601]HidHandleMessage] onNewSession:INPUT_REPORT_ID_DEVICE_INFO_REPORT");
			// Clears newSession first, so the next pen record does not fire a second onNewSession.
			onNewSession(l, this.vendorId, this.productId, this.serial.toString());
			Log.d("HidParsor", "[SDK_601]HidHandleMessage] onNewSession: vid = " + vid + " : pid = " + pid + " : serial = " + this.serial.toString());
			break;

		case 0x0b: {
			int pos = start + 1;
			// Without device info the whole multi-record report is dropped after a reset is sent.
			if (!this.deviceInfoReceived) {
				Log.e("HidParsor", "[SDK_601]HidHandleMessage] Request PenInfo sent.....");
				sendReset();
				break;
			}
			// The first payload byte is a signed size bounding the record loop; a value of 127 or
			// less lets the loop run.
			byte reportSize = data[start];
			while (pos < reportSize && pos < data.length) {
				switch (data[pos]) {
				case 0x0e: {
					pos++;
					// A pen record needs 10 bytes after its tag (X, Y, pressure, sequence); a
					// truncated one ends the whole report.
					if (pos + 10 > data.length) {
						break report;
					}

					//Get X Position
					word[0] = data[(pos + 0)];
					word[1] = data[(pos + 1)];
					word[2] = data[(pos + 2)];
					word[3] = data[(pos + 3)];
					int penRawX = (int) readUint32(word);

					//Get Y Position
					word[0] = data[(pos + 4)];
					word[1] = data[(pos + 5)];
					word[2] = data[(pos + 6)];
					word[3] = data[(pos + 7)];
					int penRawY = (int) readUint32(word);
					pos += 8;

					long penX = penRawX & 0xFFFFFFFFL;
					long penY = penRawY & 0xFFFFFFFFL;

					// The low three bits are kept apart, and locate works on the value shifted
					// right by 3.
					this.subX = (int) (penX & 0x7);
					this.subY = (int) (penY & 0x7);

					// An unknown area drops this record and every record after it in the report.
					if (locate(penX >> 3, penY >> 3) < 0) {
						// unknown area: stop handling this report
						break report;
					}

					byte pressure = scaleLevel(data[pos]);
					duplicateFlag = differsFromSeq(data[(pos + 1)]);
					pos += 2;

					// Here onNewSession receives 0 for vendor and product id.
					if (newSession) {
						long now = System.currentTimeMillis();
						newSession = false;
						onNewSession(now, 0, 0, this.serial.toString());
						Log.d("HidParsor", "[SDK_601]HidHandleMessage] onNewSession: vid = " + this.vendorId + " : pid = " + this.productId + " : serial = " + this.serial.toString());
					}

					// This break leaves only the record switch, so the loop goes on to the next
					// record and the sequence is not advanced.
					if (duplicateFlag && !forceAccept) {
						break;
					}

					onPenData(System.currentTimeMillis(), this.packedPosition, (short) (this.remainderX << 3 | this.subX), (short) (this.remainderY << 3 | this.subY), pressure);
					advanceSeq();
					break;
				}
				case 0x0f: {
					pos++;
					if (pos + 2 > data.length) {
						break report;
					}
					// A button record is two bytes: a code in the low five bits, then a sequence
					// number.
					param = (byte) (data[pos] & 0x1F);
					duplicateFlag = differsFromSeq(data[(pos + 1)]);
					pos += 2;

					if (duplicateFlag && !forceAccept) {
						break;
					}

					switch (param) {
					case 0x00:
						onButtonEvent(1);
						break;
					case 0x01:
						onButtonEvent(2);
						break;
					case 0x02:
						onButtonEvent(3);
						break;
					case 0x03:
						onButtonEvent(4);
						break;
					case 0x04:
						onButtonEvent(5);
						break;
					case 0x05:
						if (!newSession) {
							onSyncEvent();
						}
						break;
					case 0x06:
						if (!newSession) {
							onEndEvent();
						}
						break;
					default:
						break;
					}
					advanceSeq();
					break;
				}
				default:
					Log.e("HidParsor", "[ADP601] #### HidHandleMessage][KLM]+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					Log.e("HidParsor", "[ADP601] #### MULTI_REPORT::UNKNOWN ID : " + param + " PacketSize: " + reportSize);
					Log.e("HidParsor", "[ADP601] #### Input Data dump :" + hexDump(data, 0, Math.min(reportSize, data.length)));
					Log.e("HidParsor", "[ADP601] #### HidHandleMessage][KLM]+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					// Adding the report size pushes pos past the loop bound, so an unknown tag
					// ends the loop.
					pos += reportSize;
					advanceSeq();
					break;
				}
				// The one-millisecond pause runs after every record, including skipped duplicates.
				Thread.sleep(1);
			}
			break;
		}

		case 0x0d:
			Log.e("HidParsor", "[SDK_601]HidHandleMessage] INPUT_REPORT_ID_DEVICE_REQUEST");					

			byte requestId = data[(start + 0)]; 

			switch(requestId)
			{	
			case 0x00: 
				byte seqNum = 0;
				Log.d("HidParsor", "[SDK_601]HidHandleMessage] INPUT_REPORT_ID_DEVICE_REQUEST_ID_REQUEST_TO_SEND");					

				seqNum = data[(start + 1)];
				Log.d("HidParsor", "[SDK_601]HidHandleMessage] Got RTS: #Param1(Next Sequence Num) : " + (seqNum & 0xFF));					

				// The request-to-send carries the sequence number of the next record, and later
				// records are checked against it.
				expectedSeq = seqNum;
				if (!this.deviceInfoReceived)			    
				{
					Log.d("HidParsor", "[SDK_601]HidHandleMessage] Request PenInfo sent.....");					
					sendInfoRequest();
				}
				else
				{
					Log.d("HidParsor", "[SDK_601]HidHandleMessage] CTS sent.....");					

					// With clearToSend set, the last byte is 0x05 in mode 3 and 0x02 in modes 1
					// and 2; otherwise it is 0x02 and 0x00.
					if (this.clearToSend)
					{
						if (this.mode == 3)
						{
							Log.d("HidParsor", "[SDK_601]outputReportCts] SEND PGC CTS....." + hexDump(data, 1, 2));							

							outBuffer[0] = 0x52;
							outBuffer[1] = 0x14;
							outBuffer[2] = 0x01;
							outBuffer[3] = 0x05;
							sendReport(outBuffer, 4);
						}
						else if ((this.mode == 1) || (this.mode == 2))
						{
							outBuffer[0] = 0x14;
							outBuffer[1] = 0x01;
							outBuffer[2] = 0x02;
							onOutputReport(outBuffer, 3);
						}
					}
					else
					{
						if ((this.mode == 1) || (this.mode == 2))
						{
							outBuffer[0] = 0x14;
							outBuffer[1] = 0x01;
							outBuffer[2] = 0x00;
							onOutputReport(outBuffer, 0x3);						
						}					
						else if (this.mode == 3)
						{
							outBuffer[0] = 0x52;
							outBuffer[1] = 0x14;
							outBuffer[2] = 0x01;
							outBuffer[3] = 0x02;
							sendReport(outBuffer, 4);
						}
					}
				}
				break;
			case 0x01:	
				seqNum = data[(start + 2)];

				boolean validSeq = true;
				// An ack is valid when it names the last accepted record: after an RTS of 10 and
				// records 10, 11 and 12, expectedSeq is 13, so an ack carrying 12 passes.
				if ((byte) (expectedSeq - 1) != seqNum) {
					validSeq = false;
				}
				if(forceAccept)
				{
					validSeq = true;
				}				
				// Before device info arrives the ack reports 0x03 unless forceAccept is set, since
				// sendAck checks that flag itself.
				if (!this.deviceInfoReceived)
				{
					Log.e("HidParsor", "[SDK_601]HidHandleMessage] Request PenInfo sent.....");					
					sendInfoRequest();
					sendAck(false, seqNum);
					break;

				} else {
					sendAck(validSeq, seqNum);
				}
				break;
			default:
				break;
			}
			break;

		case 0x0e:
			
			if (!this.deviceInfoReceived) {
				Log.e("HidParsor", "[SDK_601]HidHandleMessage] Request PenInfo sent.....");					
				sendReset();
				break;

			} else {
				// A single pen report is 10 payload bytes: X and Y as 32-bit little-endian, then
				// pressure, then sequence.
				if (data.length < start + 10) {
					break;
				}
				int penRawX = 0;	

				word[0] = data[(start + 0)];
				word[1] = data[(start + 1)];
				word[2] = data[(start + 2)];
				word[3] = data[(start + 3)];
				penRawX = (int) readUint32(word);

				word[0] = data[(start + 4)];
				word[1] = data[(start + 5)];
				word[2] = data[(start + 6)];
				word[3] = data[(start + 7)];				
				int penRawY = (int) readUint32(word);

				long penX = penRawX & 0xFFFFFFFFL;
				long penY = penRawY & 0xFFFFFFFFL;

				this.subX = (int) (penX & 0x7);
				this.subY = (int) (penY & 0x7);

				int returnVal = locate(penX >> 3, penY >> 3);
				if (returnVal < 0) { // skip if area does not exist.
					break;
				}
				byte pressure = scaleLevel(data[(start + 8)]);


				// The duplicate check comes after the session callback, so a new session is
				// announced even when its first record is then dropped.
				duplicateFlag = differsFromSeq(data[(start + 9)]);
				if (newSession) {
					l = System.currentTimeMillis();
					onNewSession(l, this.vendorId, this.productId, this.serial.toString());		
					newSession = false;
					Log.d("HidParsor", "[SDK_601]HidHandleMessage] onNewSession: vid = " + this.vendorId + " : pid = " + this.productId + " : serial = " + this.serial.toString());
				}


				if((duplicateFlag && !forceAccept))
				{
					break; // drop duplicated packets if duplicateFlag is enabled.
				}

				// Both branches give remainder * 8 ORed with the sub-unit bits; with both sub-unit
				// values 0 the OR adds nothing.
				if ((this.subX == 0) && (this.subY == 0))
				{
					onPenData(System.currentTimeMillis(), this.packedPosition, (short) (this.remainderX << 3), (short) (this.remainderY << 3), pressure);
				}
				else
				{
					long offsetX = this.remainderX << 3 | this.subX;
					long offsetY = this.remainderY << 3 | this.subY;

					onPenData(System.currentTimeMillis(), this.packedPosition, (short) offsetX, (short) offsetY, pressure);
				}
				advanceSeq();

			}
			break;

		case 0x0c:
			int pos = 0; 

			pos = start + 1;
			// The second payload byte bounds the record loop, and records start three bytes after
			// it.
			int packetSize = data[pos];
			pos += 1; 

			pos+=1;
			for (pos += 1; pos < packetSize && pos < data.length; ) {
				// The top three bits of a record's first byte give its type, and the low five bits
				// carry a code or a pressure.
				byte recordType = (byte) (data[pos] & 0xE0);
				switch (recordType) {
				// A control record is two bytes; code 0x06 fires onEndEvent, with no sequence
				// check.
				case (byte)0x80:
					pos++;

					switch(data[(pos - 1)] & 0x1F)
					{
					case 0x06:
						onEndEvent();
						break;
					default:
						break;
					}
					pos++;
					break;

				// An absolute record is 10 bytes: tag with pressure, X and Y as 32-bit
				// little-endian, then one trailing byte.
				case (byte)0x20:
					if (pos + 9 > data.length) {
						break report;
					}
					// The pressure is taken as the low five bits without scaleLevel.
					byte pressure = (byte) (data[pos] & 0x1F);
					pos++;

					//Get X Position
					word[0] = data[(pos + 0)];
					word[1] = data[(pos + 1)];
					word[2] = data[(pos + 2)];
					word[3] = data[(pos + 3)];

					this.rawX = (int) readUint32(word);
					pos += 4;

					//Get Y Position
					word[0] = data[(pos + 0)];
					word[1] = data[(pos + 1)];
					word[2] = data[(pos + 2)];
					word[3] = data[(pos + 3)];
					this.rawY = (int) readUint32(word);
					pos += 4;

					pos += 1; // skip trailing byte

					long penX = this.rawX & 0xFFFFFFFFL;
					long penY = this.rawY & 0xFFFFFFFFL;

					this.subX = (int) (penX & 0x7);
					this.subY = (int) (penY & 0x7);


					int returnVal = locate(penX >> 3, penY >> 3);

					// In this report the offsets are remainder * 8 alone, and an unknown area
					// stops the report.
					if (returnVal >= 0) {
						onPenData(System.currentTimeMillis(), this.packedPosition, (short) (this.remainderX << 3), (short) (this.remainderY << 3), pressure);
						break;
					}
					break report;
				// A relative record is 6 bytes: tag with pressure, signed 16-bit dx and dy, then a
				// trailing byte; rawX and rawY are not updated by it.
				case (byte)0x40:
					if (pos + 5 > data.length) {
						break report;
					}
					pressure = (byte) (data[pos] & 0x1F);
					pos++;

					//Get X Position
					word[0] = data[(pos + 0)]; 
					word[1] = data[(pos + 1)];
					word[2] = 0;
					word[3] = 0;
					short dx = (short) readUint32(word);					
					pos += 2;

					//Get Y Position
					word[0] = data[(pos + 0)];
					word[1] = data[(pos + 1)];
					word[2] = 0;
					word[3] = 0;
					short dy = (short) readUint32(word);					
					pos += 2;

					pos += 1; // skip trailing byte

					// For example rawX 8000 with dx -16 gives 7984, so subX is 0 and locate gets
					// 998.
					penX = (this.rawX & 0xFFFFFFFFL) + dx;
					penY = (this.rawY & 0xFFFFFFFFL) + dy;					

					this.subX = (int) (penX & 0x7);					
					this.subY = (int) (penY & 0x7);

					returnVal = locate(penX >> 3, penY >> 3);

					if (returnVal >= 0) {
						onPenData(System.currentTimeMillis(), this.packedPosition, (short) (this.remainderX << 3), (short) (this.remainderY << 3), pressure);
						break;
					}					
					break report;
				default:
					// An unrecognised type moves pos past packetSize and ends the loop.
					pos += packetSize;
					break;
				}
				Thread.sleep(1);
			}
			break;

		case 0x0f:
			// The first byte is the button code and the second is its sequence number.
			param2 = data[start];

			param = data[start + 1];

			boolean bValid = true;
			duplicateFlag = differsFromSeq(param);
			if(duplicateFlag)
			{
				if(forceAccept == false)
				{
					bValid = false;					
				}
			}

			// Codes 0 to 4 become buttons 1 to 5; codes 5 and 6 become sync and end events,
			// skipped while newSession is set.
			if(bValid)
			{
				switch(param2)
				{	
				case 0x00:
					onButtonEvent(1);
					break;
				case 0x01:
					onButtonEvent(2);
					break;
				case 0x02:
					onButtonEvent(3);
					break;					
				case 0x03:
					onButtonEvent(4);
					break;
				case 0x04:
					onButtonEvent(5);
					break;	
				case 0x05:
					if(!newSession)
					{
						onSyncEvent();
					}
					break;
				case 0x06:
					if(!newSession)
					{
						onEndEvent();
					}
					break;
				default:
					break;
				}	
				advanceSeq();
			}
			else
			{
				// A duplicate ends the stroke through onEndEvent and leaves expectedSeq unchanged.
				onEndEvent();
			}			
			break;

		default:
			// The log shows the pen type argument, not the unhandled report id.
			Log.e("HidParsor", "[SDK_601]HidHandleMessage][KLM] Invalid HID Report type =========================>" + TypeofPen);					
			break;

		}
	}

	/**
	 * Does nothing unless a subclass overrides it, so replies in modes 1 and 2 go nowhere by
	 * default.
	 */
	protected void onOutputReport(byte[] data, int length) {}

	/**
	 * Built once per instance and cached; it maps each report id handled above to its total length
	 * in bytes.
	 */
	protected final Hashtable getReportSizes()
	{
		if (this.reportSizeMap == null) {
			// report id -> report size
			Hashtable<Byte, Integer> localHashtable = new Hashtable<Byte, Integer>();

			localHashtable.put((byte) 11, 35);
			localHashtable.put((byte) 5, 3);
			localHashtable.put((byte) 9, 25);
			localHashtable.put((byte) 13, 4);
			localHashtable.put((byte) 14, 11);
			localHashtable.put((byte) 15, 3);
			localHashtable.put((byte) 12, 46);
			reportSizeMap = localHashtable;
		}
		return reportSizeMap;
	}

	/**
	 * Each row is a threshold on m % 48, a unit size and a unit width; locate takes the first row
	 * whose threshold exceeds that value.
	 */
	private static final short[][] rangeTable = new short[][]{
		new short[]{29, 108, 1064},
		new short[]{31, 108, 422},	
		new short[]{33, 108, 776}, 
		new short[]{37, 108, 1465},
		new short[]{41, 108, 2044}, 			
		new short[]{46, 139, 4031}, 
		new short[]{48, 128, 8192}};
}
