/*
 * Sends key actions, ticks and drawing to one of two scenes, chosen by the current screen id: ids
 * 0 and 512 go to the title scene and 256 goes to the battle scene. The constructor loads HUD
 * images, the font and saved progress once, before any scene runs.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import eng.Painter;
import tilemap.TextRenderer;

public class GameCanvas extends eng.GameCanvas implements EnemyTypes {

    private TitleScene titleScene;

    private BattleScreen gameScene;

    /****************************************************************************/

    public GameCanvas(MIDlet parent) {
	super(parent);
	    HudPainter.loadImages();
        TextRenderer.loadData("/font.fmd");

	titleScene = new TitleScene(this);
	gameScene = new BattleScreen(this);

	GameData.load();
    }

    /****************************************************************************/

    public final void onAction(short key) {
	// Keys on any other screen id are ignored.
	switch (getScreenId()) {
	case 0:
	case 512:
	    titleScene.enterState(key);
	    break;
	case 256:
	    gameScene.onScreenChanged(key);
	    break;
	}
    }

    public final short tick(long time) {
	switch (getScreenId()) {
	case 0:
	case 512:
	    return titleScene.update(time);

	case 256:
	    return gameScene.update(time);
	}
	// Any unlisted screen id makes tick return -1.
	return -1;
    }

    /****************************************************************************/

    public final void render(Graphics g) {
	// While paused or pendingStart is set, no scene is drawn. Instead a black 640x360 screen shows
	// "game paused" ending just above (320,180) and "press any key to continue" starting just
	// below it, both in white.
	if (!paused && !pendingStart) {
	switch (getScreenId()) {
	case 0:
	case 512:
	titleScene.paint(g);
	return;
	case 256:
	gameScene.render(g);
	return;
			}
    	}
	else
	{
	    Painter.fillRect(g, 0, 0, 640, 360, 0x000000);
	    Painter.drawText(g,"游戏暂停",320,180,Graphics.BOTTOM|Graphics.HCENTER,16777215);
	    Painter.drawText(g,"按任意键继续",320,180,Graphics.TOP|Graphics.HCENTER,16777215);
	}
    }
}
