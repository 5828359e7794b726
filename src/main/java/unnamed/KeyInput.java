package unnamed;

import java.util.Vector;

/**
 * Per-frame key state kept as bitmasks: held, newly pressed and double-tapped.
 */
public final class KeyInput {
	public static boolean mirrorKeys = false;

	public static int heldMask;    // currently held keys
	public static int pressedMask; // newly pressed this frame
	public static int doubleMask;  // double-tap detection

	public static int lastMask;
	public static int stableFrames;

	public static int keysDown;    // return value when queue empty

	// Input ring buffer
	private static int[] queue = new int[6];
	/**
	 * The six-slot ring keeps one slot free to tell full from empty, so it buffers at most five
	 * masks.
	 */
	private static int queueTail; // write position
	private static int queueHead; // read position

	public static Vector playbackEvents = new Vector(); // demo playback data
	public static boolean playing; // demo playback active

	public static int lastKeyCode = 0;

	public static final void reset() {
		heldMask = 0;
		pressedMask = 0;
		doubleMask = 0;

		lastMask = 0;
		stableFrames = 0;

		keysDown = 0;

		for (int i = 0; i < queue.length; i++) {
			queue[i] = 0;
		}
		queueHead = 0;
		queueTail = 0;
	}

	public static final boolean enqueue(int mask) {
		if ((queueTail + 1) % queue.length == queueHead) {
			return false; // queue full
		}
		queue[queueTail] = mask;
		queueTail = (queueTail + 1) % queue.length;
		return true;
	}

	public static final int dequeue() {
		if (queueTail == queueHead) {
			// An empty queue yields keysDown instead of 0.
			return keysDown; // queue empty
		}
		int mask = queue[queueHead];
		queueHead = (queueHead + 1) % queue.length;
		return mask;
	}

	// Key index (0-11) to bitmask
	public static final int indexToMask(int index) {
		switch (index) {
		case 0:  return 16;
		case 1:  return 32;
		case 2:  return 1;
		case 3:  return 64;
		case 4:  return 4;
		case 5:  return 16384;
		case 6:  return 8;
		case 7:  return 256;
		case 8:  return 2;
		case 9:  return 512;
		case 10: return 1024;
		case 11: return 2048;
		// Unknown indices give -1, which has every bit set.
		default: return -1;
		}
	}

	// Demo/playback events, four values per entry: {keyIdx, seqFrom, holdFrames, seqCount}
	public static final void loadPlayback(int[] events) {
		// Values are appended as strings, so repeated loads queue one after another.
		playing = true;
		for (int i = 0; i < events.length; i++) {
			playbackEvents.addElement(String.valueOf(events[i]));
		}
	}

	public static final void update() {
		int mask;

		if (playing) {
			// Playback mode: read from stored demo events
			if (playbackEvents.size() == 0) {
				// Playback finished
				playing = false;
				if (GameData.pendingState == 16 && GameData.gameState != 15) {
					GameData.setState(GameData.pendingState);
					if (GameData.gameState == 16 || GameData.gameState == 4) {
						GameData.resetState();
					}
				}
				return;
			}

			// Read first event in playback queue
			int holdFrames = Integer.parseInt((String) playbackEvents.elementAt(2));
			int seqFrom = Integer.parseInt((String) playbackEvents.elementAt(1));
			int seqCount = Integer.parseInt((String) playbackEvents.elementAt(3));
			int keyIdx = Integer.parseInt((String) playbackEvents.elementAt(0));
			mask = indexToMask(keyIdx);

			// Clearing the held bit makes the key count as newly pressed below.
			if (seqFrom == 2) {
				// Release the key from the held state
				heldMask &= ~mask;
			}

			if (holdFrames == 0) {
				// Hold time is over: the key is no longer down
				mask &= ~mask;
				if (seqCount > 0) {
					// Clear the input and count down the remaining frames
					reset();
					seqCount--;
					playbackEvents.removeElementAt(3);
					playbackEvents.insertElementAt(String.valueOf(seqCount), 3);
					return;
				}
				// Remove consumed entries
				playbackEvents.removeElementAt(3);
				playbackEvents.removeElementAt(2);
				playbackEvents.removeElementAt(1);
				playbackEvents.removeElementAt(0);
			} else if (holdFrames > 0) {
				// Decrement remaining hold duration
				holdFrames--;
				playbackEvents.removeElementAt(2);
				playbackEvents.insertElementAt(String.valueOf(holdFrames), 2);
			}

			// Only keys not held last frame count as pressed.
			pressedMask = mask & ~heldMask;
			heldMask = mask;
		} else {
			// Normal mode: dequeue latest key event
			mask = dequeue();
			pressedMask = mask & ~heldMask;
			heldMask = mask;
		}

		// Double-tap detection
		stableFrames++;
		if (pressedMask != 0) {
			// The same press repeated within fewer than 4 updates of the last one is a double tap.
			// lastMask is cleared, so a third tap starts a new pair.
			if (lastMask != 0 && stableFrames < 4 && lastMask == pressedMask) {
				doubleMask = pressedMask;
				lastMask = 0;
				return;
			}
			stableFrames = 0;
			doubleMask = 0;
			lastMask = pressedMask;
		} else if (doubleMask != 0) {
			// doubleMask lasts only until the next frame without a new press.
			doubleMask = 0;
		}
	}

	public static final boolean isHeld(int mask) {
		if ((heldMask & mask) != 0) {
			return true;
		}
		return false;
	}

	public static final boolean anyPressed() {
		if (pressedMask != 0) {
			return true;
		}
		return false;
	}

	public static final boolean isPressed(int mask) {
		if ((pressedMask & mask) != 0) {
			return true;
		}
		return false;
	}

	// Convert key code to bitmask
	public static final int keyCodeToMask(int keyCode) {
		if (keyCode < 0) {
			keyCode = -keyCode;
		}

		lastKeyCode = keyCode;

		// Swap the recorded key codes while enabled in state 4
		if (mirrorKeys && GameData.gameState == 4) {
			// Only the recorded lastKeyCode is swapped: keys 4 and 6, and keys 1 and 3. The
			// returned mask still follows the original key code.
			if (lastKeyCode == 3 || lastKeyCode == 52) {
				lastKeyCode = 54;
			} else if (lastKeyCode == 4 || lastKeyCode == 54) {
				lastKeyCode = 52;
			}
			if (lastKeyCode == 49) {
				lastKeyCode = 51;
			} else if (lastKeyCode == 51) {
				lastKeyCode = 49;
			}
		}

		// Codes 48 to 57, 35 and 42 are the MIDP codes for keys 0 to 9, # and *. Unlisted codes
		// map to 0.
		switch (keyCode) {
		case -1: return 32768;
		case 1: case 50: case 116: return 1;
		case 2: case 56: case 98: return 2;
		case 3: case 52: case 102: return 4;
		case 4: case 54: case 104: return 8;
		case 5: case 53: case 103: return 16384;
		case 6: return 4096;
		case 7: return 8192;
		case 35: case 106: return 2048;
		case 42: case 117: return 1024;
		case 48: case 109: return 16;
		case 49: case 114: return 32;
		case 51: case 121: return 64;
		case 55: case 118: return 256;
		case 57: case 110: return 512;
		default: return 0;
		}
	}
}
