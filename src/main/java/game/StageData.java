/*
 * Holds the static wave tables for each stage and turns them into spawn schedules, each schedule
 * an array of rows {spawn time, enemy type ID, spawn point ID} sorted by time. buildStageWaves
 * walks one row of stageWaves. It copies single enemies and preset groups directly and asks
 * generateGroup to fill randomly drawn groups from the weighted spawnTable rows. buildEndlessWaves
 * draws every row at random, with length and variety growing with the index. getSpawnTimes reports
 * only the start times of a stage's random groups, and all random draws go through
 * ImageLoader.nextRandom.
 */
package game;

import eng.ImageLoader;

public class StageData implements EnemyTypes
{
/*---------------------------------------------------------------------------*/
	public static final String[] levelNames = 
	{
		"白天1", "白天2", "白天3", "白天4", "白天5", "白天6", "白天7", "白天8", "白天9", "白天10",
		"夜晚1", "夜晚2", "夜晚3", "夜晚4", "夜晚5", "夜晚6", "夜晚7", "夜晚8", "夜晚9", "夜晚10",
		"白天-水池-1", "白天-水池-2", "白天-水池-3", "白天-水池-4", "白天-水池-5", 
		"白天-水池-6", "白天-水池-7", "白天-水池-8", "白天-水池-9", "白天-水池-10",
		"夜晚-水池-1", "夜晚-水池-2", "夜晚-水池-3", "夜晚-水池-4", "夜晚-水池-5", 
		"夜晚-水池-6", "夜晚-水池-7", "夜晚-水池-8", "夜晚-水池-9",
		"BOSS战"
	};

	// 關卡配置，每关一行
	public static short[][] levelConfigs = 
	{
		{0,0,1,40,7},{0,0,2,40,7},{0,0,-1,40,7},{0,0,-1,40,7},{0,0,-1,40,7},{0,0,5,40,7},{0,0,-1,40,7},{0,0,-1,40,7},{0,0,-1,40,7},{0,0,-1,40,0},
		{0,0,-1,75,5},{0,0,-1,75,5},{0,0,-1,75,5},{0,0,-1,75,5},{0,0,-1,75,5},{0,0,8,75,5},{0,0,-1,75,5},{0,0,-1,75,5},{0,0,6,75,5},{0,0,3,75,0},
		{0,0,4,500,5},{0,0,-1,500,5},{0,0,-1,500,5},{0,0,-1,500,5},{0,0,-1,500,5},{0,0,7,500,5},{0,0,-1,500,5},{0,0,-1,500,5},{0,0,-1,500,5},{0,0,-1,500,0},
		{0,0,-1,2000,5},{0,0,-1,2000,5},{0,0,-1,2000,5},{0,0,-1,2000,5},{0,0,-1,2000,5},{0,0,-1,2000,5},{0,0,-1,2000,5},{0,0,-1,2000,5},{0,0,-1,2000,5},
		{0,8,-1,5000,5}
	};
	
	// 随机组的敌人配置：0-种类数，1-几率总和，之后每两项为 敌人种类ID、几率
	private static byte[][] spawnTable = 
	{
		{2,5,0,4,1,1},
		{3,5,0,3,1,1,2,1},
		{4,15,0,9,1,3,2,2,3,1},
		{4,5,0,2,1,1,2,1,3,1},
		{5,15,0,9,1,2,2,2,3,1,1,1},
		{3,5,0,3,2,1,4,1},
		{4,15,0,6,1,6,2,2,4,1},
		{5,15,0,5,1,4,2,2,4,2,3,2},
		{3,5,1,3,4,1,5,1},
		{2,5,1,3,2,2},
		{2,5,0,4,10,1},
		{3,5,0,3,10,1,2,1},
		{4,15,0,9,10,3,2,2,8,1},
		{5,5,0,1,10,1,2,1,3,1,10,1},
		{5,5,0,1,6,1,2,1,3,1,1,1},
		{5,5,10,1,6,1,11,1,5,1,1,1},
		{3,10,10,1,7,8,6,1},
		{3,10,10,1,7,8,6,1},
		{3,5,1,3,7,1,6,1}
	};
	
	/**
	 * Two fixed groups, chosen by the third value of a type-2 wave; each entry is read as {time,
	 * unread, enemy type ID, spawn point ID}, and its time is scaled by ten when copied. Group 0
	 * yields 15 rows and group 1 yields 14.
	 */
	private static short[][][] presetGroups = 
	{
		{{18,0,0,1},{30,0,0,3},{42,0,0,2},{54,0,0,0},{54,0,0,1},{66,0,0,3},{66,0,0,2},
			{74,0,0,0},{82,0,0,1},{82,0,0,3},{82,0,0,2},{94,0,0,0},{94,0,0,1},{106,0,0,3},{106,0,0,2}},
		{{18,0,0,1},{30,0,0,3},{42,0,0,0},{54,0,0,1},{54,0,0,3},{66,0,0,0},
			{74,0,0,1},{74,0,0,3},{82,0,0,0},{82,0,0,1},{94,0,0,3},{94,0,0,0},{106,0,0,1},{106,0,0,3}}
	};
	
	/**
	 * One row per stage index, matching the 40 entries of levelNames. An entry's second value is
	 * its type: 0 is {time, 0, enemy ID, spawn point}, 2 is {time, 2, presetGroups index}, and 1
	 * is {start time, 1, spawnTable row, unread, total count, count per group, gap between
	 * groups}; every time and gap here is multiplied by ten on output.
	 */
	private static short[][][] stageWaves = 
	{
		{{10,0,0,2},{15,0,0,2},{30,0,0,2},{30,0,0,2}},//關卡1~10
		{{18,0,0,1},{30,0,0,3},{42,0,0,2},{42,0,0,1},{54,0,0,3},{54,0,0,2},{66,0,0,1},{66,0,0,3},{74,0,0,2},{74,0,0,1},{82,0,0,3},{82,0,0,2},{82,0,0,1}},
		{{0,2,0},{126,1,0,0,30,5,15}},
		{{0,2,0},{126,1,0,0,20,5,15},{201,1,0,0,10,5,15}},
		{{0,2,0},{126,1,0,0,20,5,15},{201,1,1,0,10,5,15},{246,1,1,0,20,5,15}},
		{{0,2,0},{126,1,0,0,20,5,15},{201,1,1,0,10,5,15},{246,1,0,1,10,10,25},{286,1,1,1,10,10,25}},
		{{0,2,0},{126,1,0,0,20,5,15},{201,1,2,0,10,5,15},{246,1,0,1,10,10,25},{286,1,1,1,10,10,25}},
		{{0,2,0},{126,1,0,0,10,5,15},{171,1,2,0,20,5,15},{246,1,1,1,20,10,25},{311,1,1,1,10,10,25}},
		{{0,2,0},{126,1,1,0,10,5,15},{171,1,4,0,20,5,15},{246,1,1,1,20,10,25},{311,1,3,1,10,10,25}},
		{{0,2,0},{126,1,1,0,10,5,15},{171,1,4,0,20,5,15},{246,1,1,1,10,10,25},{286,1,2,1,10,10,25}},
		{{0,2,0},{126,1,2,0,20,5,15},{201,1,5,0,10,5,15},{246,1,4,1,20,10,25},{311,1,5,1,10,10,25}},
		{{0,2,0},{126,1,2,0,10,5,15},{171,1,5,0,20,5,15},{246,1,4,1,20,10,25},{311,1,5,1,10,10,25}},
		{{0,2,0},{126,1,0,0,10,5,15},{171,1,5,0,20,5,15},{246,1,4,1,20,10,25},{311,1,6,1,10,10,25}},
		{{0,2,0},{126,1,4,0,10,5,15},{171,1,5,0,20,5,15},{246,1,4,1,20,10,25},{311,1,6,1,10,10,25}},
		{{0,2,0},{126,1,4,0,10,5,15},{171,1,5,0,20,5,15},{246,1,4,1,20,10,25},{311,1,7,1,10,10,25}},
		{{0,2,0},{126,1,5,0,10,5,15},{171,1,5,0,20,5,15},{246,1,5,1,20,10,25},{311,1,5,1,10,10,25}},
		{{0,2,0},{126,1,3,0,10,5,15},{171,1,3,0,20,5,15},{246,1,3,1,20,10,25},{311,1,3,1,10,10,25}},
		{{0,2,0},{126,1,1,0,20,5,15},{201,1,8,0,10,5,15},{246,1,8,1,20,10,25},{311,1,7,1,10,10,25}},
		{{0,2,0},{126,1,1,0,20,5,15},{201,1,8,0,10,5,15},{246,1,7,1,20,10,25},{311,1,8,1,10,10,25}},
		{{0,2,0},{126,1,1,0,20,5,15},{201,1,8,0,10,5,15},{246,1,9,1,10,5,15},{291,1,8,1,20,10,25}},
		{{0,2,1},{126,1,10,0,20,5,15},{201,1,11,0,10,5,15},{246,1,10,1,10,10,25},{286,1,11,1,20,10,25}},
		{{0,2,1},{126,1,11,0,20,5,15},{201,1,12,0,10,5,15},{246,1,11,1,10,10,25},{286,1,11,1,20,10,25}},
		{{0,2,1},{126,1,11,0,20,5,15},{201,1,12,0,10,5,15},{246,1,11,1,20,10,25},{311,1,11,1,20,10,25}},
		{{0,2,1},{126,1,12,0,10,5,15},{171,1,13,0,20,5,15},{246,1,11,1,20,10,25},{311,1,11,1,20,10,25}},
		{{0,2,1},{126,1,12,0,10,5,15},{171,1,13,0,20,5,15},{246,1,13,1,20,10,25},{311,1,11,1,20,10,25}},
		{{0,2,1},{126,1,12,0,20,5,15},{201,1,13,0,20,5,15},{276,1,13,1,20,10,25},{341,1,11,1,20,10,25}},
		{{0,2,1},{126,1,12,0,20,5,15},{201,1,14,0,10,5,15},{246,1,13,1,20,10,25},{311,1,14,1,10,10,25}},
		{{0,2,1},{126,1,15,0,5,5,15},{156,1,13,0,20,5,15},{231,1,15,0,5,5,15},{261,1,14,1,10,10,25}},
		{{0,2,1},{126,1,15,0,5,5,15},{156,1,13,0,20,5,15},{231,1,15,0,5,5,15},{261,1,14,1,20,10,25}},
		{{0,2,1},{126,1,9,0,5,5,15},{156,1,8,0,20,5,15},{231,1,15,0,5,5,15},{261,1,14,1,20,10,25}},
		{{0,2,1},{126,1,9,0,5,5,15},{156,1,14,0,30,5,15},{261,1,15,0,5,5,15},{291,1,14,2,15,15,30}},
		{{0,2,1},{126,1,15,0,5,5,15},{156,1,13,1,30,10,25},{246,1,15,0,5,5,15},{276,1,14,2,15,15,30}},
		{{0,2,1},{126,1,12,0,30,5,15},{231,1,13,1,30,10,25},{321,1,14,1,30,10,25},{411,1,14,2,15,15,30}},
		{{0,2,1},{126,1,16,0,30,5,15},{231,1,16,1,30,10,25},{321,1,16,1,30,10,25},{411,1,16,2,15,15,30}},
		{{0,2,1},{126,1,14,0,30,5,15},{231,1,15,0,10,5,15},{276,1,16,1,30,10,25},{366,1,14,2,15,15,30}},
		{{0,2,1},{126,1,16,0,30,5,15},{231,1,15,0,10,5,15},{276,1,16,1,30,10,25},{366,1,13,2,30,15,30}},
		{{0,2,1},{126,1,16,0,30,5,15},{231,1,15,0,10,5,15},{276,1,9,0,20,5,15},{351,1,13,2,30,15,30}},
		{{0,2,1},{126,1,15,0,30,5,15},{231,1,15,0,10,5,15},{276,1,18,0,20,5,15},{351,1,13,2,30,15,30}},
		{{0,2,1},{126,1,9,0,30,5,15},{231,1,15,0,10,5,15},{276,1,18,0,20,5,15},{351,1,13,2,30,15,30}},
		{{0,2,0},{126,1,9,0,30,5,15},{231,1,8,0,10,5,15},{276,1,18,0,20,5,15},{351,1,4,2,30,15,30},{380,0,12,2}}
	};

	/**
	 * Example for index 2, {{0,2,0},{126,1,0,0,30,5,15}}: the first pass sizes the result to 15
	 * preset rows plus 30 random rows, 45 in all, and generateGroup then makes 6 groups of 5
	 * starting at 1260, 150 apart. An index outside 0 to 39 throws ArrayIndexOutOfBoundsException.
	 */
	public static short[][] buildStageWaves(int index)
	{
		short[][] waves = stageWaves[index];
		short waveType, typeId, numEmemy;
		int i, pos, sum = 0;
		// The first pass only counts rows so the result can be allocated at its exact size; an
		// entry of any other type adds nothing here and is skipped in the second pass too.
		for(i = 0; i < waves.length; i++)
		{
			if((waveType = waves[i][1]) == 2)//预定义的组
				sum += presetGroups[waves[i][2]].length;
			else if(waveType == 0)//单个怪物
				sum += 1;
			else if(waveType == 1)//组，由随机生成，2-配置表，4-数量，5-每组数量，6-前后间隔
				sum += waves[i][4];
		}
		short[][] result = new short[sum][3];
		waves = stageWaves[index];
		for(i = 0, pos = 0; i < waves.length; i++)
		{
			if((waveType = waves[i][1]) == 2)//预定义的组
			{
				typeId = waves[i][2];
				for(int j = 0; j < presetGroups[typeId].length; j++)
				{
					result[pos][0] = (short)(presetGroups[typeId][j][0]*10);//刷新时间
					result[pos][1] = presetGroups[typeId][j][2];//敌人种类ID
					result[pos][2] = presetGroups[typeId][j][3];//生成点ID
					pos++;
				}
			}
			else if(waveType == 0)//单个怪物
			{
				result[pos][0] = (short)(waves[i][0]*10);
				result[pos][1] = waves[i][2];
				result[pos][2] = waves[i][3];
				pos++;
			}
			else if(waveType == 1)//组，由随机生成，2-配置表，4-数量，5-每组数量，6-前后间隔
			{
				short spawnTime = waves[i][0];
				typeId = waves[i][2];//配置表
				numEmemy = waves[i][4];//数量
				short groupSize = waves[i][5];//每组数量
				short timeLag = waves[i][6];//前后间隔
				// Groups must divide the total evenly, or generateGroup would return fewer rows
				// than were counted and the tail of the result would stay zero; a group size of
				// zero throws ArithmeticException here instead.
				if(numEmemy % groupSize != 0)
					throw new RuntimeException(new StringBuffer().append("groupCount:").append(numEmemy)
							.append("\t\teveryCount:").append(groupSize).toString());
				// Start time and gap are scaled by ten to match the single and preset entries.
				short[][] groups = generateGroup(typeId, numEmemy/groupSize, groupSize, spawnTime*10, timeLag*10);
				for(int j = 0; j < groups.length; j++)
				{
					result[pos][0] = groups[j][0];
					result[pos][1] = groups[j][1];
					result[pos][2] = groups[j][2];
					pos++;
				}
			}
		}
		
		//按刷新时间排序
		short[] temp = new short[3];
		// Bubble sort on spawn time; swapping only on strictly greater keeps rows with equal times
		// in the order they were added.
		for(int i1 = 0; i1 < result.length-1; i1++)
			for(int i2 = 0; i2 < result.length-i1-1; i2++)
				if(result[i2][0] > result[i2+1][0])
				{
					System.arraycopy(result[i2], 0, temp, 0, 3);
					System.arraycopy(result[i2+1], 0, result[i2], 0, 3);
					System.arraycopy(temp, 0, result[i2+1], 0, 3);
				}
		return result;
	}

	/**
	 * Builds 10 + 5*index random rows; for index 12 that is 70 rows with times drawn with bound
	 * 600 (300 times 12/10+1 under integer division) and enemy types drawn from all nine spawnIds
	 * entries. At index 0 only the first entry, type 0, can appear. Times here are not multiplied
	 * by ten.
	 */
	public static short[][] buildEndlessWaves(int index)
	{
		short[][] result = new short[10+index*5][3];
		// pos advances with i, so each row is filled exactly once.
		for(int i = 0, pos = 0; i < result.length; i++)
		{
			result[pos][0] = (short)(ImageLoader.nextRandom(300*(index/10+1)));//刷新时间
			result[pos][1] = spawnIds[ImageLoader.nextRandom(Math.min(index+1, spawnIds.length))];//敌人种类ID
			// Spawn points are drawn with bound 4, matching the four points cycled in
			// generateGroup.
			result[pos][2] = (short)(ImageLoader.nextRandom(4));//生成点ID
			pos++;
		}
		
		//按刷新时间排序
		short[] temp = new short[3];
		// Same stable bubble sort as in buildStageWaves.
		for(int i1 = 0; i1 < result.length-1; i1++)
			for(int i2 = 0; i2 < result.length-i1-1; i2++)
				if(result[i2][0] > result[i2+1][0])
				{
					System.arraycopy(result[i2], 0, temp, 0, 3);
					System.arraycopy(result[i2+1], 0, result[i2], 0, 3);
					System.arraycopy(temp, 0, result[i2+1], 0, 3);
				}
		return result;
	}

	/**
	 * Order matters: buildEndlessWaves draws only from the first index+1 entries, so earlier
	 * entries appear from lower indexes on.
	 */
	private static final byte spawnIds[] = new byte[]//随机波次可选的敌人种类ID
		{0, 1, 3, 4, 5, 2, 8, 7, 11};

	/**
	 * maxIndex picks the spawnTable row, whose layout is {kind count, weight total, then ID and
	 * weight pairs}. Groups are laid out back to back, each everyCount rows long, with starts
	 * timeLag apart.
	 */
	private static short[][] generateGroup(int maxIndex, int groupCount, int everyCount, int spawnTime, int timeLag)
	{
		byte spawnRow[];//敌人配置
		short result[][] = new short[groupCount*everyCount][3];
		byte numSeed = (spawnRow = spawnTable[maxIndex])[0];//敌人类数
		byte sumSeed = spawnRow[1];//每类敌人的规定几率的总和
		int pos = 0;//组排序ID
		int spawnX = 0;//当前组的起始位置
		for(int i = 0; i < groupCount; i++)//对于每组
		{
			for(int j = 0; j < everyCount; j++)//对组中每个成员
			{
				// Each member gets a jitter from nextRandom(20) on top of its group's start time.
				result[pos][0] = (short)(spawnTime + ImageLoader.nextRandom(20));//刷新时间
				short tempSeed = (short)(ImageLoader.nextRandom(sumSeed));//植入随机种子，找到对应的怪物种类
				// Weighted pick: the draw is compared with each weight in turn and reduced by it
				// until it falls below one. With row {2,5,0,4,1,1}, a draw of 4 fails 4<4, drops
				// to 0, then passes 0<1 and yields type 1; a draw of 0 to 3 yields type 0.
				for(int k = 0; k < numSeed; k++)
				{
					if(tempSeed < spawnRow[3+(k<<1)]) 
					{
						tempSeed = spawnRow[2+(k<<1)];//敌人种类ID
						break;
					}
					tempSeed -= spawnRow[3+(k<<1)];
				}
				result[pos][1] = tempSeed;
				// pos runs across all groups, so spawn points cycle 0,1,2,3 through the whole
				// result rather than restarting at each group.
				result[pos][2] = (short)(pos % 4);//生成点ID
				pos++;
			}
			// Shuffles enemy types only inside the current group's rows, spawnX to
			// spawnX+everyCount-1; times stay put, so the shuffle changes which type spawns at
			// which jittered time.
			for(int j = 0; j < everyCount; j++)//随机调换顺序
			{
				int a = spawnX + ImageLoader.nextRandom(everyCount);
				int b = spawnX + ImageLoader.nextRandom(everyCount);
				if(a != b)//调换
				{
					short temp = result[a][1];
					result[a][1] = result[b][1];
					result[b][1] = temp;
				}
			}
			// A separate shuffle of spawn points within the same group, independent of the type
			// shuffle.
			for(int j = 0; j < everyCount; j++)//随机调换生成点
			{
				int a = spawnX + ImageLoader.nextRandom(everyCount);
				int b = spawnX + ImageLoader.nextRandom(everyCount);
				if(a != b)//调换
				{
					short temp = result[a][2];
					result[a][2] = result[b][2];
					result[b][2] = temp;
				}
			}
			// Moves to the next group; for 6 groups starting at 1260 with a gap of 150, starts run
			// 1260, 1410 up to 2010.
			spawnTime += timeLag;
			spawnX += everyCount;
		}
		return result;
	}

	/**
	 * Lists the scaled start times of the random-group entries (type 1) in table order, skipping
	 * single and preset entries; index 2 gives {1260}, and index 0 or 1, which hold none, gives an
	 * empty array.
	 */
	public static short[] getSpawnTimes(int stageIndex)
	{
		short[][] waves = stageWaves[stageIndex];
		int sum = 0;
		// Counting first sizes the array exactly, since a Java array cannot grow.
		for(int i = 0; i < waves.length; i++)
		{
			if(waves[i][1] == 1)
				sum++;
		}
		short[] result = new short[sum];
		for(int i = 0, index = 0; i < waves.length; i++)
		{
			if(waves[i][1] == 1)
				result[index++] = (short)(waves[i][0]*10);
		}
		return result;
	}
}
