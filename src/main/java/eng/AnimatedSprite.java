/*
 * Parses a binary animation resource into three flat short arrays and draws it with MIDP
 * drawRegion: image regions, composed frames that place those regions, and timed sequences of
 * composed frames. Parsed arrays are shared through ImageCache, so later sprites of the same path
 * skip the stream. Callers choose a sequence with setSequence, advance time with update and draw
 * with render.
 */
package eng;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite {
	private String[] imageNames;
	private Image[] images;
	/**
	 * Count at index 0, then five shorts per region: image index, source x, y, width, height.
	 */
	private short[] frameData;
	/**
	 * Count at index 0, then a (start, block count) pair per composed frame; each body is an
	 * 8-short header plus four shorts per block: region, flip flags, x, y.
	 */
	private short[] animData;
	/**
	 * Count at index 0, then a (start, step count) pair per sequence; each body holds two shorts
	 * per step: composed frame and duration.
	 */
	private short[] sequences;
	public int frameIndex;
	public int sequence;
	public boolean visible = true;
	public boolean looping = true;
	public boolean finished;
	private int elapsedTime;

	public AnimatedSprite(String resPath) {
		try {
			load(resPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			loadImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void load(String resPath) throws IOException {
		// Cached arrays are taken by reference, so all sprites of a path share one images array.
		AnimatedSprite cached = ImageCache.getSprite(resPath);
		if (cached != null) {
			imageNames = cached.imageNames;
			images = cached.images;
			frameData = cached.frameData;
			animData = cached.animData;
			sequences = cached.sequences;
			return;
		}

		InputStream in = "".getClass().getResourceAsStream(resPath);
		DataInputStream dis = new DataInputStream(in);
		dis.readByte();
		dis.readByte();
		short imgCount = dis.readShort();
		imageNames = new String[imgCount];
		images = new Image[imgCount];
		for (short i = 0; i < imgCount; i++) {
			imageNames[i] = dis.readUTF();
		}
		short frameCount = dis.readShort();
		frameData = new short[frameCount * 5 + 1];
		frameData[0] = frameCount;
		for (int i = 0; i < frameCount * 5; i++) {
			frameData[i + 1] = dis.readShort();
		}
		short animCount = dis.readShort();
		short totalAnimEntries = dis.readShort();
		// Stored offsets count from the end of the header, so its size 1 + 2*animCount is added:
		// with 3 animations, a stored offset 0 becomes index 7.
		animData = new short[(animCount << 1) + 1 + totalAnimEntries];
		animData[0] = animCount;
		int animDataOffset = 1 + (animCount << 1);
		for (int i = 0; i < animCount; i++) {
			animData[1 + (i << 1)] = (short) (animDataOffset + dis.readShort());
		}
		for (int i = 0; i < animCount; i++) {
			int entryBase = animData[1 + (i << 1)];
			for (int j = 0; j < 8; j++) {
				animData[entryBase + j] = dis.readShort();
			}
			short subCount = dis.readShort();
			animData[1 + (i << 1) + 1] = subCount;
			entryBase += 8;
			for (int j = 0; j < subCount << 2; j++) {
				animData[entryBase + j] = dis.readShort();
			}
		}
		short seqCount = dis.readShort();
		short totalSeqEntries = dis.readShort();
		sequences = new short[(seqCount << 1) + 1 + totalSeqEntries];
		sequences[0] = seqCount;
		int seqDataOffset = 1 + (seqCount << 1);
		for (int i = 0; i < seqCount; i++) {
			sequences[1 + (i << 1)] = (short) (seqDataOffset + dis.readShort());
		}
		for (int i = 0; i < seqCount; i++) {
			int entryBase = sequences[1 + (i << 1)];
			short subCount = dis.readShort();
			sequences[1 + (i << 1) + 1] = subCount;
			for (int j = 0; j < subCount << 1; j++) {
				sequences[entryBase + j] = dis.readShort();
			}
		}
		dis.close();
		in.close();
		// Cached before loadImages runs, which then fills the images array the cache now holds.
		ImageCache.putSprite(resPath, this);
	}

	private void loadImages() {
		for (int i = 0; i < imageNames.length; i++) {
			if (images[i] == null) {
				images[i] = ImageCache.getImage(imageNames[i]);
			}
		}
	}

	public final int getFrameCount() {
		return sequences[((sequence << 1) + 1) + 1];
	}

	public final boolean update(long delta) {
		elapsedTime = (int) (elapsedTime + delta);
		int frameDuration = sequences[1 + (sequence << 1)];
		// A stored duration of 3 gives 300 units of delta.
		frameDuration = sequences[frameDuration + (frameIndex << 1) + 1] * 100;
		// At most one frame advances per call and the overshoot is kept: 350 against 300 advances
		// once and leaves 50.
		if (elapsedTime >= frameDuration) {
			frameIndex++;
			if (frameIndex >= getFrameCount()) {
				if (!looping) {
					frameIndex = getFrameCount() - 1;
					finished = true;
				} else {
					frameIndex = 0;
				}
			}
			elapsedTime -= frameDuration;
			return true;
		}
		return false;
	}

	public final void render(Graphics g, int offsetX, int offsetY) {
		if (!visible) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int seqIndex = sequences[1 + (sequence << 1)];
		int frameIdx = sequences[seqIndex + (frameIndex << 1)];
		int blockCount = animData[((frameIdx << 1) + 1) + 1];
		int blockBase = 8 + animData[1 + (frameIdx << 1)];
		for (int i = 0; i < blockCount; i++) {
			int imgIndex = animData[blockBase];
			int drawX = animData[blockBase + 2] + offsetX;
			int drawY = animData[blockBase + 3] + offsetY;
			int flipFlag = animData[blockBase + 1];
			int fiBase = 1 + (imgIndex * 5);
			short srcX = frameData[fiBase + 1];
			short srcY = frameData[fiBase + 2];
			short srcW = frameData[fiBase + 3];
			short srcH = frameData[fiBase + 4];
			short imgRef = frameData[fiBase];
			// Bit 4 turns the region a quarter turn, so width and height swap in the shifts;
			// otherwise bit 1 shifts x back by the width and bit 2 shifts y back by the height,
			// keeping the flipped piece on the same area under a TOP|LEFT anchor. Flag 1 with
			// width 16 at x 10 draws from x -6.
			if ((flipFlag & 0x4) != 0) {
				if ((flipFlag & 0x1) != 0) {
					if ((flipFlag & 0x2) != 0) {
						drawY -= srcW;
					}
				} else {
					if ((flipFlag & 0x2) != 0) {
						drawY -= srcW;
						drawX -= srcH;
					} else {
						drawX -= srcH;
					}
				}
			} else {
				if ((flipFlag & 0x1) != 0) {
					drawX -= srcW;
				}
				if ((flipFlag & 0x2) != 0) {
					drawY -= srcH;
				}
			}
			// convert the flag bits to a drawRegion transform
			int transform = 0;
			// Flag 0 and any value outside 1 to 7 keep transform 0, which draws the region
			// untransformed.
			switch (flipFlag) {
			case 1:
				transform = Sprite.TRANS_MIRROR;
				break;
			case 2:
				transform = Sprite.TRANS_MIRROR_ROT180;
				break;
			case 3:
				transform = Sprite.TRANS_ROT180;
				break;
			case 4:
				transform = Sprite.TRANS_ROT90;
				break;
			case 5:
				transform = Sprite.TRANS_MIRROR_ROT270;
				break;
			case 6:
				transform = Sprite.TRANS_MIRROR_ROT90;
				break;
			case 7:
				transform = Sprite.TRANS_ROT270;
				break;
			}
			boolean visible = clipY + clipH >= drawY && clipY <= drawY + srcH && clipX + clipW >= drawX
					&& clipX <= drawX + srcW;
			if (visible) {
				g.drawRegion(images[imgRef], srcX, srcY, srcW, srcH, transform, drawX, drawY,
						Graphics.TOP | Graphics.LEFT);
			}
			blockBase += 4;
		}
	}

	public final void setSequence(int seq) {
		// Re-selecting the current sequence changes nothing, so per-tick calls do not restart it;
		// a real change still keeps elapsedTime.
		if (seq == sequence) {
			return;
		}
		if (sequence < 0 || sequence >= sequences[0]) {
			throw new IndexOutOfBoundsException();
		}
		sequence = seq;
		frameIndex = 0;
		finished = false;
	}
}
