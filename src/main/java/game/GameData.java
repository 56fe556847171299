/*
 * Holds progress and settings as static fields and saves them in a single RMS record. save writes
 * seven ints, the two sound flags, one boolean per unlocked slot, then a hero count with five
 * bytes per hero. load must read back in exactly that order. save adds the record when the store
 * is empty and otherwise overwrites record 1, which is the record load reads. The unlocked flags
 * back the perk queries at the end.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class GameData implements EnemyTypes {
    public static int coins = 0;
    public static int campaignStage = 0;
    /**
     * Starts at 1; unlockHero raises it, up to the number of heroTable rows.
     */
    public static int heroCount = 1;

    public static int campaignClears = 0;

    /**
     * The array length follows TitleScene.shopItems, so changing that list shifts the saved
     * format.
     */
    public static boolean unlocked[] = new boolean[TitleScene.shopItems.length];

    public static int endlessStage = 0;

    public static int bestEndlessStage = 0;
    public static byte savedHeroes[][];
    public static int savedEnergy;
    /****************************************************************************/
    private static boolean soundOn = false;

    public static boolean musicOn = true;
    /****************************************************************************/

    public static void save() {
	// The whole record is built in memory first; if serialization throws, data stays null and
	// nothing is written to the store.
	ByteArrayOutputStream boas = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(boas);

	byte data[] = null;

	try {
	    dos.writeInt(coins);
	    dos.writeInt(campaignStage);
	    dos.writeInt(heroCount);
	    dos.writeInt(campaignClears);
	    dos.writeInt(endlessStage);
	    dos.writeInt(bestEndlessStage);
	    dos.writeInt(savedEnergy);
	    dos.writeBoolean(soundOn);
	    dos.writeBoolean(musicOn);
	    for (int i = 0; i < unlocked.length; i++) {
		dos.writeBoolean(unlocked[i]);
	    }

	    // Each row writes only indexes 0 to 4, so a row shorter than five throws, leaving data
	    // null and the save skipped.
	    if (savedHeroes != null) {
		dos.writeInt(savedHeroes.length);
		for (int i = 0; i < savedHeroes.length; i++) {
		    dos.writeByte(savedHeroes[i][0]);
		    dos.writeByte(savedHeroes[i][1]);
		    dos.writeByte(savedHeroes[i][2]);
		    dos.writeByte(savedHeroes[i][3]);
		    dos.writeByte(savedHeroes[i][4]);
		}
	    } else {
		// A null savedHeroes is written as count 0, and load then leaves savedHeroes unchanged.
		dos.writeInt(0);
	    }

	    data = boas.toByteArray();
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		dos.close();
	    } catch (Exception e) {
	    }
	    try {
		boas.close();
	    } catch (Exception e) {
	    }
	}
	if (data != null) {
	    RecordStore rs = null;
	    try {
		// The true flag creates the store if it does not exist yet.
		rs = RecordStore.openRecordStore("/df_opyer", true); // open the RMS storage
		if (rs != null) {
		    // In a new store the first added record gets id 1, which is why later saves and
		    // readRecord use id 1.
		    if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		    } else {
			rs.setRecord(1, data, 0, data.length);
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		if (rs != null) {
		    try {
			rs.closeRecordStore();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }
	}
    }

    /****************************************************************************/

    public static void load() {
	// With no store or no record, readRecord returns null and every field keeps its current value.
	byte[] data = readRecord();

	if (data == null) {
	    return;
	}
	ByteArrayInputStream bais = new ByteArrayInputStream(data);
	DataInputStream dis = new DataInputStream(bais);

	// Fields are assigned as they are read, so a record shorter than expected throws partway and
	// leaves the earlier fields loaded and the later ones untouched.
	try {
	    coins = dis.readInt();
	    campaignStage = dis.readInt();
	    heroCount = dis.readInt();

	    campaignClears = dis.readInt();

	    endlessStage = dis.readInt();

	    bestEndlessStage = dis.readInt();
	    savedEnergy = dis.readInt();
	    soundOn = dis.readBoolean();
	    musicOn = dis.readBoolean();
	    for (int i = 0; i < unlocked.length; i++) {
		unlocked[i] = dis.readBoolean();
	    }

	    int size;

	    // The stored count sets the number of rows, and each row reads exactly five bytes,
	    // mirroring save.
	    if ((size = dis.readInt()) > 0) {
		savedHeroes = new byte[size][5];
		for (int i = 0; i < savedHeroes.length; i++) {
		    savedHeroes[i][0] = dis.readByte();
		    savedHeroes[i][1] = dis.readByte();
		    savedHeroes[i][2] = dis.readByte();
		    savedHeroes[i][3] = dis.readByte();
		    savedHeroes[i][4] = dis.readByte();
		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		dis.close();
	    } catch (Exception e) {
	    }
	    try {
		bais.close();
	    } catch (Exception e) {
	    }
	}
    }

    /****************************************************************************/

    private static byte[] readRecord() {
	RecordStore rs = null;
	byte[] data = null;
	try {
	    // The false flag means a missing store is not created; the exception it raises is caught
	    // below and null is returned.
	    rs = RecordStore.openRecordStore("/df_opyer", false); // open the RMS storage
	    if (rs != null) {
		data = rs.getRecord(1);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (rs != null) {
		try {
		    rs.closeRecordStore();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	return data;
    }

    /****************************************************************************/

    public static void unlockHero(byte type) {
	// Only the existence of a matching row matters; which row matches does not change the
	// increment.
	for (int i = 0; i < heroTable.length; i++) {
	    if (heroTable[i][0] != type) {
		continue;
	    }
	    // Unlocking raises heroCount by one, capped at the number of heroTable rows, and only when
	    // the type exists.
	    if (heroCount < heroTable.length) {
		heroCount++;
	    }
	    break;
	}
    }

    public static void setUnlocked(int index) {
	// The index is not checked; a value outside unlocked's length throws
	// ArrayIndexOutOfBoundsException.
	unlocked[index] = true;
    }

    public static boolean isDoubleDamage() {
	// Slots 0 to 5 back the six perk queries here, read straight from the array that load fills.
	return unlocked[0];
    }

    public static boolean isExtraLife() {
	return unlocked[1];
    }

    public static boolean isWideShot() {
	return unlocked[2];
    }

    public static boolean isShield() {
	return unlocked[3];
    }

    public static boolean isMagnet() {
	return unlocked[4];
    }

    public static boolean isRapidFire() {
	return unlocked[5];
    }
}
