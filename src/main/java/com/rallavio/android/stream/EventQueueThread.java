/*
 * Worker thread that keeps StreamCommands in a FIFO queue and runs them one at a time against the
 * manager's RecordSink. It waits on the queue's monitor while the queue is empty or no sink is
 * set. StreamManager adds commands through enqueue. drainQueue and shouldFlush trim or reorder the
 * queued commands under the same lock, and wakeWorker resumes a waiting worker once a sink is
 * attached.
 */
package com.rallavio.android.stream;

import java.util.LinkedList;

final class EventQueueThread extends Thread {
	final StreamManager owner;
	private StreamManager manager = null;
	private LinkedList queue = new LinkedList();
	private boolean stopRequested = false;

	EventQueueThread(StreamManager owner) {
		this.owner = owner;
	}

	/**
	 * Sets the stop flag and notifies while holding the lock, so a waiting worker wakes and leaves
	 * its loop. It then blocks until the thread ends, and any exception from join is swallowed.
	 */
	public final void shutdown() {
		try {
			synchronized (this.queue) {
				this.stopRequested = true;
				this.queue.notify();
			}

			super.join();
		} catch (Exception e) {
		}
	}

	public final void attachManager(StreamManager manager) {
		this.setName(this.getClass().getSimpleName());

		this.manager = manager;
	}

	public final boolean enqueue(StreamCommand event) {
		boolean result = true;

		synchronized(this.queue) {
			if (this.owner.stopping == false) {
				// a disconnect with no sink attached and almost nothing queued drops the pending events
				if (event.getType() != 18 || this.manager.callback != null || this.queue.size() >= 2) {
					if (this.queue.add(event)) {
						this.queue.notify();
					} else {
						result = false;			
					}					
				} else {
					queue.clear();
				}
			}
		}

		return result;
	}

	/**
	 * Drops leading ready (4) and disconnect (18) commands. It returns true only if that empties
	 * the queue; otherwise it puts the first other command back at the head and returns false.
	 */
	public final boolean drainQueue() {
		boolean result = true;

		synchronized (this.queue) {
			StreamCommand command = (StreamCommand) this.queue.poll();

			while (command != null) {
				if (command.getType() != 4 && command.getType() != 18) {
					result = false;
					queue.addFirst(command);
					break;
				}

				command = (StreamCommand) this.queue.poll();
			}
		}

		return result;
	}

	/**
	 * Skips leading ready and disconnect commands, then acts on the first remaining one. A connect
	 * at the head gives true when more than two commands are queued. With session id 0 the whole
	 * queue is cleared. A time-sync head gets a fresh connect prepended, and a sample head gets a
	 * time sync and then a connect. Example: [4, 17, 3] becomes [2, 17, 3] and returns true, since
	 * 3 > 2.
	 */
	public final boolean shouldFlush() {
		boolean result = false;

		synchronized (this.queue) {
			if (this.queue.isEmpty() == false) {
				StreamCommand event = (StreamCommand) this.queue.poll();

				while (event != null) {
					if (event.getType() == 4 || event.getType() == 18) {
						event = (StreamCommand) this.queue.poll();
						continue;
					}
					this.queue.addFirst(event);
					if (event.getType() == 2) {
						result = (this.queue.size() > 2);
						break;
					}
					if (this.owner.sessionId == 0L) {
						this.queue.clear();
						result = false;
						break;
					}
					if (event.getType() == 17) {
						this.queue.addFirst(new ConnectCommand(this.owner, (short) 0, System.currentTimeMillis(), this.owner.sessionId));
						result = (this.queue.size() > 2);
						break;
					}
					if (event.getType() == 3) {
						SampleCommand sample = (SampleCommand) event;
						this.queue.addFirst(new TimeSyncCommand(this.owner, sample.timestamp));
						this.queue.addFirst(new ConnectCommand(this.owner, (short) 0, System.currentTimeMillis(), this.owner.sessionId));
						result = true;
						break;
					}
					break;
				}
			}
		}

		return result;
	}

	public final void wakeWorker() {
		synchronized (this.queue) {
			if (this.queue.isEmpty() == false) {
				this.queue.notify();
			}
		}
	}

	@Override
	public final void run() {
		while (this.stopRequested == false) {
			// These unlocked checks only choose between working and waiting; both are repeated
			// under the lock before anything is polled.
			if (this.queue.isEmpty() == false && this.manager.callback != null) {
				StreamCommand event = null;

				synchronized (this.queue) {
					if (this.manager.callback != null) {
						if (this.queue.isEmpty() == false) {
							event = (StreamCommand) this.queue.poll();
						}
					}
				}

				if (event != null) {
					event.execute(this.manager.callback);

					if (event.getType() == 18) {
						this.manager.setAutoStart(true);
						continue;
					}
				}
			} else {
				synchronized (this.queue) {
					try {
						if (this.stopRequested == false && (this.queue.isEmpty() || this.manager.callback == null)) {
							this.queue.wait();
						}
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
