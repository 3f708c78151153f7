/*
 * Opens a Bluetooth HID link to one device over two sockets built through a hidden BluetoothSocket
 * constructor found by reflection: channel 17, logged as the control channel, takes outgoing
 * reports, and channel 19, logged as the interrupt channel, supplies input. connect() resolves the
 * address, runs setupConnection() at most twice and marks the link connected only when both
 * streams exist. run(), which HidStreamManager starts on its own thread, reads into a 96-byte
 * buffer, splits it into frames with parseFrames() and passes each known report to handleReport(),
 * carrying a partial frame into the next read. disconnect() clears running and closes both
 * channels, and a failed read goes through shutdown(), which adds a getStatus() call.
 */
package com.rallavio.sdk.adp601.hid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public abstract class BluetoothHidConnection extends HidParser implements Runnable {
	/**
	 * Looked up once when the class loads; null when no matching constructor is found, in which
	 * case both socket factories throw NoSuchMethodException.
	 */
	private static final Constructor socketConstructor;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected BluetoothSocket interruptSocket;
	protected BluetoothSocket controlSocket;
	protected boolean useFallback;
	protected BluetoothDevice remoteDevice;
	/**
	 * Volatile so that run() sees a clear made by disconnect() on another thread.
	 */
	protected volatile boolean running;
	protected boolean connected;
	protected Object lock;
	/**
	 * Reusable payload arrays keyed by payload size, so each size is allocated once; connect()
	 * replaces the table with a fresh one on success.
	 */
	protected Hashtable bufferCache;
	private boolean paused;
	static {
		// Parameter order is int, int, two booleans, the device, an int channel and a ParcelUuid;
		// both socket factories pass their arguments in this order.
		Constructor constructor = getConstructor(BluetoothSocket.class,
				new Class[] { Integer.TYPE, Integer.TYPE, Boolean.TYPE,
						Boolean.TYPE, BluetoothDevice.class, Integer.TYPE,
						ParcelUuid.class });
		socketConstructor = constructor;
	}

	/**
	 * All links start null. resetRunState() then creates the lock and sets running, so run() can
	 * start.
	 */
	protected BluetoothHidConnection() {
		inputStream = null;
		outputStream = null;
		interruptSocket = null;
		controlSocket = null;
		running = true;
		useFallback = false;
		remoteDevice = null;
		connected = false;
		lock = null;
		resetRunState(); // init
	}

	/**
	 * Returns the declared constructor made accessible, or null on any exception, so a failed
	 * lookup does not stop class loading.
	 */
	private static Constructor getConstructor(Class type,
			Class[] parameterTypes) {
		Constructor constructor = null;
		try {
			constructor = type
					.getDeclaredConstructor(parameterTypes);
			if (!constructor.isAccessible())
				constructor.setAccessible(true);
		} catch (Exception e) {
			constructor = null;
		}
		return constructor;
	}

	// Scans the buffer for 0xA1/0xB1 report frames and hands each known report on;
	// returns the number of bytes left over.
	private int parseFrames(byte[] data, int length) {
		Hashtable reportSizes = getReportSizes();
		// Two bytes or fewer are returned whole as leftover, without scanning.
		if (length > 2) {
			int pos = 0;
			while (length > 0) {
				int next = pos + 1;
				byte type = data[pos];
				// From here length counts only the bytes after the current type byte.
				length--;
				if ((type != -95) && (type != -79)) {
					pos = next;
					continue;
				}
				// A frame cut right after its type byte is kept for the next read.
				if (length == 0)
					return 1;
				pos = next + 1;
				byte reportId = data[next];
				// Example: eight bytes holding A1, an ID and six payload bytes give length 7 and
				// remaining 6; with a payload size of 9 the frame is short, and 6 + 2 = 8 is
				// returned so the whole frame is kept.
				int remaining = length - 1;
				if (reportSizes.containsKey(reportId)) {
					// The table's size counts the ID byte, so a table size of 10 gives 9 payload
					// bytes.
					int size = ((Integer) reportSizes.get(reportId)).intValue() - 1;
					// An incomplete frame, type byte included, is kept for the next read.
					if (remaining < size)
						return remaining + 2;
					// handleReport receives the same cached array for every frame of a given size.
					if (!this.bufferCache.containsKey(size))
						this.bufferCache.put(size, new byte[size]);
					byte[] report = (byte[]) this.bufferCache.get(size);
					System.arraycopy(data, pos, report, 0, size);
					try {
						handleReport(3, type, reportId, report);
						// Bytes left after this frame.
						length = remaining - size;
						// pos now points at the next type byte; e.g. twelve bytes with one frame
						// of payload 9 leave length 1 at position 11, which is kept only if it is
						// A1 or B1.
						pos += size;
						continue;
					} catch (Exception e) {
						Log.e("HidBluetoothCollector",
								"[ADP601] #### HidHandleMessage:exception:"
										+ e.getMessage());
						// A failing handler ends the scan with nothing carried over, dropping the
						// rest of this read.
						length = 0;
						pos = 0;
						continue;
					}
				}
				// An unknown report ID also ends the scan with nothing carried over.
				Log.e("HidBluetoothCollector",
						"[ADP601] #### remain data may be padding : remained: "
								+ remaining);
				length = 0;
			}
			// The loop only ends with length at 0, so this returns 0.
			return length;
		}
		return length;
	}

	/**
	 * Builds, without connecting, a socket on the given channel with both boolean flags true; a
	 * constructor failure is unwrapped from InvocationTargetException and rethrown unchecked, so
	 * callers see the underlying exception type.
	 */
	private BluetoothSocket createSecureSocket(int channel) {
		try {
			if (socketConstructor == null)
				throw new NoSuchMethodException("new BluetoothSocket");
			try {
				return (BluetoothSocket) socketConstructor.newInstance(3, Integer.valueOf(-1),
						Boolean.valueOf(true), Boolean.valueOf(true), this.remoteDevice,
						Integer.valueOf(channel), null);
			} catch (InvocationTargetException e) {
				if ((e.getCause() instanceof Exception))
					throw ((Exception) e.getCause());
				throw e;
			}
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	/**
	 * Same as createSecureSocket except both boolean flags are false.
	 */
	private BluetoothSocket createInsecureSocket(int channel) {
		try {
			if (socketConstructor == null)
				throw new NoSuchMethodException("new BluetoothSocket");
			try {
				return (BluetoothSocket) socketConstructor.newInstance(3, Integer.valueOf(-1),
						Boolean.valueOf(false), Boolean.valueOf(false),
						this.remoteDevice, Integer.valueOf(channel), null);
			} catch (InvocationTargetException e) {
				if ((e.getCause() instanceof Exception))
					throw ((Exception) e.getCause());
				throw e;
			}
		} catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

	/**
	 * The lock is created only once, so a thread waiting on it keeps the same monitor across
	 * reconnects.
	 */
	private void resetRunState() { // 초기화
		if (lock == null)
			lock = new Object();
		paused = false;
		running = true;
	}

	/**
	 * Connects the control channel first, then the interrupt channel in the same mode; an
	 * interrupt failure is rethrown, leaving connect() to close both channels.
	 */
	private int setupConnection() throws IOException {
		int secure = 0;
		// Secure sockets are tried first unless useFallback is set. secure records whether that
		// succeeded.
		if (!this.useFallback)
			try {
				Log.d("HidBluetoothCollector",
						"[SDK_601]setupConnection] try to createLCAPSocket of control channel ");
				this.controlSocket = createSecureSocket(17);
				this.controlSocket.connect();
				secure = 1;
			} catch (Exception e) {
				Log.e("HidBluetoothCollector",
						"[SDK_601]setupConnection] createLCAPSocket:exception:"
								+ e.getMessage());
				// A half-open secure socket is closed and cleared so the insecure attempt below
				// runs.
				if (this.controlSocket != null)
					try {
						this.controlSocket.close();
					} catch (IOException closeException) {
					}
				this.controlSocket = null;
				secure = 0;
			}

		// An insecure control socket is used whenever none is open, as after a failed secure
		// attempt; its connect errors propagate to connect().
		if (this.controlSocket == null) {
			this.controlSocket = createInsecureSocket(17);
			Log.d("HidBluetoothCollector",
					"[SDK_601]setupConnection] try to connect to *InLCAPSocket* of control channel ");
			this.controlSocket.connect();
		}
		this.outputStream = null;
		this.outputStream = this.controlSocket.getOutputStream();
		if (this.outputStream == null) {
			Log.e("HidBluetoothCollector",
					"[SDK_601]setupConnection] m_outputstream is null ");
		}
		Log.d("HidBluetoothCollector",
				"[SDK_601]setupConnection] try to createInsecureLCAPSocket of interrupt channel ");
		try {
			// The interrupt channel uses the mode that worked for the control channel.
			if (secure != 0)
				this.interruptSocket = createSecureSocket(19);
			else {
				this.interruptSocket = createInsecureSocket(19);
			}
			this.interruptSocket.connect();
		} catch (Exception e) {
			Log.e("HidBluetoothCollector",
					"[SDK_601]setupConnection] createLCAPSocketup:exception:"
							+ e.getMessage());
			throw rethrowUnchecked(e);
		}
		this.inputStream = this.interruptSocket.getInputStream();
		if (this.inputStream == null) {
			Log.e("HidBluetoothCollector",
					"[SDK_601]setupConnection] m_input is null ");
		}
		// Sets running and paused back, which an earlier disconnect() changed, so run() can loop
		// again.
		resetRunState();
		return 0;
	}

	/**
	 * BluetoothHidClient overrides getStatus() to send onDisconnected, so this closes the link and
	 * then announces it.
	 */
	private void shutdown() {
		disconnect();
		getStatus();
	}

	/**
	 * Clears running before closing, so run() stops at its next check; close errors are ignored
	 * and all four stream and socket fields end null. It does not call getStatus(), so no
	 * disconnect event is sent from here.
	 */
	public final void disconnect() {
		try {
			Thread.sleep(10L);
		} catch (InterruptedException e) {
		}
		this.running = false;
		closeControlChannel();
		if (this.interruptSocket != null) {
			try {
				this.interruptSocket.close();
			} catch (Exception e) {
			}
		}
		this.interruptSocket = null;
		this.inputStream = null;
		this.connected = false;
	}

	/**
	 * Writes through the control channel's output stream and flushes on each call; an IOException
	 * is logged and swallowed, so callers get no failure signal.
	 */
	@Override
	protected final void sendReport(byte[] data, int len) {
		try {
			this.outputStream.write(data, 0, len);
			this.outputStream.flush();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("HidBluetoothCollector",
					"[SDK_601]onSendBluetoothData] Error:"
							+ data.toString());
		}
	}

	/**
	 * Returns true only when both streams were obtained, and only then is bufferCache created,
	 * which parseFrames() in run() relies on.
	 */
	protected final boolean connect(String address) {
		initialize(3);
		this.remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// With retriesLeft 1, a first failure closes both channels and retries once; a second
		// failure is rethrown to the outer catch, which closes them again and returns false.
		int retriesLeft = 1;
		try {
			while (true) {
				try {
					setupConnection(); // 채널 설정
					break;
				} catch (Exception e) {
					if (retriesLeft == 0)
						throw e;
					try {
						if (this.interruptSocket != null)
							this.interruptSocket.close();
					} catch (Exception closeException) {
					}
					this.interruptSocket = null;
					closeControlChannel();
					retriesLeft--;
				}
			}
		} catch (Exception e) {
			try {
				if (this.interruptSocket != null)
					this.interruptSocket.close();
			} catch (Exception closeException) {
			}
			this.interruptSocket = null;
			closeControlChannel();
			return false;
		}
		if (this.inputStream != null && this.outputStream != null) {
			this.bufferCache = new Hashtable();
			Log.d("HidBluetoothCollector", "[SDK_601]ReqBTConnect] stop");
			this.connected = true;
		} else {
			this.connected = false;
		}
		return this.connected;
	}

	/**
	 * Closes the output stream before its socket, ignoring errors, and nulls both so
	 * setupConnection() finds no control socket.
	 */
	private void closeControlChannel() {
		try {
			if (this.outputStream != null)
				this.outputStream.close();
		} catch (IOException e) {
		}
		this.outputStream = null;
		try {
			if (this.controlSocket != null)
				this.controlSocket.close();
		} catch (IOException e) {
		}
		this.controlSocket = null;
	}

	@Override
	protected final void onOutputReport(byte[] data, int len) {
	}

	/**
	 * Loops until running is cleared; offset is the number of leftover bytes from the previous
	 * read, held at the start of buffer.
	 */
	@Override
	public void run() {
		byte[] buffer = new byte[96];
		int offset = 0;
		int failures = 0;
		while (this.running) {
			try {
				// Blocks while paused by waiting on lock; an interrupted wait is logged and the
				// check repeats.
				synchronized (this.lock) {
					while (this.paused)
						try {
							Log.e("HidBluetoothCollector",
									"[ADP601] #### wait....");
							this.lock.wait();
						} catch (Exception e) {
							Log.e("HidBluetoothCollector",
									"[ADP601] #### wait:exception:"
											+ e.getMessage());
						}
				}
				// Rechecked after any pause so a disconnect() made meanwhile stops the read.
				if (this.running == false)
					return;
				// len counts the new bytes plus the carried-over prefix; the read blocks until
				// data arrives.
				int len = this.inputStream.
						read(buffer, offset, buffer.length - offset) + offset;
				// failures counts consecutive failed reads, and a good read resets it.
				failures = 0;

				int n = parseFrames(buffer, len);
				if (n < 0)
					n = 0;
				// A leftover of 86 or more bytes would leave under 10 bytes of room, so it is
				// dropped; e.g. 90 leftover bytes reset offset to 0.
				if (n >= buffer.length - 10)
					n = 0;
				offset = n;
				// keep the unparsed tail at the start of the buffer
				if ((n > 0) && (len != n)) {
					// Example: len 40 with 8 leftover copies bytes 32 to 39 to the front, and the
					// next read appends at offset 8; when len equals n the tail already starts at
					// 0, so no copy is made.
					System.arraycopy(buffer, len - n, buffer, 0, n);
				}
			} catch (Exception e) {
				// shutdown() goes through disconnect(), which clears running, so the loop ends
				// after the first failed read.
				failures++;
				if (failures > 10) {
					Log.e("HidBluetoothCollector",
							"[SDK_601] #### exception:"
									+ e.getMessage());
					shutdown();
					this.running = false;
				}
				shutdown();
			}
		}
	}

	/**
	 * Throws its argument unchanged: T is inferred as RuntimeException at each call, so checked
	 * exceptions pass without a throws clause, and the return type only lets callers write throw
	 * rethrowUnchecked(...).
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable it) throws T{
		throw (T) it;
	}

}
