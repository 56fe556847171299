/*
 * Draws the game's dialog boxes, bars, arrows, digit strips, choice rows, volume sprite and
 * scrolling ticker from images that loadImages reads once into static arrays. loadImages must run
 * before any draw or bounds method, or the arrays still hold null. Every bounds method writes into
 * the single shared rectBuffer and returns it, so a caller must read one result before asking for
 * the next. The ticker keeps its text, offset and frame count between frames: setCurrentText
 * resets them and each drawScrollingText call advances them.
 */
package game;

import tilemap.TextRenderer;
import eng.AnimatedSprite;
import eng.ImageLoader;
import eng.Painter;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HudPainter implements EnemyTypes {

	/**
	 * Filled by loadImages from box0..box13; drawBoxWithLabel uses all fourteen: index 10 is the
	 * tiled fill, 13 the label plate, and the rest are decorations, corners and edges.
	 */
	private static Image[] boxImages = new Image[14];
	private static Image[] selImages = new Image[2];
	private static Image[] picImages = new Image[8];
	private static Image[] progressImages = new Image[4];
	private static Image[] numImages = new Image[6];
	private static Image[] arrowImages = new Image[4];
	private static Image[] barImages = new Image[3];
	private static Image[] skipImages = new Image[2];
	private static Image tickerBackground;
	
	
	private static AnimatedSprite volumeData;
	// width and height of one digit for each number style
	private static int[][] digitSizes = { { 6, 9 }, { 5, 7 }, { 11, 15 }, { 10, 12 },
			{ 11, 15 }, { 7, 10 } };
	// shared x, y, width, height result of the bounds methods
	private static final int[] rectBuffer = new int[4];

	/**
	 * Ticker text; stays null until setCurrentText is given an index different from currentIndex.
	 */
	private static short[] scrollText = null;
	private static int scrollWidth;
	private static int scrollOffset = 0;
	private static int currentIndex;
	/**
	 * Counts drawScrollingText calls since the last text change; scrolling waits until it passes
	 * 20.
	 */
	private static int frameCount = 0;
	
	/**
	 * Each array's length sets how many indexed files it loads, so enlarging an array needs
	 * matching image files.
	 */
	public static void loadImages() {
		for (int i = 0; i < boxImages.length; i++)
			boxImages[i] = ImageLoader.loadImage("ui/box" + i + ".png");
		
		for (int i = 0; i < selImages.length; i++)
			selImages[i] = ImageLoader.loadImage("ui/sel" + i + ".png");
		
		
		volumeData = new AnimatedSprite("/vol.bin");
		
		for (int i = 0; i < picImages.length; i++)
			picImages[i] = ImageLoader.loadImage("pic" + i + ".png");
		
		for (int i = 0; i < progressImages.length; i++)
			progressImages[i] = ImageLoader.loadImage("/ui/pro" + i + ".png");
		
		for (int i = 0; i < numImages.length; i++)
			numImages[i] = ImageLoader.loadImage("num" + i + ".png");
		
		for (int i = 0; i < arrowImages.length; i++)
			arrowImages[i] = ImageLoader.loadImage("ui/arr" + i + ".png");
		
		// Tiled across the ticker strip by drawScrollingText.
		tickerBackground = ImageLoader.createSolidImage(20, 20, 0, 50);
		
		for (int i = 0; i < skipImages.length; i++)
			skipImages[i] = ImageLoader.loadImage("/ui/sks" + i + ".png");
		
		for (int i = 0; i < barImages.length; i++)
			barImages[i] = ImageLoader.loadImage("ui/bb" + i + ".png");
	}

	public static void drawBox(Graphics graphics, int x, int y, int w, int h,
			byte leftIcon, byte rightIcon) {
		drawBoxWithLabel(graphics, x, y, w, h, leftIcon, rightIcon, -1);
	}

	/**
	 * Saves the caller's clip and clips to the box so overhanging pieces are cut off. The clip is
	 * restored at the end. A label of -1 means no label, and an icon of -1 means no icon; any
	 * other icon value indexes skipImages.
	 */
	public static void drawBoxWithLabel(Graphics graphics, int x, int y, int w,
			int h, byte leftIcon, byte rightIcon, int label) {
		int cx = graphics.getClipX();
		int cy = graphics.getClipY();
		int cw = graphics.getClipWidth();
		int ch = graphics.getClipHeight();
		graphics.clipRect(x, y, w, h);
		Painter.tileImage(graphics, x, y, w, h, boxImages[10], true);
		Painter.drawImage(graphics, boxImages[11], x + 11, y + h - 11, Graphics.BOTTOM
				| Graphics.LEFT);
		Painter.drawImage(graphics, boxImages[12], x + w - 11, y + 16, Graphics.RIGHT
				| Graphics.TOP);
		// Top edge spans only between the 18-pixel-wide top corners, from x+18 to x+w-18.
		Painter.tileImage(graphics, x + 18, y, w - 36, 9, boxImages[1], true);
		// Side edges run from y+16 down to where the lower side pieces at y+h-92 begin. For
		// example, h=120 gives a 12-pixel run ending at y+28. This needs h of at least 108.
		Painter.tileImage(graphics, x, y + 16, 11, h - 108, boxImages[3], true);
		Painter.tileImage(graphics, x + w - 11, y + 16, 11, h - 108, boxImages[4], true);
		Painter.tileImage(graphics, x + 18, y + h - 7, w - 36, 7, boxImages[6], true);
		Painter.drawImage(graphics, boxImages[0], x, y, 0);
		Painter.drawImage(graphics, boxImages[2], x + w - 18, y, 0);
		Painter.drawImage(graphics, boxImages[5], x, y + h - 11, 0);
		Painter.drawImage(graphics, boxImages[8], x, y + h - 92, 0);
		Painter.drawImage(graphics, boxImages[7], x + w - 18, y + h - 11, 0);
		Painter.drawImage(graphics, boxImages[9], x + w - 11, y + h - 92, 0);
		if (label != -1) {
			Painter.drawImage(graphics, boxImages[13], x + 18, y + 9, 0);
			// Text sits 41 pixels into the plate with anchor 17, which is TOP|HCENTER.
			TextRenderer.drawStyledText(graphics, label, x + 18 + 41, y + 9 + 2, 17, 3);
		}
		if (leftIcon != -1)
			Painter.drawImage(graphics, skipImages[leftIcon], x + 11, y + h - 7,
					Graphics.BOTTOM | Graphics.LEFT);
		if (rightIcon != -1)
			Painter.drawImage(graphics, skipImages[rightIcon], x + w - 11, y + h - 7,
					Graphics.BOTTOM | Graphics.RIGHT);
		graphics.setClip(cx, cy, cw, ch);
	}
	
	
	
	/**
	 * The bar is always drawn at row 340 and is 100 pixels wide whatever y and w are. The two caps
	 * go at each end and the middle image is tiled between them.
	 */
	public static void drawBottomBar(Graphics graphics, int x,  int y, int w, int value) {
		int width1 = barImages[0].getWidth();
		int width2 = barImages[2].getWidth();
		int height = barImages[0].getHeight();
		
		Painter.drawImage(graphics, barImages[0], x, 340, 0);
		Painter.drawImage(graphics, barImages[2], x + 100, 340, Graphics.TOP | Graphics.RIGHT);
		Painter.tileImage(graphics, x + width1, 340, 100 - width1 - width2, height, barImages[1], true);
		
		// Anchor 6 is LEFT|VCENTER, which centers the style-5 digits vertically on the bar.
		drawNumber(graphics, value, x + width1 + 3, 340 + (height >> 1), 6, (byte) 5);
	}
	

	/**
	 * Always spans x 250 to 610 at row 345. The fill is tiled from the right end leftward, with a
	 * length proportional to current/max over the middle span. For example, a middle span of 320
	 * with current 1 and max 4 gives mark 80. A max of zero throws ArithmeticException.
	 */
	public static void drawProgressBar(Graphics graphics, int x, int y, int w,
			int current, int max) {
		int width = progressImages[0].getWidth() - 4;
		int height = progressImages[0].getHeight();
		int mark = ((360 - width - width) * current) / max;
		Painter.drawImage(graphics, progressImages[0], 250, 345, 0);
		Painter.drawImage(graphics, progressImages[2], 610, 345, Graphics.TOP
				| Graphics.RIGHT);
		Painter.tileImage(graphics, width + 250, 345, 360 - width - width, height,
				progressImages[1], true);
		Painter.tileImage(graphics, 610 - width - mark, 345, mark, height,
				progressImages[3], true);
	}

	public static void drawArrow(Graphics graphics, byte arrowType, int x,
			int y, int anchor) {
		Painter.drawImage(graphics, arrowImages[arrowType], x, y, anchor);
	}

	/**
	 * Reads the MIDP anchor bits: 0x20 is BOTTOM, 2 VCENTER, 8 RIGHT and 1 HCENTER; with none of
	 * these set, the point is top-left.
	 */
	public static int[] arrowBounds(byte arrowType, int x, int y, int anchor) {
		if ((anchor & 0x20) != 0)
			rectBuffer[1] = y - arrowImages[arrowType].getHeight();
		else if ((anchor & 2) != 0)
			rectBuffer[1] = y - (arrowImages[arrowType].getHeight() >> 1);
		else
			rectBuffer[1] = y;
		if ((anchor & 8) != 0)
			rectBuffer[0] = x - arrowImages[arrowType].getWidth();
		else if ((anchor & 1) != 0)
			rectBuffer[0] = x - (arrowImages[arrowType].getWidth() >> 1);
		else
			rectBuffer[0] = x;
		rectBuffer[2] = arrowImages[arrowType].getWidth();
		rectBuffer[3] = arrowImages[arrowType].getHeight();
		return rectBuffer;
	}

	/**
	 * Finds the digit count with nested comparisons, then draws cells from the rightmost leftward,
	 * taking each digit's cell from the style's strip at charWidth*digit. For example, 305 in
	 * style 0 with anchor 0 draws 5 at x+12, 0 at x+6 and 3 at x.
	 */
	public static void drawNumber(Graphics graphics, int number, int x, int y,
			int anchor, byte style) {
		int charCount = number > 999999999 ? 10 : (number > 99999999 ? 9
				: (number > 9999999 ? 8
						: (number > 999999 ? 7
								: (number > 99999 ? 6
										: (number > 9999 ? 5
												: (number > 999 ? 4
														: (number > 99 ? 3
																: (number > 9 ? 2
																		: 1))))))));
		int charWidth = digitSizes[style][0];
		int charHeight = digitSizes[style][1];
		// -1 draws the single cell at strip offset 10*charWidth instead of digits.
		if (number == -1)
			charCount = 1;
		int width = charCount * charWidth;
		if ((anchor & 0x2) != 0)
			y -= charHeight >> 1;
		else if ((anchor & 0x20) != 0)
			y -= charHeight;
		if ((anchor & 0x1) != 0)
			x -= width >> 1;
		else if ((anchor & 0x8) != 0)
			x -= width;
		// Starts at the x of the rightmost cell.
		int digit = x + width - charWidth;
		if (number == -1)
			Painter.drawRegion(graphics, numImages[style], charWidth * 10, 0,
					charWidth, charHeight, digit, y, 0);
		else {
			for (int i = 0; i < charCount; i++) {
				int character = number % 10;
				Painter.drawRegion(graphics, numImages[style], charWidth * character, 0,
						charWidth, charHeight, digit, y, 0);
				digit -= charWidth;
				number /= 10;
			}
		}
	}

	public static void drawValue(Graphics graphics, int value) {
		// The value is passed on as a text id with left icon 0 and right icon 1.
		drawTextList(graphics, value, (byte) 0, (byte) 1);
	}

	/**
	 * Draws the fixed 440x120 box at (100,120) with left icon 0; icon1 is not used. The text is
	 * centered at x 320, the box's middle. Text wider than 420 is wrapped into rows 20 pixels
	 * apart. wrapRows returns the row count at index 0, then a start and end glyph index for each
	 * row.
	 */
	public static void drawTextList(Graphics graphics, int textId, byte icon1,
			byte icon2) {
		drawBox(graphics, 100, 120, 440, 120, (byte) 0, icon2);
		int width;
		if ((width = TextRenderer.textWidth(textId)) > 420) {
			short[] text = TextRenderer.getText(textId);
			short[] result = TextRenderer.wrapRows(text, 420);
			for (int l = 0; l < result[0]; l++)
				TextRenderer.drawGlyphs(graphics, text,
						320, 150 + l * 20,
						result[(l << 1) + 1], result[(l << 1) + 2], 17);
		} else
			TextRenderer
					.drawText(graphics, textId, 320,
							150, 17);
	}

	/**
	 * Button areas of the fixed box drawn by drawTextList. leftButtonRect's third argument acts as
	 * the box height here, giving y 120+120-7-30=203.
	 */
	public static int[] defaultLeftRect() {
		return leftButtonRect(100, 120, 120);
	}

	public static int[] defaultRightRect() {
		return rightButtonRect(100, 120, 440, 120);
	}

	/**
	 * Gives the 30x30 square whose left and bottom match the left icon drawn at x+11, y+h-7.
	 */
	public static int[] leftButtonRect(int x, int y, int w) {
		rectBuffer[0] = x + 11;
		rectBuffer[1] = (y + w - 7) - 30;
		rectBuffer[2] = 30;
		rectBuffer[3] = 30;
		return rectBuffer;
	}

	public static int[] rightButtonRect(int x, int y, int w, int h) {
		// Mirrors leftButtonRect for the right icon. For the default box this is x
		// 100+440-11-30=499.
		rectBuffer[0] = (x + w - 11) - 30;
		rectBuffer[1] = (y + h - 7) - 30;
		rectBuffer[2] = 30;
		rectBuffer[3] = 30;
		return rectBuffer;
	}

	public static void drawTextBox(Graphics graphics, int x, int y, int w,
			int h, int textId) {
		short[] text = TextRenderer.getText(textId);
		// Passes the text length as the glyph limit, so the whole text is used.
		drawWrappedLines(graphics, x, y, w, text.length, 0, text);
	}

	public static void drawTextAt(Graphics graphics, int x, int y,
			int w, int h, int anchor, int textId) {
		drawWrappedLines(graphics, x, y, w, h, 0, TextRenderer.getText(textId));
	}

	/**
	 * Here h is a glyph-count limit, not a pixel height. The method returns the drawn height at 20
	 * pixels per row. When wrapping is needed, the first row that reaches past h is clamped to end
	 * at h and drawing stops. The returned height still counts every wrapped row.
	 */
	private static int drawWrappedLines(Graphics graphics, int x, int y, int w,
			int h, int style, short[] text) {
		boolean truncated = false;
		if (text.length < h)
			h = text.length;
		int lineWidth = TextRenderer.rowWidth(0, h);
		if (lineWidth > w) {
			short[] wrapped = TextRenderer.wrapRows(text, w);
			for (int l = 0; l < wrapped[0]; l++) {
				if (wrapped[(l << 1) + 2] > h) {
					wrapped[(l << 1) + 2] = (short) h;
					truncated = true;
				}
				TextRenderer.drawGlyphs(graphics, text, x, y + l * 20,
						wrapped[(l << 1) + 1], wrapped[(l << 1) + 2], style);
				if (truncated)
					break;
			}
			return 20 * wrapped[0];
		}
		TextRenderer.drawGlyphs(graphics, text, x, y, 0, h, style);
		return 20;
	}
	public static void setCurrentText(int nameIndex, byte style) {
		// Repeated calls with the same index leave the scroll position alone, so this can be
		// called every frame.
		if (nameIndex == currentIndex)
			return;
		currentIndex = nameIndex;
		scrollText = TextRenderer.getText(nameIndex);
		scrollWidth = TextRenderer.glyphsWidth(scrollText);
		scrollOffset = 0;
		frameCount = 0;
	}
	
	/**
	 * Draws the 640x20 strip at row 340 with the text at the current offset. After 20 frames, text
	 * wider than 640 moves left 3 pixels per call. Once the text is fully off the left edge, the
	 * offset wraps to 0. frameCount is not reset, so scrolling resumes at once without the initial
	 * pause.
	 */
	public static void drawScrollingText(Graphics graphics) {
		frameCount++;
		Painter.tileImage(graphics, 0, 340, 640, 20, tickerBackground, true);
		TextRenderer.drawGlyphLine(graphics, scrollText, scrollOffset, 350, 6);
		if(frameCount > 20 && scrollWidth > 640)
			scrollOffset -= 3;
		if (scrollOffset < -scrollWidth)
			scrollOffset = 0;
	}

	
	
	public static void drawVolume(Graphics graphics, int x, int y, int vol) {
		// vol selects the sprite sequence. The sprite is always drawn at (320,215).
		volumeData.setSequence(vol);
		volumeData.render(graphics, 320, 215);
	}
	

	public static void drawChoice(Graphics graphics, int x, int y, int w,
			int textId, boolean selected) {
		// Anchor 3 is HCENTER|VCENTER, so y is the row's center. A selected row uses sel1 and text
		// style 3.
		Painter.drawImage(graphics, selImages[selected ? 1 : 0], 320, y, 3);
		TextRenderer.drawStyledText(graphics, textId, 320, y + 1, 3, selected ? 3 : 2);
	}

	public static int[] okButtonRect(int x, int y) {
		// Matches the image placement of drawChoice at the same y, since both center on (320,y).
		rectBuffer[0] = 320 - (selImages[0].getWidth() >> 1);
		rectBuffer[1] = y - (selImages[0].getHeight() >> 1);
		rectBuffer[2] = selImages[0].getWidth();
		rectBuffer[3] = selImages[0].getHeight();
		return rectBuffer;
	}

	
	
	public static void drawChoiceWithText(Graphics graphics, int x, int y,
			int textId, int value, boolean selected) {
		// Unlike drawChoice, y here is the image's top. The label starts at x 270 and the number
		// at x 350.
		Painter.drawImage(graphics, selImages[selected ? 1 : 0], 320, y,
				Graphics.TOP | Graphics.HCENTER);
		TextRenderer.drawStyledText(graphics, textId, 320 - 50, y + 2, 0,
				selected ? 3 : 2);
		drawNumber(graphics, value, (320 + 30) + 0, (y + 5), 0, (byte) 0);
	}

	public static int[] cancelButtonRect(int x, int y) {
		// Computed the same way as okButtonRect.
		rectBuffer[0] = 320 - (selImages[0].getWidth() >> 1);
		rectBuffer[1] = y - (selImages[0].getHeight() >> 1);
		rectBuffer[2] = selImages[0].getWidth();
		rectBuffer[3] = selImages[0].getHeight();
		return rectBuffer;
	}

}
