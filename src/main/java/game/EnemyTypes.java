/*
 * Shared constants for the game package; classes implementing the interface use them unqualified.
 * stageCount is fixed when the interface is initialised, from StageData.levelConfigs.
 */
package game;

public interface EnemyTypes {
	int stageCount = StageData.levelConfigs.length;

	String[] resourcePaths = { "/jqb", "/jlc", "/ldz", "/dl", "/tk", "/hd", "/db", "/leishen", "/gjp", "/ny" };

	public static final short[][] heroTable = {
		{ 0, 0, 1, 0, 5, 100, 8, 10, 0, 1 },
		{ 1, 2, 3, 0, 10, 50, 5, 100, -1, 9 },
		{ 2, 4, 5, 0, 5, 150, 8, 10, 2, 1 },
		{ 5, 16, 17, 0, 99, 200, 30, -1, -1, 6 },
		{ 8, 14, 15, 0, 99, 150, 8, 15, 8, 4 },
		{ 6, 8, 9, 0, 5, 200, 8, 3, 0, 1 },
		{ 3, 6, 7, 0, 20, 50, 8, 10, -1, 5 },
		{ 4, 12, 13, 3, 5, 300, 8, 30, 4, 4 },
		{ 7, 10, 11, 3, 5, 500, 8, 10, 6, 1 } };

	/**
	 * Indexed directly by enemy type in the Enemy constructor.
	 */
	public static final String[] binPaths = new String[] {
		"/gf.bin", "/jsc.bin", "/cs.bin", "/tc.bin", "/zl.bin",
		"/zbc.bin", "/qfz.bin", "/sz.bin", "/grz.bin", "/byr.bin",
		"/fl.bin", "/ls.bin", "/nh.bin", "/jl.bin", "/kdrc.bin"
	};
	/**
	 * Rows are found by column 0, not position; Enemy reads column 2 as sprite index, 3 as state
	 * kind, 4 halved as health, 5 times 4 as speed, 6 as damage and 7 times 100 as score.
	 */
	public static final short[][] enemyTable = {
		new short[] { 0, 0, 1, 0, 12, 47, 1, 5, 0 },
		new short[] { 1, 2, 3, 0, 20, 47, 1, 5, 0 },
		new short[] { 2, 4, 5, 0, 67, 47, 1, 5, 0 },
		new short[] { 3, 6, 7, 0, 20, 47, 2, 5, 0 },
		new short[] { 4, 8, 9, 0, 30, 94, 1, 5, 0 },
		new short[] { 5, 10, 11, 3, 20, 47, 500, 5, 0 },
		new short[] { 6, 12, 13, 2, 12, 47, 1, 5, 0 },
		new short[] { 7, 14, 15, 4, 20, 60, 1, 5, 0 },
		new short[] { 10, 20, 21, 1, 20, 47, 1, 5, 0 },
		new short[] { 8, 16, 17, 5, 20, 47, 1, 5, 0 },
		new short[] { 9, 18, 19, 6, 12, 47, 1, 5, 0 },
		new short[] { 11, 22, 23, 7, 150, 47, 500, 5, 0 },
		new short[] { 12, 24, 25, 8, 1000, 47, 500, 5, 0 }
	};
}
