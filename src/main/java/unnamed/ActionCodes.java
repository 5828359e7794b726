package unnamed;

// The hero's animation actions for each of its states (row = BattleScene actionId).
public interface ActionCodes {
	public static final int[][] actions = {
		{ 0, 1 },                           // 0 wait, turn
		{ 2 },                              // 1 walk
		{ 3, 4 },                           // 2 run, run stop
		{ 5, 5, 5, 17 },                    // 3 attack (air attack at [3])
		{ 39 },                             // 4 die
		{ 6 },                              // 5 hurt
		{ 7, 8, 9, 10, 11, 12, 13, 8, 10, 6 }, // 6 jump
		{},
		{},
		{ 14, 15, 16, 14, 6 },              // 9 squat
		{ 31, 32 },                         // 10 land, hard land
		{ 9 },                              // 11 fly
		{ 33 },                             // 12 dodge
		{ 34 },                             // 13 special attack
		{ 35 },                             // 14 change suit
		{ 36 },                             // 15 win
	};
}
