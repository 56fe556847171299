/*
 * Runs one battle of a lane-defence game on a grid of 4 rows by 11 columns. It builds each level,
 * steps heroes, bullets and enemies, draws the scene and turns input into screen codes. update(dt)
 * returns -1 to stay, or the int code of the next screen, and onScreenChanged prepares state for a
 * code. The engine's getAction() value (270, 265, 274, 275, 276, 277, 282, 291) selects what both
 * update and render do. onScreenChanged(282) creates the tiles, wave data and images that play
 * reads. Heroes sit in tiles, while enemies and bullets sit in fixed per-lane arrays that the
 * public spawn, hit, move and remove methods change.
 */
package game;

import eng.ImageLoader;
import eng.Painter;
import tilemap.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * heroTable, enemyTable and stageCount are used unqualified and are not declared here, so they
 * come from the EnemyTypes interface.
 */
public class BattleScreen implements EnemyTypes {
	private eng.GameCanvas engine;
	/**
	 * Chooses between generated endless waves and numbered campaign stages, and is read by setup,
	 * rewards, tutorials and drawing alike.
	 */
	public static boolean endless;
	/**
	 * Copied from GameData.heroCount when the intro ends, and used as the modulus when the
	 * selected hero card is cycled by key.
	 */
	private int heroCount;
	private Image grassImage;
	private Image skyImage;
	private Image baseImage;
	private Image resImage;
	private Image coinImage;
	private Image leftArrowImage;
	private Image rightArrowImage;
	private Image fillImage;
	private Image[] sbImages = new Image[2];
	/**
	 * Indexed [row][col]. Each tile holds at most one hero reference, and a two-cell hero is
	 * referenced from two adjacent tiles in the same row.
	 */
	private Chaser[][] tiles = new Chaser[4][11];  //small blocks where units can move
	private Bullet[][] projectiles = new Bullet[4][60]; //projectiles
	private Enemy[][] units = new Enemy[4][40]; //enemies
	/**
	 * Hero cards by bar position. When the intro ends, the first heroCount entries are rebuilt
	 * from the first heroCount rows of heroTable.
	 */
	private HeroCard[] heroes = new HeroCard[10];
	/**
	 * One prototype card per heroTable row, built in loadAssets. They draw the reward hero and are
	 * deactivated on every level reset, so loadAssets must run before any level starts.
	 */
	public static HeroCard[] heroTypes = new HeroCard[heroTable.length];
	public static Enemy[] unitTypes = new Enemy[enemyTable.length];
	private byte selectedHero; //hero card position
	private int selectedRow; //tile row
	private int selectedCol; //tile col
	/**
	 * Camera offset. The battlefield is drawn at (40 - scrollX, 101 + scrollY), and the sky moves
	 * at half that speed for parallax.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	private int scrollSpeed = 0;
	/**
	 * Spent by placing heroes and capped at 9999 by addEnergy.
	 */
	private int energy;
	/**
	 * One row per spawn. [0] is the spawn time, compared as [0] * 100 against progress; [1] is the
	 * unit type; [2] is the lane.
	 */
	private short[][] waveData;
	private Enemy[] initialUnits;
	private byte heroType;
	/**
	 * Reward coins for the level. It is paid in onScreenChanged(276) when there is no hero to
	 * unlock.
	 */
	private int goal;
	private boolean storyShown; //campaign text
	private int frameCounter;
	public static BattleScreen instance;
	private boolean blink;
	private int animFrame;
	private int shakeIndex = 0;
	private boolean shaking = false;
	/**
	 * Seven alternating offsets, so a shake lasts seven rendered frames and leaves the scroll
	 * position unchanged because each offset is undone after drawing.
	 */
	private int[][] shakeOffsets = { { 3, 3 }, { -3, -3 }, { 3, 3 },
			{ -3, -3 }, { 3, 3 }, { -3, -3 }, { 3, 3 } };
	private int progress;
	private int maxProgress;
	private int nextWaveIndex;
	private int unitCount = 0;
	private int timer;
	/**
	 * Set to the current code when the pause menu opens, and returned by menu item 0 to resume.
	 */
	private short previousScreen; //for return back
	private long elapsed = 0;
	private boolean introDone = false;
	private boolean showBanner;
	private int bannerId;
	private int bannerTime;
	/**
	 * Banner lifetime in milliseconds, counted by bannerTime in updateGame.
	 */
	private int bannerDuration = 3 * 1000;
	private boolean menuOpen;
	private int tutorialStep;
	private int tutorialTimer;
	private boolean tutorialActive;
	private long totalTime = 0;
	public static boolean newRecord; //endless mode record
	private static int[] menuItems = { 0, 1, 2, 3, 4, 5 };
	/**
	 * Centres the item list on y 210: 210 - (5 * 20 >> 1) = 160, so the six items sit at y 160,
	 * 180 up to 260.
	 */
	private static int menuY = 210
			- ((BattleScreen.menuItems.length - 1) * 20 >> 1);
	private int menuIndex;
	/**
	 * Counts down from bonusDuration once per rendered frame after a coin drop, so the coin bar
	 * climbs to the new total over five frames.
	 */
	private int bonusFlash = 0;
	private int bonusDuration = 5;
	private int lastBonus = 0;
	private int slideX;
	/**
	 * Story steps: {seconds since start, state, slide text id, frame text id}. The last row, state
	 * 3, has only two entries because that state returns before the text columns are read.
	 */
	private static final int[][] stageTable = { { 0, 1, 0, 29 },
			{ 5, 1, 1, 30 }, { 8, 1, 0, 31 }, { 12, 1, 1, 32 },
			{ 16, 1, 0, 33 }, { 20, 3 } };

	private Image storyImage;
	private int storyFrame;
	private long stageTime = 0;
	private int stageIndex = 0;
	/**
	 * 1 draws framed text, 2 draws a sliding text box, and 3 ends the story.
	 */
	private int stageState; //story state
	private int stageNext;

	/**
	 * instance always refers to the most recently built BattleScreen.
	 */
	public BattleScreen(eng.GameCanvas engine) {

		this.engine = engine;
		instance = this;
	}

	/**
	 * Builds the static prototypes and shared images. It must run before resetLevel, which calls
	 * deactivate on every heroTypes entry.
	 */
	public final void loadAssets() {
		int i;

		for (i = 0; i < heroTypes.length; i++) {
			heroTypes[i] = new HeroCard((byte) heroTable[i][0]);
		}
		for (i = 0; i < unitTypes.length; i++) {
			unitTypes[i] = new Enemy(this, (byte) enemyTable[i][0], 0, 0);
			// Prototypes start on animation step 0, like the enemies placed by createInitialUnits.
			unitTypes[i].step = 0;
		}
		resImage = ImageLoader.loadImage("res.png");
		ImageLoader.loadImage("ui/flag.png");
		ImageLoader.loadImage("noresArrow.png");
		coinImage = ImageLoader.loadImage("coin.png");
		leftArrowImage = ImageLoader.loadImage("ui/l.png");
		rightArrowImage = ImageLoader.loadImage("ui/r.png");
		this.fillImage = ImageLoader.createSolidImage(32, 32, 0, 50);
		for (i = 0; i < this.sbImages.length; i++) {
			this.sbImages[i] = ImageLoader.loadImage(new StringBuffer().append(
					"ui/sb").append(i).append(".png").toString());
		}
		return;
	}

	/**
	 * Builds one idle enemy per distinct unit type in waveData, stacked in a column off to the
	 * right, for the intro scroll to show. The data array has room for 12 distinct types.
	 */
	private Enemy[] createInitialUnits() {
		short[][] data = new short[12][3];
		int spawnCount = 0;
		for (int i = 0; i < waveData.length; i++) {
			// The first type is always taken. Later types are appended only after the inner loop
			// reaches the last stored entry without a match, so each type appears once.
			if (spawnCount == 0) {
				data[0][0] = (byte) waveData[i][1];
				spawnCount++;
			} else {
				for (int j = 0; j < spawnCount; j++) {
					if (data[j][0] == waveData[i][1])
						break;
					else if (j == spawnCount - 1) {
						data[spawnCount][0] = (byte) waveData[i][1];
						spawnCount++;
						break;
					}
				}
			}
		}
		// Spreads the units over 180 pixels. For example, 3 types give a spacing of 180 / 4 = 45,
		// so y is 93, 138 and 183.
		int spacing = (256 - 76) / (spawnCount + 1);
		int baseX = 740;
		int baseY = 33 + 1 * 60;
		Enemy[] units = new Enemy[spawnCount];
		for (int i = 0; i < spawnCount; i++) {
			data[i][1] = (short) (baseX + ImageLoader.nextRandom(50));
			data[i][2] = (short) (baseY + (spacing * i));
			units[i] = new Enemy(this, (byte) data[i][0], 0, 0);
			units[i].setPosition(data[i][1], data[i][2]);
			units[i].step = 0;
		}
		return units;
	}

	/**
	 * Replaces every tile with a new Chaser, which drops any hero held from the last level.
	 * Positions match columnCenter and rowCenter, so tile (row 1, col 2) sits at (125, 93).
	 */
	private void createTiles() {
		for (int col = 0; col < 11; col++) {
			for (int row = 0; row < 4; row++) {
				tiles[row][col] = new Chaser(this, row, col);
				tiles[row][col].setPosition(25 + (col * 50), 33 + (row * 60));
			}
		}
	}

	/**
	 * Restarts from the first offset even if a shake is already running.
	 */
	public final void startShake() {
		this.shakeIndex = 0;
		this.shaking = true;
	}

	public final void render(Graphics g) {
		int tileLen;
		// The shake is applied by moving the camera for this frame only. The same offset is
		// subtracted at the end of render.
		if (this.shaking) {
			this.scrollX += this.shakeOffsets[this.shakeIndex][0];
			this.scrollY += this.shakeOffsets[this.shakeIndex][1];
		}
		Painter.fillRect(g, 0, 0, 640, 360, 0);
		// Under code 270 the story image covers the screen, so the battlefield background is
		// skipped.
		if (this.engine.getAction() != 270) {
			Painter.drawImage(g, this.skyImage, -this.scrollX >> 1,
					this.scrollY, 0);
			Painter.drawImage(g, this.skyImage, -this.scrollX >> 1,
					this.scrollY, 24);
			Painter.drawImage(g, this.grassImage, -this.scrollX,
					this.scrollY + 360, 36);
			Painter.drawImage(g, this.baseImage, -this.scrollX,
					this.scrollY + 360 - (this.grassImage.getHeight() >> 1), 6);
		}
		// Placement view: outlines all 44 cells, fills the selected cell, and outlines the cells
		// around it.
		if (this.engine.getAction() == 275) {
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 11; col++) {
					Painter
							.drawRect(g, -this.scrollX + 40 + col * 50,
									this.scrollY + 101 + row * 60, 50, 60,
									1205795);
				}
			}
			HeroCard hero = this.heroes[this.selectedHero];
			if (hero != null) {
				Painter.fillRect(g, -this.scrollX + 40 + this.selectedCol * 50,
						this.scrollY + 101 + this.selectedRow * 60, 50, 60,
						3430109);
				// A rare card covers the selected cell and the one to its right, so both are
				// filled.
				if (hero.isRare()) {
					Painter.fillRect(g, -this.scrollX + 40
							+ (this.selectedCol + 1) * 50, this.scrollY + 101
							+ this.selectedRow * 60, 50, 60, 3430109);
				}

				// Outlines are drawn only where a neighbour exists, so column 0 has no left
				// outline and row 0 has none above.
				if (this.selectedCol > 0) {
					Painter.drawRect(g, -this.scrollX + 40
							+ (this.selectedCol - 1) * 50, this.scrollY + 101
							+ this.selectedRow * 60, 50, 60, 3430109);
				}
				if (this.selectedRow > 0) {
					Painter.drawRect(g, -this.scrollX + 40 + this.selectedCol
							* 50, this.scrollY + 101 + (this.selectedRow - 1)
							* 60, 50, 60, 3430109);
					if (hero.isRare()) {
						Painter.drawRect(g, -this.scrollX + 40
								+ (this.selectedCol + 1) * 50, this.scrollY
								+ 101 + (this.selectedRow - 1) * 60, 50, 60,
								3430109);
					}

				}
				// The right neighbour lies past the second cell for a rare card: selectedCol + 2
				// instead of + 1.
				if (this.selectedCol < 10) {
					Painter
							.drawRect(
									g,
									-this.scrollX
											+ 40
											+ ((this.selectedCol + (hero
													.isRare() ? 2 : 1)) * 50),
									this.scrollY + 101 + (this.selectedRow * 60),
									50, 60, 3430109);
				}
				if (this.selectedRow < 3) {
					Painter.drawRect(g, -this.scrollX + 40 + this.selectedCol
							* 50, this.scrollY + 101 + (this.selectedRow + 1)
							* 60, 50, 60, 3430109);
					if (hero.isRare()) {
						Painter.drawRect(g, -this.scrollX + 40
								+ (this.selectedCol + 1) * 50, this.scrollY
								+ 101 + (this.selectedRow + 1) * 60, 50, 60,
								3430109);
					}
				}
			}
		}
		// Cycles 0 to 4, one step per rendered frame.
		this.animFrame++;
		if (this.animFrame > 4) {
			this.animFrame = 0;
		}
		// Drawn row by row from top to bottom, so lower lanes overlap upper ones. In each row the
		// order is tile shadows, unit shadows, heroes, bullets, then enemies, and tiles go right
		// to left so left heroes draw on top.
		for (int row = 0; row < 4; row++) {
			for (int col = 10; col >= 0; col--) {
				if (tiles[row][col] != null) {
					tiles[row][col].drawShadow(g, 40 - scrollX, 101 + scrollY);
				}
			}
			for (int col = 0; col < 40; col++) {
				if (units[row][col] != null) {
					units[row][col].drawShadow(g, 40 - scrollX, 101 + scrollY);
				}
			}
			for (int col = 10; col >= 0; col--) {
				if (tiles[row][col] != null) {
					tiles[row][col].drawPlayer(g, 40 - scrollX, 101 + scrollY);
				}
			}
			for (int col = 0; col < 60; col++) {
				if (projectiles[row][col] != null) {
					projectiles[row][col].render(g, 40 - scrollX, 101 + scrollY);
				}
			}
			for (int col = 0; col < 40; col++) {
				if (units[row][col] != null) {
					units[row][col].render(g, 40 - scrollX, 101 + scrollY);
				}
			}
		}
		if (this.engine.getAction() == 282 && this.initialUnits != null) {
			for (int i = 0; i < this.initialUnits.length; i++) {
				this.initialUnits[i].render(g, 40 - scrollX, 101 + scrollY);
			}
		}
		if (this.engine.getAction() != 282 && this.engine.getAction() != 270) {
			Painter.drawImage(g, this.leftArrowImage, 0, 360, 36);
			Painter.drawImage(g, this.rightArrowImage, 640, 360, 40);
			// Shows the total minus the part of the last bonus still animating. With lastBonus 75,
			// the bar shows coins - 75 at flash 5, coins - 60 at flash 4, and the full total at
			// flash 0.
			HudPainter.drawBottomBar(g, 20, 340, 100,
					GameData.coins
							- this.lastBonus
							* this.bonusFlash
							/ this.bonusDuration);
			Painter.drawImage(g, this.coinImage, 20, 350, 36);
			if (this.bonusFlash > 0) {
				this.bonusFlash--;
			}
			HudPainter.drawBottomBar(g, 130, 340, 100, this.energy);
			Painter.drawImage(g, this.resImage, 130, 350, 36);
			for (int i = 0; i < 10; i++) {
				if (heroes[i] != null) {
					HeroCard hero = this.heroes[i];
					int shiftX = i == this.selectedHero ? 10 : 0;
					hero.draw(g, 6 + shiftX, 6 + (i * 21));
				}
			}
		}
		// Effects and popups use the same world offset as the units, so they scroll and shake with
		// them.
		EffectPool.draw(g, 40 - this.scrollX, 101 + this.scrollY);
		Popup.draw(g, 40 - this.scrollX, 101 + this.scrollY);
		if (this.engine.getAction() != 282 && this.engine.getAction() != 270) {
			HudPainter.drawProgressBar(g, 250, 345, 360, this.progress,
					this.maxProgress);
		}
		// banner
		if (this.showBanner
				&& (this.bannerTime > 1600 || this.bannerTime % 400 < 200)) {
			// bannerTime starts at 0 in startBanner. For the first 1600 ms the text blinks 200 ms
			// on and 200 ms off, then it stays until updateGame hides it after bannerDuration.
			TextRenderer.drawText(g, this.bannerId, 320, 40, 17);
		}
		if (this.menuOpen) {
			HudPainter.drawValue(g, 96);
		}
		switch (this.engine.getAction()) {
		case 270:
			Painter.drawImage(g, this.storyImage, 0, 0, 0);
			// slideX moves both text boxes, so a text that is sliding in is drawn off to the right
			// until it reaches 0.
			switch (this.stageState) {
			case 1:
				HudPainter.drawTextAt(g, 170 + this.slideX, 50, 300,
						this.storyFrame++, 0, this.stageNext);
				break;
			case 2:
				HudPainter.drawTextBox(g, 20 + this.slideX, 230, 120, 0,
						this.stageNext);

				break;
		
			}
			break;
		case 276:
			// Story text id 115 + stage / 10 - 1. campaignStage was already increased for the
			// cleared level, so stage 10 shows text 115 and stage 20 shows 116.
			if (this.storyShown) {
				Painter.drawImage(g, this.storyImage, 320, 180, 3);
				HudPainter.drawTextAt(g, 30, 40, 580, this.storyFrame++, 0,
						115 + (GameData.campaignStage / 10)
								- 1);
			} else {
				Painter.tileImage(g, 0, 0, 640, 360, this.fillImage, true);
				HudPainter.drawBoxWithLabel(g, 120, 80, 400, 200, (byte) -1, (byte) -1,
						this.heroType != -1 ? 144 : 143);
				// Matches the reward rule in onScreenChanged(276): the hero is shown only when the
				// level has a hero type and the campaign was never cleared; otherwise the coin
				// goal is shown.
				if (this.heroType != -1 && GameData.campaignClears == 0) {
					HeroCard[] cards = heroTypes;
					byte type = this.heroType;
					boolean found = false;
					for (int i = 0; i < heroTable.length; i++) {
						if (heroTable[i][0] == type) {
							cards[i]
									.drawAnimation(g, 110 + 185, 80 + 40);
							TextRenderer.drawText(g,
									34
											+ Hero.getNameText(this.heroType),
									320, 170, 17);
							HudPainter
									.drawTextBox(
											g,
											160,
											200,
											320,
											0,
											34 + Hero.getInfoText(this.heroType));
							found = true;
							break;
						}
					}
					// A heroType missing from heroTable stops the game with a RuntimeException,
					// not a blank panel.
					if (!found)
						throw new RuntimeException(new StringBuffer().append(
								"Unsupported hero type : ").append(type)
								.toString());
				} else {
					Painter.drawImage(g, this.coinImage, 320, 160, 33);
					HudPainter.drawNumber(g, this.goal, 320, 160, 17, (byte) 2);
				}
			}
			break;
		case 277:
			Painter.fillRect(g, 0, 0, 640, 360, 0);
			if (this.blink) {
				TextRenderer.drawText(g, 142, 320, 340, 3);
			}
			break;
		case 282:
			if (this.introDone) {
				// After the scroll, the 45-pixel bars shrink by 1 pixel every 16 ms, so they are
				// gone after 720 ms, before update starts play at 1000 ms.
				tileLen = 45 - (int) (this.elapsed >> 4);
				if (tileLen <= 0)
					tileLen = 0;
				Painter.fillRect(g, 0, 0, 640, tileLen, 0);
				Painter.fillRect(g, 0, 360 - tileLen, 640, tileLen, 0);
			} else {
				// Before the scroll the screen is black for one second. Then the bars close from
				// 180 pixels by 1 pixel every 32 ms and stop at 45 after about 4.3 s more.
				if (this.elapsed < 1000) {
					Painter.fillRect(g, 0, 0, 640, 360, 0);
				} else {
					tileLen = 180 - (int) (this.elapsed - 1000 >> 5);
					if (tileLen <= 45)
						tileLen = 45;
					Painter.fillRect(g, 0, 0, 640, tileLen, 0);
					Painter.fillRect(g, 0, 360 - tileLen, 640, tileLen, 0);
				}
				TextRenderer.drawText(g, 91, 320, 168, 33);
				if (endless) {
					HudPainter.drawNumber(g, GameData.endlessStage + 1, 320, 180, 3,
							(byte) 3);
				} else {
					// Campaign label as two numbers around a -1 value, each counted from 1: stage
					// 23 gives 3, then -1, then 4.
					int tens = GameData.campaignStage / 10;
					int ones = GameData.campaignStage % 10;
					HudPainter.drawNumber(g, tens + 1, 300, 180, 10,
							(byte) 3);
					HudPainter.drawNumber(g, -1, 320, 180, 3, (byte) 3);
					HudPainter.drawNumber(g, ones + 1, 340, 180, 6, (byte) 3);
				}
			}
			break;
		case 291:
			HudPainter.drawBox(g, 0, 250, 640, 70, (byte) -1, (byte) -1);

			break;
		}
		
		/*
		 * game tutorial
		 */
		if (this.tutorialActive && GameData.musicOn&&!endless) {
			// The tutorial overlay is drawn only in campaign mode with GameData.musicOn set, the
			// same condition updateGame uses to start tutorial steps.
			Painter
					.tileImage(g, 0, 0 + 30 + 180, 640, 120, this.fillImage,
							true);
			HudPainter.drawTextBox(g, 60, 220, 520, 0,
					this.tutorialTimer);
		}
		if (this.engine.getAction() == 265) {
			renderMenu(g);
		}
		// Removes this frame's shake offset and advances. After the seventh offset the shake
		// stops.
		if (this.shaking) {
			this.scrollX -= this.shakeOffsets[this.shakeIndex][0];
			this.scrollY -= this.shakeOffsets[this.shakeIndex][1];
			this.shakeIndex++;
			if (this.shakeIndex > this.shakeOffsets.length - 1) {
				this.shaking = false;
			}
		}
	}

	/**
	 * Steps the screen picked by getAction() and returns the next screen code, or -1 to stay.
	 * Gameplay advances only through updateGame, which runs for codes 274 and 275 when no input
	 * has already chosen a result.
	 */
	public final short update(long dt) {
		// Toggles blink every 250 ms. The elapsed time is dropped rather than carried over, so
		// long frames do not speed up the blinking.
		if ((this.timer = (int) (this.timer + dt)) > 250) {
			this.blink = !this.blink;
			this.timer = 0;
		}
		switch (this.engine.getAction()) {
		case 270:
			this.stageTime += dt;
			// stageTime is never reset between rows, so the thresholds add up: rows fire at 0, 5,
			// 8, 12, 16 and 20 s. A press or tap only skips to the next row.
			if (this.stageTime > stageTable[this.stageIndex][0] * 1000
					|| this.engine.wasPressed(131136)
					|| this.engine.inRect(0, 0, 640, 360)) {
				// State 3 returns 282 before stageIndex++, so the last row is never read past its
				// two entries.
				this.stageState = stageTable[this.stageIndex][1];
				switch (this.stageState) {
				case 1:
					this.stageNext = stageTable[this.stageIndex][3];
					this.storyFrame = 0;
					break;
				case 2:
					this.stageNext = stageTable[this.stageIndex][2];
					this.slideX = 640;
					break;
				case 3:
					GameData.campaignStage = 0;
					if (GameData.campaignClears == 0) {
						GameData.heroCount = 1;
					}
					this.storyImage = null;
					System.gc();
					return 282;
				
				}
				this.stageIndex++;
			} else {
				switch (this.stageState) {
				
				default:
					break;
				case 1:
				case 2: {
					// slideX moves 10 pixels per update toward 0 from either side. Starting at
					// 640, a text box needs 64 updates to arrive.
					if (this.slideX < 0) {
						this.slideX += 10;
						if (this.slideX > 0) {
							this.slideX = 0;
						}
					}
					// A caption slides in from the right.
					if (this.slideX > 0) {
						this.slideX -= 10;
						if (this.slideX < 0) {
							this.slideX = 0;
						}
					}
					break;
				}

				}

			}
			break;
		case 265:
			// Wraps both ways. From index 0, going back gives (0 + 6 - 1) % 6 = 5.
			if (this.engine.wasPressed((0x2000 | 0x8))) {
				this.menuIndex = (menuIndex + menuItems.length - 1)
						% menuItems.length;
			} else {
				if (engine.wasPressed(0x4000 | 0x200)) {
					this.menuIndex = (menuIndex + 1) % menuItems.length;
				} else {
					if (engine.wasPressed(0xa0040)) {
						return getMenuResult();
					}
				}
			}
			// The left button confirms the highlighted item, as the confirm key does.
			int[] w = HudPainter.leftButtonRect(120, 100, 220);
			if (engine.inRect(w[0], w[1], w[2], w[3])) {
				return getMenuResult();
			}
			// Each item's tap area is its text width centred on x 320, and 12 pixels high around
			// its baseline y.
			for (int i = 0; i < menuItems.length; i++) {
				int fw = TextRenderer.textWidth(getMenuIcon(menuItems[i]));
				if (engine.inRect(320 - (fw >> 1), menuY + (i * 20) - 6,
						fw, 12)) {
					this.menuIndex = i;
					return getMenuResult();
				}
			}
			break;
		case 274:
			// Tutorial taps. Stage 0 runs step 1 (text 119) to step 2 (text 120), then closes.
			// confirmHeroSelection then opens step 3, and confirmPlacement opens step 4, which a
			// tap here closes. Stage 1 runs text 124 to text 132, then closes. Stage 2 closes
			// after one tap.
			if (this.tutorialActive) {
				if (engine.wasPressed(0xa0040)
						|| engine.inRect(0, 0, 640, 360)) {
					if (!endless && GameData.musicOn) {
						if (GameData.campaignStage == 0) {
							if (this.tutorialStep == 1) {
								this.tutorialStep = 2;
								this.tutorialTimer = 120;
							} else {
								if (this.tutorialStep == 2) {
									this.tutorialActive = false;
								} else {
									if (this.tutorialStep == 4) {
										this.tutorialActive = false;
									}
								}
							}
						}
						if (GameData.campaignStage == 1) {
							if (this.tutorialStep == 1) {
								this.tutorialStep = 2;
								this.tutorialTimer = 132;
							} else {
								if (this.tutorialStep == 2) {
									this.tutorialActive = false;
								}
							}
						}
						if (GameData.campaignStage == 2 && this.tutorialStep == 1) {
							this.tutorialActive = false;
						}
					}
				}

			} else {

				// Pausing stops the music and remembers 274 so menu item 0 can come back to this
				// screen.
				if (engine.wasPressed(0x100000)
						|| engine.inRect(610, 330, 30, 30)) {
					SoundPlayer.music.stop();
					this.menuIndex = 0;
					previousScreen = engine.getAction();
					return 265;
				} else if (engine.wasPressed(0x2000 | 0x8)) {
					// Wraps the card selection over heroCount cards: from 0, going back lands on
					// heroCount - 1.
					selectedHero = (byte) ((this.selectedHero + this.heroCount - 1) % this.heroCount);
				} else if (engine.wasPressed(0x4000 | 0x200)) {
					this.selectedHero = (byte) ((this.selectedHero + 1) % this.heroCount);
				} else if (engine.wasPressed(0xa0040)) {
					return confirmHeroSelection();
				}
				// Tap areas match the card positions in render (6 + i * 21, with the selected card
				// shifted 10 pixels), so tapping a card both selects and confirms it.
				for (int i = 0; i < GameData.heroCount; i++) {
					int shiftX = this.engine.getAction() == 274
							&& i == this.selectedHero ? 10 : 0;
					if (engine.inRect(6 + shiftX, 6 + (i * 21), 40, 20)) {
						this.selectedHero = (byte) i;
						return confirmHeroSelection();
					}
				}
				return updateGame(dt);
			}
			break;
		case 275:
			// Taps close the tutorial only at the steps listed. At stage 0 every step other than 3
			// keeps it open, and at stages beyond 2 it stays open.
			if (this.tutorialActive) {
				if (engine.wasPressed(0xa0040)
						|| engine.inRect(0, 0, 640, 360)) {
					if (!endless && GameData.musicOn) {
						if (GameData.campaignStage == 0) {
							if (this.tutorialStep != 3) {
								return -1;
							}
						} else if (GameData.campaignStage <= 2) {
							if (this.tutorialStep == 1) {
								this.tutorialStep = 2;
							}
						} else {
							return -1;
						}
						this.tutorialActive = false;
					}
				}

			} else {

				// An overwrite was asked for. One key or the left button replaces the hero in the
				// way, and the other key or the right button cancels. No other input is handled
				// while the question is open.
				if (this.menuOpen) {
					if (engine.wasPressed(0x80000)) {
						return placeHero();
					} else if (engine.wasPressed(0x100000)) {
						this.menuOpen = false;
					}
					int[] w2 = HudPainter.defaultLeftRect();
					if (engine.inRect(w2[0], w2[1], w2[2], w2[3])) {
						return placeHero();
					}
					w2 = HudPainter.defaultRightRect();
					if (engine.inRect(w2[0], w2[1], w2[2], w2[3])) {
						this.menuOpen = false;
					}
					return -1;
				}
				if (engine.wasPressed(0x100000)) {
					return 274;
				}
				if (engine.wasPressed(0x2000 | 0x8)) {
					// Adding 4 before the modulo keeps the row in range 0 to 3 when moving back
					// from row 0.
					this.selectedRow=(selectedRow-1+4)%4;
				} else if (engine.wasPressed(0x4000 | 0x200)) {
					this.selectedRow = (this.selectedRow + 1) % 4;
				} else if (engine.wasPressed(0x8020)) {
					HeroCard selected=this.heroes[this.selectedHero];
					// A rare card needs selectedCol + 1 as its second cell, so its column wraps
					// over 0 to 9 instead of 0 to 10.
					if (selected.isRare()) {
						this.selectedCol = ((this.selectedCol - 1) + 10) % 10;
					} else {
						this.selectedCol = ((this.selectedCol - 1) + 11) % 11;
					}
				} else if (engine.wasPressed(0x10080)) {
					HeroCard hero = this.heroes[this.selectedHero];
					if (hero.isRare()) {
						this.selectedCol = (this.selectedCol + 1) % 10;
					} else {
						this.selectedCol = (this.selectedCol + 1) % 11;
					}
				} else if (engine.wasPressed(0xa0040)) {
					return confirmPlacement();
				}
				if (engine.inRect(610, 330, 30, 30)) {
					return 274;
				}
				// The first tap on a cell moves the selection there, and a second tap on the
				// selected cell confirms placement.
				for (int y = 0; y < 4; y++) {
					for (int x = 0; x < 11; x++) {
						if (engine
								.inRect(40 - scrollX + x * 50, scrollY
										+ 101 + y * 60, 50, 60)) {
							if (y == this.selectedRow && x == this.selectedCol) {
								return confirmPlacement();
							}
							this.selectedRow = y;
							// A rare card cannot start in column 10, so a tap there selects column
							// 9.
							if (this.heroes[this.selectedHero].isRare()
									&& x == 10) {
								this.selectedCol = x - 1;
							} else {

								this.selectedCol = x;
							}
						}
					}
				}
				// getAction() is 275 here, so the test for 274 gives no shift and every card keeps
				// its unshifted tap area.
				for (int i = 0; i < GameData.heroCount; i++) {
					if (this.heroes[i] != null) {
						int shiftX = this.engine.getAction() == 274
								&& i == this.selectedHero ? 10 : 0;
						if (engine.inRect(6 + shiftX, 6 + (i * 21), 40, 20)) {
							this.selectedHero = (byte) i;
							return confirmHeroSelection();
						}
					}
				}
				return updateGame(dt);
			}
			break;
		case 277:
			// Only this input leaves screen 277, and it returns code 30.
			if (engine.wasPressed(0x20000)) {
				return 30;
			}
			break;
		case 276:
			this.frameCounter = (this.frameCounter + 1) % 3;
			if (engine.wasPressed(-1) || engine.inRect(0, 0, 640, 360)) {
				
				if (this.storyShown) {
					this.storyImage = null;
					// After the last campaign stage campaignClears goes up and campaignStage
					// resets, which starts the next loop.
					if (GameData.campaignStage >= stageCount) {
						GameData.campaignClears++;
						GameData.campaignStage = 0;
						stopAudioAndWait();
						return 3;
					}
					return 282;
				}
				
				// campaignStage was already increased by onScreenChanged(276), so the story image
				// shows after clearing stages 9, 19, 29 and 39. A second tap then leaves to 282,
				// or to code 3 after the last stage.
				if (!endless) {
					if (GameData.campaignStage == 10 || GameData.campaignStage == 20
							|| GameData.campaignStage == 30 || GameData.campaignStage == 40) {
						this.storyImage = ImageLoader.loadImage("story.png");
						this.storyFrame = 0;
						this.storyShown = true;
					} else {
						System.gc();
						return 282;
					}
				} else {
					return 282;
				}
			}

			break;
		case 282:
			// The waiting enemies animate during the intro, even though they are drawn only under
			// code 282.
			if (this.initialUnits != null) {
				for (int i = 0; i < this.initialUnits.length; i++) {
					this.initialUnits[i].update(dt);
				}
			}
			this.elapsed += dt;
			if (this.introDone) {
				if (this.elapsed > 1000) {
					// Hero cards are built only now, so nothing in the battle can touch heroes[]
					// before the intro ends.
					this.heroCount = GameData.heroCount;
					for (int i = 0; i < this.heroCount; i++) {
						this.heroes[i] = new HeroCard((byte) heroTable[i][0]);
					}
					return 274;
				}
			} else {
				if (this.elapsed > 1000) {
					// Scroll speed rises by one every 300 ms and stops at 2. It flips sign at
					// x=240, where the waiting units at x 740 to 790 are in view, and the intro
					// ends back at x=0.
					if (this.scrollSpeed < 2 && this.scrollSpeed >= 0) {
						this.scrollSpeed = (int) ((this.elapsed - 1000) / 300);
					}
				}
				// The camera moves right, turns back at 240, and reaching x 0 ends the scroll and
				// resets elapsed for the letterbox phase.
				this.scrollX += this.scrollSpeed;
				if (this.scrollX >= 240) {
					this.scrollX = 240;
					this.scrollSpeed = -this.scrollSpeed;
				}
				if (this.scrollX < 0) {
					this.scrollX = 0;
					this.introDone = true;
					this.elapsed = 0;
				}
			}
			break;
		case 291:
			this.frameCounter = (this.frameCounter + 1) % 3;
			if (engine.wasPressed(-1) || engine.inRect(0, 0, 640, 360)) {
				stopAudioAndWait();
				return 3;
			}

			break;
		}
		return -1;
	}

	/**
	 * Maps the highlighted item to a screen code. Item 0 restarts the music stopped when the menu
	 * opened and resumes the remembered screen.
	 */
	private short getMenuResult() {
		switch (menuItems[menuIndex]) {
		case 0:
			SoundPlayer.music.play(0, -1);
			return previousScreen;
		case 1:
			return 522;
		case 2:
			return 543;
		case 3:
			return 544;
		case 4:
			return 523;
		case 5:
			return 524;
		default:
			break;
		}
		return -1;
	}

	/**
	 * Returns 275 to enter placement only when the card is ready and affordable. A charging card
	 * shows banner 95, too little energy shows banner 94, and both stay on 274. At stage 0,
	 * tutorial step 2 always enters placement and opens step 3.
	 */
	private short confirmHeroSelection() {
		if (!endless && GameData.musicOn && GameData.campaignStage == 0
				&& this.tutorialStep == 2) {
			this.tutorialStep = 3;
			this.tutorialActive = true;
			this.tutorialTimer = 130;
			return 275;
		}
		HeroCard hero = this.heroes[this.selectedHero];
		if (hero.isCharging()) {
			startBanner(95);
		} else if (this.energy >= hero.getCost()) {
			return 275;
		} else {
			startBanner(94);
		}
		return -1;
	}

	/**
	 * Called after the overwrite question. It detaches whatever hero is in the selected cell, and
	 * for a rare card the hero in the next cell too, then places and charges as confirmPlacement
	 * does.
	 */
	private short placeHero() {
		Chaser tile = this.tiles[this.selectedRow][this.selectedCol];
		if (tile.hasTarget()) {
			detachHero(tile.target);
		}
		HeroCard hero = this.heroes[this.selectedHero];
		if (hero.isRare() && this.tiles[this.selectedRow][this.selectedCol + 1].hasTarget()) {
			detachHero(this.tiles[this.selectedRow][this.selectedCol + 1].target);
		}
		byte type = hero.getType();
		placeUnit(this.selectedRow, this.selectedCol, type);
		hero.activate(true);
		this.energy -= hero.getCost();
		this.menuOpen = false;
		return 274;
	}

	/**
	 * With too little energy it places nothing but still returns 274, which leaves placement. An
	 * occupied cell, or for a rare card an occupied next cell, opens the overwrite question
	 * instead of placing.
	 */
	private short confirmPlacement() {
		if (!endless && GameData.musicOn && GameData.campaignStage == 0
				&& this.tutorialStep == 3) {
			this.tutorialStep = 4;
			this.tutorialTimer = 122;
			this.tutorialActive = true;
		}
		HeroCard hero = this.heroes[this.selectedHero];
		if (hero != null) {
			if (this.energy >= hero.getCost()) {
				Chaser tile = this.tiles[this.selectedRow][this.selectedCol];
				if (tile.hasTarget()
						|| hero.isRare()
						&& this.selectedCol < 10
						&& this.tiles[this.selectedRow][this.selectedCol + 1]
								.hasTarget()) {
					this.menuOpen = true;
					return -1;
				}
				byte heroType = hero.getType();
				placeUnit(this.selectedRow, this.selectedCol, heroType);
				hero.activate(true);
				this.energy -= hero.getCost();
			}
			return 274;
		}
		return -1;
	}

	/**
	 * A special hero is moved 25 pixels right so it sits across the boundary of its two cells.
	 * Both tiles point to it, and the second is marked dirty so updateGame steps the hero once per
	 * frame.
	 */
	private void placeUnit(int row, int col, byte heroType) {
		Chaser tile = this.tiles[row][col];
		Hero hero = new Hero(this, tile, heroType, row, col, 25 + (col * 50),
				33 + (row * 60));
		if (hero.isSpecial()) {
			hero.setPosition(25 + (col * 50) + 25, 33 + (row * 60));
		}
		this.tiles[row][col].setTarget(hero);
		if (hero.isSpecial()) {
			this.tiles[row][col + 1].setTarget(hero);
			this.tiles[row][col + 1].dirty = true;
		}
	}

	/**
	 * bannerTime restarts at 0, so a new banner replaces the old one and gets the full blink and
	 * display time.
	 */
	private void startBanner(int bannerId) {
		this.showBanner = true;
		this.bannerId = bannerId;
		this.bannerTime = 0;
	}

	/**
	 * Runs one frame of battle: tutorial start, banner timer, progress, heroes, bullets, enemies,
	 * card charging, wave spawns and effects, in that order. It returns 276 when the level is won,
	 * 277 when an enemy gets through, and -1 otherwise.
	 */
	private short updateGame(long dt) {
		this.totalTime += dt;
		// With TitleScene.cheatMode set, one key wins the level at once and another adds 1000
		// energy.
		if (TitleScene.cheatMode && this.engine.wasPressed( 0x400)) {
			return 276;
		}
		if (TitleScene.cheatMode && engine.wasPressed(0x4)) {
			addEnergy(1000);
		}
		// Each of campaign stages 0 to 2 starts its tutorial once, on the first frame of play,
		// while tutorialStep is still 0.
		if (!endless && GameData.musicOn) {
			if (GameData.campaignStage == 0) {
				if (this.tutorialStep == 0) {
					this.tutorialStep = 1;
					this.tutorialActive = true;
					this.tutorialTimer = 119;
				}
			} else if (GameData.campaignStage == 1) {
				if (this.tutorialStep == 0) {
					this.tutorialStep = 1;
					this.tutorialActive = true;
					this.tutorialTimer = 124;
				}
			} else if (GameData.campaignStage == 2 && this.tutorialStep == 0) {
				this.tutorialStep = 1;
				this.tutorialActive = true;
				this.tutorialTimer = 126;
			}
		}
		// While a tutorial text is open, the battle is frozen: no timers, movement or spawns
		// advance.
		if (this.tutorialActive) {
			return -1;
		}
		if ((this.bannerTime = (int) (this.bannerTime + dt)) > this.bannerDuration) {
			this.showBanner = false;
		}
		// Progress grows 2 per millisecond. With a last wave time of 150, maxProgress is 16000,
		// which is reached after 8 s of play; the level then ends once no unit is left.
		this.progress = (int) (this.progress + (dt << 1));
		if (this.progress >= this.maxProgress) {
			this.progress = this.maxProgress;
			if (this.unitCount <= 0) {
				return 276;
			}
		}
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 11; x++) {
				// Dirty tiles are skipped, so a two-cell hero is updated only through its first
				// tile.
				if (!(this.tiles[y][x] == null || tiles[y][x].dirty || this.tiles[y][x].target == null)) {
					this.tiles[y][x].target.update(dt);
				}
			}
		}
		for (int y = 0; y < 4; y++) {
			for (int i = 0; i < 60; i++) {
				if (this.projectiles[y][i] != null) {
					this.projectiles[y][i].update(dt);
					// Bullets past x 590 leave the field. Otherwise a bullet strikes the nearest
					// hittable enemy ahead of it and is released only when their boxes overlap.
					if (this.projectiles[y][i].posX > 590) {
						this.projectiles[y][i].release();
						this.projectiles[y][i] = null;
					} else {
						Enemy unit = findFrontUnit(y, projectiles[y][i].posX);
						if (unit != null && unit.canBeHit()&&ImageLoader.rectsOverlap(projectiles[y][i]
								.getBounds(), unit
								.getAttackBox()) ) {
							this.projectiles[y][i].hit(unit);
							this.projectiles[y][i].release();
							this.projectiles[y][i] = null;
						}
					}
				}
			}
		}
		for (int y = 0; y < 4; y++) {
			for (int i = 0; i < 40; i++) {
				if (units[y][i] != null) {
					this.units[y][i].update(dt);
					// Checked again because the enemy's update may have removed it from the array.
					if (this.units[y][i] != null
							&& !units[y][i].dead
							&& this.units[y][i].posX < -25) {
						// Any other alive enemy past x -25 loses the battle at once. Type 13
						// instead walks on and is removed after x -40.
						if (units[y][i].type != 13) {
							return 277;
						}
						if (units[y][i].posX < -40) {
							removeUnit(units[y][i]);
						}
					}
				}
			}
		}
		for (int i = 0; i < GameData.heroCount; i++) {
			this.heroes[i].update(dt);
		}
		// Rows must be in ascending time order: the loop stops at the first row not yet due.
		// nextWaveIndex keeps each row from spawning twice.
		for (int i = this.nextWaveIndex; i < this.waveData.length; i++) {
			int spawnTime = this.waveData[i][0] * 100;
			if (this.progress <= spawnTime) {
				break;
			}
			short wave = this.waveData[i][2];
			byte unitType = (byte) this.waveData[i][1];
			Enemy unit=null;
			// Type 12 is built as Enemy2 and enters at x 550. All other types enter at the centre
			// of column 11, x 575, just right of the grid.
			if (unitType == 12) {
				unit = new Enemy2(this, unitType, wave, 10 + 1);
			} else {
				unit = new Enemy(this, unitType, wave, 10 + 1);
			}
			if (unitType == 12) {
				unit.setPosition(500 + 50, 33 + (wave * 60));
			} else {
				unit.setPosition(25 + ((10 + 1) * 50), 33 + (wave * 60));
			}
			addUnitToRow(wave, unit);
			this.nextWaveIndex = i + 1;
		}
		EffectPool.update(dt);
		Popup.update();
		return -1;
	}

	/**
	 * Empties lanes, cards and tile links, and zeroes progress and unit counts. The tiles must
	 * already exist, so createTiles runs first.
	 */
	private void resetLevel() {
		this.unitCount = 0;
		this.progress = 0;
		this.nextWaveIndex = 0;
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 60; x++) {
				this.projectiles[y][x] = null;
			}
			for (int x = 0; x < 40; x++) {
				this.units[y][x] = null;
			}
		}
		for (int x = 0; x < 10; x++) {
			this.heroes[x] = null;
		}
		for (int i = 0; i < heroTypes.length; i++) {
			heroTypes[i].deactivate(false);
		}
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 11; x++) {
				this.tiles[y][x].target = null;
				tiles[y][x].dirty = false;
			}
		}
		// In endless mode after the first stage, the cursor stays where the player left it.
		if (!endless || GameData.endlessStage == 0) {
			this.selectedCol = 0;
			this.selectedRow = 2;
			this.selectedHero = 0;
		}

	}

	/**
	 * Scans columns right to left and returns the first movable tile whose box overlaps the
	 * enemy's hit box. That is the rightmost such tile, the one an enemy coming from the right
	 * meets first.
	 */
	public final Chaser findFrontUnit(Enemy unit, int row) {
		for (int i = 10; i >= 0; i--) {
			if (this.tiles[row][i] != null && this.tiles[row][i].canMove() ) {
				
				//check hit
				int[] stats=this.tiles[row][i].stats;
				
				// The tile's stats array is filled in place as a scratch box: its centre x, its y
				// shifted up 33 to the row top, half its width and its full height.
				stats[0]=tiles[row][i].posX;
				stats[1]=tiles[row][i].posY-33;
				stats[2]=this.tiles[row][i].width>>1;
				stats[3]=this.tiles[row][i].height;
				if (ImageLoader.rectsOverlap(stats, unit.getHitBox())) {
					return this.tiles[row][i];
				}
			}
		}
		return null;
	}

	/**
	 * Returns the hittable enemy in the lane with the smallest posX still greater than minX, that
	 * is the nearest one ahead, or null if there is none.
	 */
	public final Enemy findFrontUnit(int row, int minX) {
		Enemy front = null;
		for (int i = 0; i < 40; i++) {
			if (this.units[row][i] != null && units[row][i].canBeHit()
					&& this.units[row][i].posX > minX) {
				if (front == null||this.units[row][i].posX < front.posX) {
					front = this.units[row][i];
				}
			}
		}
		return front;
	}

	public final void spawnProjectile(Hero hero, int row, Enemy target,
			byte projType, int srcX, int srcY) {
		Bullet proj=null;
		// Bullet.spawn may return null, and then nothing is stored. Otherwise the bullet takes the
		// lane's first empty slot.
		if ((proj = Bullet.spawn(this, hero, projType, srcX, srcY, target.posX)) != null) {
			for (int i = 0; i < 60; i++) {
				if (this.projectiles[row][i] == null) {
					this.projectiles[row][i] = proj;
					return;
				}
			}
		}
	}

	/**
	 * Finds the enemy by identity in the lane its lane field names. unitCount drops only when it
	 * is found, so removing it twice changes nothing.
	 */
	public final void removeUnit(Enemy unit) {
		int row = unit.lane;
		for (int i = 0; i < 40; i++) {
			if (units[row][i] == unit) {
				units[row][i] = null;
				unitCount--;
				return;
			}
		}
	}

	/**
	 * Clears every tile in the lane that points at the hero, which covers both cells of a two-cell
	 * hero, and resets dirty on those tiles only.
	 */
	public final void detachHero(Hero target) {
		int row = target.lane;
		for (int x = 0; x < 11; x++) {
			if (tiles[row][x].target == target) {
				this.tiles[row][x].target = null;
				this.tiles[row][x].dirty = false;
			}
		}
	}

	/**
	 * Applies value to the 3 by 3 block of tiles around (row, col). Cells off the grid are skipped
	 * by applyToTile.
	 */
	public final void applyToNeighbors(int row, int col, short value) {
		applyToTile(row - 1, col - 1, value);
		applyToTile(row - 1, col, value);
		applyToTile(row - 1, col + 1, value);
		applyToTile(row, col - 1, value);
		applyToTile(row, col, value);
		applyToTile(row, col + 1, value);
		applyToTile(row + 1, col - 1, value);
		applyToTile(row + 1, col, value);
		applyToTile(row + 1, col + 1, value);
	}

	private void applyToTile(int row, int col, short value) {
		if (row < 0 || row > 3 || col < 0 || col > 10) {
			return;
		}
		this.tiles[row][col].hit(value);
	}

	/**
	 * Grid coordinates here have no screen offset: cell (row, col) spans x col*50 to col*50+50 and
	 * y row*60 to row*60+60, which is the space posX and posY use.
	 */
	public final void hitUnitsAt(int row, int col, int damage, byte damageType) {
		if (row < 0 || row > 3 || col < 0 || col > 10) {
			return;
		}
		for (int i = 0; i < 40; i++) {
			if (units[row][i] != null) {
				int[] box = this.units[row][i].getAttackBox();
				if (ImageLoader.boxesOverlap(box[0], box[1], box[2], box[3],
						col * 50, row * 60, 50, 60)) {
					this.units[row][i].takeHit(damage, damageType);
				}
			}
		}
	}

	public final void hitUnitsInRange(int row, int minCol, int maxCol,
			int damage, byte damageType) {
		// Columns are clamped to 0 to 10. For example, a range of -1 to 1 becomes 0 to 1, a box
		// 100 pixels wide from x 0.
		if (row < 0 || row > 3 || minCol > maxCol) {
			return;
		}
		if (minCol < 0) {
			minCol = 0;
		}
		if (maxCol > 10) {
			maxCol = 10;
		}
		for (int i = 0; i < 40; i++) {
			if (this.units[row][i] != null) {
				int[] box = this.units[row][i].getAttackBox();
				if (ImageLoader.boxesOverlap(box[0], box[1], box[2], box[3],
						minCol * 50, row * 60, ((maxCol - minCol) + 1) * 50,
						60)) {
					this.units[row][i].takeHit(damage, damageType);
				}
			}
		}
	}

	/**
	 * Plus-shaped hit: the column above and below, and three columns in the hero's own row. srcX
	 * 130 gives column 2, so the row covers columns 1 to 3.
	 */
	public final void hitNeighborColumns(int row, int srcX, short damage,
			byte damageType) {
		int col = srcX / 50;
		hitUnitsAt(row - 1, col, damage, damageType);
		hitUnitsInRange(row, col - 1, col + 1, damage, damageType);
		hitUnitsAt(row + 1, col, damage, damageType);
	}

	/**
	 * Integer division, so x 0 to 49 is column 0.
	 */
	public static int pixelToColumn(int pixelX) {
		return pixelX / 50;
	}

	/**
	 * removeUnit finds the enemy through its current lane, so it must run before lane is changed.
	 * unitCount is decremented, then incremented again by addUnitToRow.
	 */
	public final void moveUnitToRow(Enemy unit, int targetRow) {
		int currentRow = unit.lane;
		if (targetRow != currentRow) {
			removeUnit(unit);
		}
		if (targetRow != currentRow) {
			unit.lane = targetRow;
			addUnitToRow(targetRow, unit);
		}
	}

	/**
	 * Takes the first free slot of the lane's 40 and counts the enemy. If the lane is full, the
	 * enemy is not stored and not counted.
	 */
	private void addUnitToRow(int row, Enemy unit) {
		for (int i = 0; i < 40; i++) {
			if (this.units[row][i] == null) {
				this.units[row][i] = unit;
				this.unitCount++;
				return;
			}
		}
	}

	/**
	 * Prepares state when the screen code changes. Code 282 builds a whole level, while 276 and
	 * 277 settle rewards, records and saves.
	 */
	public final void onScreenChanged(short screen) {
		switch (screen) {
		case 270:
			this.stageTime = 0; // story time
			this.stageIndex = 0;
			SoundPlayer.music.play(0, -1);
			this.storyImage = ImageLoader.loadImage("story.png");
			break;
		case 275:
			HeroCard hero = this.heroes[this.selectedHero];
			// Entering placement with a rare card in column 10 moves it to column 9, so its second
			// cell fits.
			if (!hero.isRare() || this.selectedCol < 10) {

				break;
			} else {
				this.selectedCol = 10 - 1;
			}
			break;
		case 276:
			// A level with a hero type unlocks that hero only before the first campaign clear.
			// Otherwise, and in endless mode where heroType is -1, the coin goal is paid.
			if (this.heroType == -1 || GameData.campaignClears > 0) {
				GameData.coins += this.goal;
			} else {
				GameData.unlockHero(this.heroType);
			}
			// Endless mode saves the placed heroes and energy, so the next endless stage starts
			// with them.
			if (endless) {
				GameData.endlessStage++;
				saveTiles();
			} else {
				GameData.campaignStage++;
			}
			GameData.save();
			break;
		case 277:
			SoundPlayer.music.stop();
			// An endless loss records a new best stage, then resets the run so the next one starts
			// at stage 0 with no saved heroes.
			if (endless) {
				if (GameData.endlessStage > GameData.bestEndlessStage) {
					GameData.bestEndlessStage = GameData.endlessStage;
					newRecord = true;
				}
				GameData.endlessStage = 0;
				GameData.savedHeroes = null;
			}
			GameData.save();
			break;
		case 282:
			this.introDone = false;
			this.elapsed = 0;
			this.scrollX = 0;
			this.scrollSpeed = 0;
			this.showBanner = false;
			// Old backgrounds are dropped before System.gc() and before the new ones load, so two
			// sets are never held at once.
			this.grassImage = null;
			this.skyImage = null;
			if (this.baseImage == null) {
				this.baseImage = ImageLoader.loadImage("base.png");
			}
			System.gc();
			if (endless) {
				newRecord = false;
				SoundPlayer.music.play(0, -1);
				// Only the first endless stage resets the cursor and energy. Later stages take
				// energy from the save through restoreTiles.
				if (GameData.endlessStage == 0) {
					this.selectedRow = 2;
					this.selectedCol = 0;
					this.energy = 1000;
				}
				this.storyShown = false;
				this.grassImage = ImageLoader.loadImage("g0.png");
				this.skyImage = ImageLoader.loadImage("sk0.png");
				this.waveData = StageData.buildEndlessWaves(GameData.endlessStage);
				// The level lasts until 1000 past the last spawn. With a last time of 150,
				// maxProgress is 16000.
				this.maxProgress = (this.waveData[this.waveData.length - 1][0]
						* 100 + 1000);
				this.initialUnits = createInitialUnits();
				createTiles();
				this.heroType = -1;
				this.goal = (100 * (GameData.endlessStage + 1));
				Popup.clearAll();
				EffectPool.clearAll();
				Bullet.resetPool();
			} else {
				this.selectedRow = 2;
				this.selectedCol = 0;
				this.tutorialStep = 0;
				SoundPlayer.music.play(0, -1);
				this.grassImage = ImageLoader.loadImage(new StringBuffer()
						.append("g").append(GameData.campaignStage / 10).append(".png")
						.toString());
				this.skyImage = ImageLoader.loadImage(new StringBuffer().append(
						"sk").append(GameData.campaignStage / 10).append(".png")
						.toString());
				this.waveData = StageData.buildStageWaves(GameData.campaignStage);
				this.initialUnits = createInitialUnits();
				StageData.getSpawnTimes(GameData.campaignStage);
				this.maxProgress = (this.waveData[this.waveData.length - 1][0]
						* 100 + 1000);
				// Campaign energy is column 4 times 100, and the goal is column 3 times (clears +
				// 1): a base of 50 pays 100 on the second time through.
				this.energy = StageData.levelConfigs[GameData.campaignStage][4] * 100;
				this.heroType = (byte) StageData.levelConfigs[GameData.campaignStage][2];
				this.goal = (StageData.levelConfigs[GameData.campaignStage][3] * (GameData.campaignClears + 1));
				this.storyShown = false;
				createTiles();
				Popup.clearAll();
				EffectPool.clearAll();
			}
			// The order matters: tiles are created first so resetLevel can clear them, and
			// restoreTiles then refills the cleared tiles.
			resetLevel();
			if (endless && GameData.endlessStage > 0) {
				restoreTiles();
			}
			break;
		}
	}

	/**
	 * Positive amounts are capped at 9999. There is no lower bound.
	 */
	public final void addEnergy(int amount) {
		this.energy += amount;
		if (this.energy > 9999) {
			this.energy = 9999;
		}
	}

	/**
	 * Centre x of a column, the same formula createTiles and placeUnit use: column 3 gives 175.
	 */
	public static int columnCenter(int column) {
		return 25 + (column * 50);
	}

	public static int rowCenter(int row) {
		return 33 + (row * 60);
	}

	/**
	 * Places the new enemy at the centre of column 10, x 525, in the given lane, and counts it.
	 */
	public final void spawnEnemy(byte type, int row, int x) {
		Enemy unit = new Enemy(this, type, row, 0);
		unit.setPosition(25 + ((10 - 0) * 50), 33 + (row * 60));
		addUnitToRow(row, unit);
	}

	/**
	 * Adds four type 9 enemies around x: one 50 pixels to each side in the same lane, and one in
	 * each lane above and below where that lane exists. Row 0 therefore gets three.
	 */
	public final void spawnSideWaves(int row, int x) {
		Enemy unit = new Enemy(this, (byte) 9, row, 0);
		unit.setPosition(x + 50, 33 + (row * 60));
		unit.setState(0, false);
		addUnitToRow(row, unit);

		unit = new Enemy(this, (byte) 9, row, 0);
		unit.setPosition(x - 50, 33 + (row * 60));
		unit.setState(0, false);
		addUnitToRow(row, unit);

		if (row > 0) {
			unit = new Enemy(this, (byte) 9, row - 1, 0);
			unit.setPosition(x, 33 + ((row - 1) * 60));
			unit.setState(0, false);
			addUnitToRow(row - 1, unit);
		}

		if (row < 3) {
			unit = new Enemy(this, (byte) 9, row + 1, 0);
			unit.setPosition(x, 33 + ((row + 1) * 60));
			unit.setState(0, false);
			addUnitToRow(row + 1, unit);
		}

	}

	/**
	 * Dims the screen with the tiled fill image, then draws the items on the rows set by menuY,
	 * the highlighted one in the styled text.
	 */
	private void renderMenu(Graphics g) {
		Painter.tileImage(g, 0, 0, 640, 360, this.fillImage, true);
		HudPainter.drawBox(g, 120, 100, 400, 220, (byte) 0, (byte) -1);
		for (int i = 0; i < menuItems.length; i++) {
			if (i == this.menuIndex) {
				TextRenderer.drawStyledText(g, getMenuIcon(menuItems[i]), 320, menuY
						+ (i * 20), 3, 3);
			} else {
				TextRenderer.drawText(g, getMenuIcon(menuItems[i]), 320, menuY
						+ (i * 20), 3);
			}
		}
	}

	/**
	 * Text ids 84 to 89 for items 0 to 5, and -1 for any other value.
	 */
	private static int getMenuIcon(int item) {
		switch (item) {
		case 0:
			return 84;
		case 1:
			return 85;
		case 2:
			return 86;
		case 3:
			return 87;
		case 4:
			return 88;
		case 5:
			return 89;
		default:
			return -1;
		}
	}

	/**
	 * Under code 270 nothing is paid. Otherwise a drop happens when ImageLoader.nextRandom(10)
	 * returns 0, and it also starts the coin bar animation.
	 */
	public final void addCoins(int dx, int dy) {

		if (engine.getAction() == 270) {
			return;
		}
		if (ImageLoader.nextRandom(10) == 0) {
			int reward = 0;

			if (endless) {
				// Endless rewards grow every 10 stages: stage 25 gives 100 * (1 + 2) = 300.
				// Campaign rewards step from 5 to 10 to 75 to 300 at stages 10, 20 and 30.
				reward = (100 * (1 + GameData.endlessStage / 10));
			} else {
				if (GameData.campaignStage < 10) {
					reward += 5;
				} else if (GameData.campaignStage < 20) {
					reward += 10;
				} else if (GameData.campaignStage < 30) {
					reward += 75;
				} else {
					reward += 300;
				}
			}
			GameData.coins += reward;
			Popup.spawnIcon(reward, dx, dy);
			this.lastBonus = reward;
			this.bonusFlash = this.bonusDuration;
		}
	}

	/**
	 * Rebuilds heroes from the saved records. Hit points are cut to a byte when saved, so values
	 * above 127 do not survive. A two-cell hero is rebuilt once, from the record of its first tile.
	 */
	private void restoreTiles() {
		this.energy = GameData.savedEnergy;
		if (GameData.savedHeroes != null) {
			for (int i = 0; i < GameData.savedHeroes.length; i++) {
				byte type = GameData.savedHeroes[i][0];
				byte row = GameData.savedHeroes[i][1];
				byte col = GameData.savedHeroes[i][2];
				byte power = GameData.savedHeroes[i][3];
				if (tiles[row][col].hasTarget()) {
					continue;
				}
				placeUnit(row, col, type);
				tiles[row][col].target.hp=power;
				
			}
		}
	}

	/**
	 * Counts the occupied tiles first to size the array, then fills it in row then column order. A
	 * two-cell hero is recorded once per tile, and restoreTiles skips the second record.
	 */
	private void saveTiles() {
		GameData.savedEnergy=this.energy;
		GameData.savedHeroes=null;
		int count=0;
		for(int i=0; i<4;i++){
			for(int j=0;j<11;j++){
				count+=tiles[i][j].target!=null?1:0;
			}
		}
		GameData.savedHeroes=new byte[count][5];
		count=0;
		for(int i=0; i<4;i++){
			for(int j=0;j<11;j++){
				if(tiles[i][j].target!=null){
					Hero hero=tiles[i][j].target;
					GameData.savedHeroes[count][0]=hero.heroType;
					GameData.savedHeroes[count][1]=(byte)i;
					GameData.savedHeroes[count][2]=(byte)j;
					GameData.savedHeroes[count][3]=(byte)hero.hp;
					count++;
				}
				
			}
		}
		
	}
	/**
	 * Stops the music, asks for collection, and pauses the calling thread 200 ms. An interruption
	 * only cuts the pause short.
	 */
	public static void stopAudioAndWait() {
		SoundPlayer.music.stop();
		System.gc();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
		}
	}

}
