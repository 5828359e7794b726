/*
 * Parses a sectioned binary animation record (slot tables, modules, frames, pieces, actions,
 * steps, collision and attack rectangles, motions) and loads or unloads selected animations and
 * their frame sets from one resource stream. loadAnimations reads a header and an offset table,
 * then walks the animation bodies in file order: it reads the requested ones and skips the rest by
 * offset difference. It then walks the frame-set bodies the same way, reading only those whose
 * index is set in a long bitset built by markUsed. unloadAnimations builds the same bitset to
 * release those frame sets. findSlot resolves slot IDs through the static frameSets array, which
 * setFrameSets must fill before any lookup.
 */
package unnamed;

import java.io.DataInputStream;

public final class Animation {
	public short count;                // number of sequence slots
	public short[] slotIds;            // slot identifiers
	public short[][] slotFrames;       // frame indices per slot
	public short[][] slotLinks;        // linked slot IDs per slot
	public short moduleCount;
	public int[] moduleRefs;
	public short frameCount;
	public byte[] frameBoxes;            // two bytes per entry
	public byte[] flags;
	public short[] offsets;
	public short pieceCount;
	public int[] pieces;
	public short actionCount;
	public byte[] actionMotions;
	public byte[] actionLengths;
	public short[] actionOffsets;
	public short stepCount;
	public short[] steps;             // two shorts per step
	public short collisionBoxCount;
	public short attackBoxCount;
	public short[] collisionBoxes;             // 4 shorts each
	public short[] attackBoxes;             // 4 shorts each
	public short motionCount;
	public byte[] motions;           // 5 bytes each
	public short[] slotMap;           // slot remapping
	public short[] state;

	// ── Animation frame object cache ───────────────────────────────────────
	public static FrameSet[] frameSets; // loaded frame sequence objects

	// ── Management ────────────────────────────────────────────────────────

	public static final void setFrameSets(FrameSet[] frames) {
		// The array is static, so replacing it changes what findSlot returns for every Animation
		// instance at once.
		frameSets = frames;
	}

	// Release all heavy data arrays to free memory
	public final void releaseData() {
		moduleRefs = null;
		frameBoxes = null;
		flags = null;
		pieces = null;
		actionMotions = null;
		actionLengths = null;
		steps = null;
		collisionBoxes = null;
		attackBoxes = null;
		motions = null;
	}

	// ── Binary Loading ────────────────────────────────────────────────────

	// Read animation data from binary stream
	public final void load(DataInputStream stream) throws Exception {

		// — Section 1: Sequence slots —
		count = stream.readShort();
		// slotMap starts as a copy of slotIds, so findSlot initially indexes frameSets by the slot
		// ID itself.
		slotIds = new short[count];
		slotMap = new short[count];
		slotFrames = new short[count][];
		slotLinks = new short[count][];
		for (int i = 0; i < count; i++) {
			slotIds[i] = stream.readShort();
			slotMap[i] = slotIds[i];
		}

		// The stream stores every slot ID first, then every frame list, then every link list, so
		// the three loops must run in this order.
		for (int i = 0; i < count; i++) {
			int frameNum = stream.readShort();
			slotFrames[i] = new short[frameNum];
			for (int j = 0; j < frameNum; j++) {
				slotFrames[i][j] = stream.readShort();
			}
		}

		for (int i = 0; i < count; i++) {
			// The link count is one signed byte, so a slot can list at most 127 links.
			int linkCount = stream.readByte();
			slotLinks[i] = new short[linkCount];
			for (int j = 0; j < linkCount; j++) {
				slotLinks[i][j] = stream.readShort();
			}
		}

		// — Section 2: Modules —
		moduleCount = stream.readShort();
		moduleRefs = new int[moduleCount];
		for (int i = 0; i < moduleCount; i++) {
			moduleRefs[i] = stream.readInt();
		}

		// — Section 3: Frames —
		frameCount = stream.readShort();
		// Two bytes per frame, so a frameCount of 3 reads 6 bytes.
		frameBoxes = new byte[frameCount << 1];
		stream.readFully(frameBoxes);

		flags = new byte[frameCount];
		stream.readFully(flags);

		// This table has one more entry than there are frames, the same shape as the start/end
		// offset tables that loadAnimations reads; frameCount 3 reads 4 shorts.
		offsets = new short[frameCount + 1];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = stream.readShort();
		}

		// — Section 4: Pieces —
		pieceCount = stream.readShort();
		pieces = new int[pieceCount];
		for (int i = 0; i < pieceCount; i++) {
			pieces[i] = stream.readInt();
		}

		// — Section 5: Actions —
		actionCount = stream.readShort();
		actionMotions = new byte[actionCount];
		stream.readFully(actionMotions);
		actionLengths = new byte[actionCount];
		stream.readFully(actionLengths);
		actionOffsets = new short[actionCount + 1];
		for (int i = 0; i < actionOffsets.length; i++) {
			actionOffsets[i] = stream.readShort();
		}

		// — Section 6: Steps —
		stepCount = stream.readShort();
		// Two shorts per step, so a stepCount of 4 reads 8 shorts.
		steps = new short[stepCount << 1];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = stream.readShort();
		}

		// — Section 7: Rectangle data —
		collisionBoxCount = stream.readShort();
		attackBoxCount = stream.readShort();
		// Shifting by 2 gives four shorts per rectangle; all collision rectangles come before any
		// attack rectangle in the stream.
		collisionBoxes = new short[collisionBoxCount << 2];
		attackBoxes = new short[attackBoxCount << 2];
		for (int i = 0; i < collisionBoxes.length; i++) {
			collisionBoxes[i] = stream.readShort();
		}

		for (int i = 0; i < attackBoxes.length; i++) {
			attackBoxes[i] = stream.readShort();
		}

		// — Section 8: Motions —
		motionCount = stream.readShort();
		// Five bytes per motion, so 3 motions read 15 bytes.
		motions = new byte[motionCount * 5];
		stream.readFully(motions);

		// Allocate state array
		copyState();
	}

	// ── Slot Lookup ────────────────────────────────────────────────────────

	public final FrameSet findSlot(int slotId) {
		int i;
		// The linear scan stops at the first slot whose ID matches, and that index is then looked
		// up in slotMap.
		for (i = 0; i < count && slotIds[i] != slotId; i++) {
		}
		return frameSets[slotMap[i]];
	}

	public final short[] copyState() {
		if (state == null) {
			state = new short[count];
		}
		// Callers get a fresh array, so writing to it leaves state unchanged.
		short[] copy = new short[count];
		System.arraycopy(state, 0, copy, 0, count);
		return copy;
	}

	// Mark referenced slot IDs in a bitset
	public final void markUsed(long[] bitset) {
		for (int i = 0; i < slotIds.length; i++) {
			// The word is id/64 and the bit is id%64: ID 70 sets bit 6 of word 1, so the bitset
			// needs at least maxId/64+1 words.
			bitset[slotIds[i] / 64] |= 1L << (slotIds[i] % 64);

			for (int j = 0; j < slotLinks[i].length; j++) {
				bitset[slotLinks[i][j] / 64] |= 1L << (slotLinks[i][j] % 64);
			}
		}
	}

	// Collect unique animation indices used in a sequence
	public static final int[] usedSlots(int level) {
		// The extra word covers the remainder; an animationCount of 130 gives 3 words.
		long[] bitset = new long[Assets.animationCount / 64 + 1];
		for (int i = 0; i < bitset.length; i++) {
			bitset[i] = 0L;
		}

		for (int i = Assets.animationLists[level].length - 1; i >= 0; i--) {
			bitset[Assets.animationLists[level][i] / 64] |=
				1L << (Assets.animationLists[level][i] % 64);
		}

		// Count unique bits
		int count = 0;
		// The first scan only counts set bits so that the second scan can fill an exactly sized
		// array in ascending order; duplicate list entries collapse to one.
		for (int i = 0; i < Assets.animationCount; i++) {
			if ((bitset[i / 64] & (1L << (i % 64))) != 0) {
				count++;
			}
		}

		// Collect unique animation indices into result array
		int[] result = new int[count];
		int pos = 0;
		for (int i = 0; i < Assets.animationCount; i++) {
			if ((bitset[i / 64] & (1L << (i % 64))) != 0) {
				result[pos] = i;
				pos++;
			}
		}
		return result;
	}

	// Collect indices used in a sequence; null for -1
	public static final int[] collectIndices(int level) {
		// A level of -1 means there is no list, and the caller gets null rather than an empty
		// array.
		if (level == -1) {
			return null;
		}

		long[] bitset = new long[Assets.animationCount / 64 + 1];
		for (int i = Assets.animationLists[level].length - 1; i >= 0; i--) {
			bitset[Assets.animationLists[level][i] / 64] |=
				1L << (Assets.animationLists[level][i] % 64);
		}

		// Gather unique indices
		int[] temp = new int[Assets.animationCount];
		int count = 0;

		for (int i = 0; i < Assets.animationCount; i++) {
			int bitIdx = i / 64;
			int bitPos = i % 64;
			if ((bitset[bitIdx] & (1L << bitPos)) != 0) {
				temp[count] = i;
				count++;
			}
		}

		// Resize to actual count
		int[] result = new int[count];
		System.arraycopy(temp, 0, result, 0, count);
		return result;
	}

	// ── Unloading (static) ─────────────────────────────────────────────────

	public static final void unloadAnimations(
		int[] indices,
		Animation[] animations,
		FrameSet[] frameSets
	) {
		// Pass 1: mark referenced slots in bitset
		long[] bitset = new long[frameSets.length / 64 + 1];
		// markUsed still works after releaseData because the slot IDs and links are not cleared.
		for (int i = 0; i < indices.length; i++) {
			if (animations[indices[i]] != null) {
				animations[indices[i]].markUsed(bitset);
				animations[indices[i]].releaseData();
				System.out.println(
					new StringBuffer().append("DEBUG >>\u3000\release m_animations[").append(i).append(
						"]").toString());
			}
		}
		// Pass 2: release the frame sets referenced by those animations
		for (int i = 0; i < frameSets.length; i++) {
			if ((bitset[i / 64] & (1L << (i % 64))) != 0) {
				frameSets[i].release();
			}
		}
	}

	// ── Loading (static) ───────────────────────────────────────────────────

	public static final Animation[] loadAnimations(
		String filename,
		int[] indices,
		Animation[] animations,
		FrameSet[] frameSets
	) {
		DataInputStream stream = new DataInputStream(
			Animation.class.getResourceAsStream(filename)
		);
		try {
			// — Load referenced animations —
			long[] bitset = new long[frameSets.length / 64 + 1];
			// The header holds the animation count and the frame-set count, followed by
			// animCount+1 int offsets.
			short animCount = stream.readShort();
			short frameSetCount = stream.readShort();

			int[] animOffsets = new int[animCount + 1];
			for (int i = 0; i < animOffsets.length; i++) {
				animOffsets[i] = stream.readInt();
			}

			// Sorting in place into ascending order lets one forward pass over the stream match
			// the requested indices in file order.
			sortIndices(indices);

			int idx = 0;
			for (int i = 0; i < animations.length; i++) {
				if (indices.length > 0 && i == indices[idx]) {
					animations[i] = new Animation();
					animations[i].load(stream);
					System.out.println(
						new StringBuffer().append("LoadAni >>>>>>>>>>>>> anim[").append(i).append(
							"]").toString());
					idx++;
					// idx never passes the last index, so later positions are compared against
					// that last index and do not run off the array.
					if (idx >= indices.length - 1) {
						idx = indices.length - 1;
					}
				} else if (i < animCount) {
					// Each body's length is the difference between neighbouring offsets; offsets
					// 100 and 160 skip 60 bytes.
					stream.skipBytes(animOffsets[i + 1] - animOffsets[i]);
				}

			}

			// — Load frame sets —
			int[] frameOffsets = new int[frameSetCount + 1];
			// The frame-set offset table starts right after the last animation body, so every body
			// before it must be read or skipped.
			for (int i = 0; i < frameOffsets.length; i++) {
				frameOffsets[i] = stream.readInt();
			}

			for (int i = 0; i < indices.length; i++) {
				animations[indices[i]].markUsed(bitset);
				for (int j = 0; j < animations[indices[i]].slotIds.length; j++) {
					System.out.print(
						new StringBuffer().append("anim[").append(indices[i]).append("]").append(
							animations[indices[i]].slotIds[j]).append("\n").toString());
				}
			}

			// Only frame sets whose bit was set by a loaded animation are read, and the rest are
			// skipped; the loop stops at whichever of the array and the offset table is shorter.
			for (int i = 0; i < frameSets.length && i < frameOffsets.length - 1;
					i++) {
				if ((bitset[i / 64] & (1L << (i % 64))) != 0) {
					frameSets[i] = FrameSet.load(stream);
					if (GameData.debugEnabled) {
						frameSets[i].prepare(true);
					}
				} else {
					stream.skipBytes(frameOffsets[i + 1] - frameOffsets[i]);
				}
			}

			stream.close();
		} catch (Exception e) {
			// A read failure is printed and the partly filled array is still returned.
			e.printStackTrace();
		}

		return animations;
	}

	// Sort indices array ascending
	public static final void sortIndices(int[] indices) {
		for (int i = 1; i < indices.length; i++) {
			for (int j = indices.length - 1; j >= i; j--) {
				// Each inner pass moves the smallest remaining value down to position i-1: [3,1,2]
				// becomes [1,3,2] after the first pass and [1,2,3] after the second.
				if (indices[j] < indices[j - 1]) {
					int temp = indices[j - 1];
					indices[j - 1] = indices[j];
					indices[j] = temp;
				}
			}
		}
	}
}
