/**
 * クラス LevelData
 * 
 * ステージ上の位置データクラス
 * ステージセットに与える様々なデータが格納されている
 * 
 */
public class LevelData {
	
    /**
     * マップオブジェクトの配置データ
     */ 
	public short[][] getObjectLayout(byte stage) {
		// Starts as null and is replaced only inside a matching branch, so a stage of 0, 8 or any
		// negative byte passes every test and the method returns null; callers must check before
		// indexing.
		short[][] layout = null;
        
        // level01
		if (stage == 1){
            // Each row begins with a value that the inline labels tie to an object, such as 2 for
            // cannon, 6 for EXITGATE or 7 for fallwall. Rows that share that leading value also
            // share a length: 1 and 12 rows carry eleven values, 13 rows seven, 7 rows nine and 16
            // rows three. Stage 1 uses only eleven-value rows led by 1.
            layout = new short[][]{
                { 1, 167,  59,  55,   0, 0, 4, 0, 0, 0, 0},
                { 1, 662,  59,  50,   0, 0, 4, 0, 0, 0, 0},
                { 1, 746, 108,  55,   0, 0, 4, 0, 0, 0, 0},
            };
        // level02
        } else if (stage == 2){
            // The array literal is evaluated again on every call, so a caller may change the
            // returned rows without affecting the next call for the same stage. Stage 2 mixes a
            // three-value row led by 16 with the seven-value cannon rows.
            layout = new short[][]{
                {16, 976,  99},
                { 1, 219,  59,  35,   0, 0, 4, 0, 0, 0, 0},
                { 1, 265,  59,  45,   0, 0, 4, 0, 0, 0, 0},
                { 1, 336,  59,  45,   0, 0, 4, 0, 0, 0, 0},
                { 1, 449, 108,  35,   0, 0, 4, 0, 0, 0, 0},
                { 1, 647,  94,  55,   0, 0, 4, 0, 0, 0, 0},
                { 1, 830,  59,  50,   0, 0, 4, 0, 0, 0, 0},
                // cannon
                { 2, 345,  91,  50,   0,  0,  0},
                { 2, 870,  91,  50,   0,  0,  0},
            };
		// level03-1        
        } else if (stage == 3){
            // The (short) cast on -10 leaves its value unchanged, because -10 already lies within
            // the short range. The same holds for the other cast negatives in this method.
            layout = new short[][]{
                // EXITGATE
                {  6, 230, 187, (short)-10,  56},
                { 13, 480, 131, 112,  0, 2, 0},
                {  1, 195,  58,  75,   0, 0, 4, 0, 0, 0, 0},
                {  1, 287, 106,  50,   0, 0, 4, 0, 0, 0, 0},
                {  1, 400,  43,  30,   0, 0, 4, 0, 0, 0, 0},
                {  1, 490,  58,  75,   0, 0, 4, 0, 0, 0, 0},
                {  1, 633,  43,  55,   0, 0, 4, 0, 0, 0, 0},
                {  1, 895,  43,  55,   0, 0, 4, 0, 0, 0, 0},
                {  1, 695, 186,  35,   0, 0, 4, 0, 0, 0, 0},
                {  1, 568, 170,  70,   0, 0, 4, 0, 0, 0, 0},
                {  1, 450, 186,  45,   0, 0, 4, 0, 0, 0, 0},
                {  3, 688,  26,   0,   0, 100,  30, 4,     0,  0},
                {  4, 803,  90,  16,  35,   0,   0, 0, 0, 0},
                { 20, 844, 210,  16,  30,   0,   0, 0, 0, 0},
            };
		// level03-2        
        } else if (stage == 4){
            // Only this stage has four-value rows, the two led by 24 for the stone statues. It
            // also holds one row led by 5 under the bosscannon label, which uses the ten-value
            // form.
            layout = new short[][]{
                { 24,  43, 109,   0},                         // stone statue
                { 24, 284, 221,   0},                         // stone statue
                { 16, 915,  59},
                // EXITGATE
                {  6, 152,  59, (short)-10,  56},
                { 13, 857, 203,  55,   0,0,0},
                { 13, 689,  90,  63,   0, 2, 0},
                { 13, 146,  94,  36,   0, 1, 0},
                { 13, 171,  94,  36,   0, 1, 0},
                { 13, 195,  94,  36,   0, 1, 0},
                { 13, 329,  90,  20,   0, 2, 0},
                // bosscannon
                {  5, 603,  42,  24,  35,  0, 0, 0, 0, 0},
                {  1, 875, 220,  20,   0,  0, 4, 0, 0, 0, 0},
                {  1, 923, 171,  40,   0,  0, 4, 0, 0, 0, 0},
                {  1, 670, 171,  60,   0,  0, 4, 0, 0, 0, 0},
                {  1, 470, 171,  50,   0,  0, 4, 0, 0, 0, 0},
                {  1, 763,  59,  40,   0,  0, 4, 0, 0, 0, 0},
                {  1,  22, 107,  70,   0,  0, 4, 0, 0, 0, 0},
                {  1, 412,  74,  50,   0,  0, 4, 0, 0, 0, 0},
                {  1, 140,  59,  50,   0,  0, 4, 0, 0, 0, 0},
                {  1, 562, 220,  40,   0,  0, 4, 0, 0, 0, 0},
                {  1, 346, 220,  80,   0,  0, 4, 0, 0, 0, 0},
                // fallwall
                {  7, 244, 115, 185,  92,  32,  0,   1,     0},
            };
		// level04-1        
        } else if (stage == 5){
            // GEYSER rows use the same eleven-value form as the 1 rows but carry -1 in their sixth
            // slot. Rows led by 8, 9 and 18 share the ten-value form, each with a nonzero eighth
            // value (125, 106 and 126).
            layout = new short[][]{
                // GEYSER
                { 12, 417,  24,   0,  76, (short)-1,  4, 0, 0, 0, 0},
                { 12, 925,  24,   0,  76, (short)-1,  4, 0, 0, 0, 0},
                { 12, 600, 144,   0,  76, (short)-1,  4, 0, 0, 0, 0},
                { 13, 562,  73,  38,   0,   3, 0},
                { 13, 242, 137,  38,   0,   3, 0},
                { 13, 826, 137,  55,   0,  1, 0},
                { 16,  15,  43},
                // EXITGATE
                {  6, 150, 171, (short)-10,  56},
                {  1, 482,  90,  70,   0, 0, 4, 0, 0, 0, 0},
                {  1, 703,  90, 110,   0, 0, 4, 0, 0, 0, 0},
                {  1, 140,  43,  60,   0, 0, 4, 0, 0, 0, 0},
                {  1, 798,  43,  50,   0, 0, 4, 0, 0, 0, 0},
                {  1, 905,  90,  40,   0, 0, 4, 0, 0, 0, 0},
                {  1, 760, 170,  50,   0, 0, 4, 0, 0, 0, 0},
                {  1, 430, 155,  65,   0, 0, 4, 0, 0, 0, 0},
                {  1, 302, 155,  65,   0, 0, 4, 0, 0, 0, 0},
                {  8, 292,  74,  16,  35,   0, 0, 125, 0, 0},
                {  9, 900, 131,  16, 104,   0, 0, 106, 0, 0},
                { 18, 332, 186,  24,  51,   0, 0, 126, 0, 0},
                // fallwall
                {  7, 204, 227, 276, 203,  48, 0, 0,      0},
            };
		// level04-2        
        } else if (stage == 6){
            // Row order differs between stages: fallwall rows come first here but last in stages 4
            // and 5. A reader of these tables cannot assume rows are grouped by their leading
            // value.
            layout = new short[][]{
                // fallwall
                {  7, 924, 115, 964,  59,  48, 0, 0,      0},
                {  7, 996, 227, 897, 205,  48, 0, 1,     0},
                {16, 633, 107},
                // EXITGATE
                {  6, 894, 171, (short)-10,  56},
                { 13,  97, 218,  95,   0,    0, 0},
                { 13, 731,  89,  38,   0,    1, 0},
                { 13, 778,  89,  38,   0,    1, 0},
                { 13, 826,  89,  38,   0,    1, 0},
                // GEYSER
                { 12, 500, 164,   0,  76, (short)-1,  4, 0, 0, 0, 0},
                { 12, 468,  45,   0,  76, (short)-1,  4, 0, 0, 0, 0},
                {  1, 855, 107,  38,   0,  0, 4, 0, 0, 0, 0},
                {  1, 148,  58,  38,   0,  0, 4, 0, 0, 0, 0},
                {  1, 347,  58,  38,   0,  0, 4, 0, 0, 0, 0},
                {  1, 141, 170,  75,   0,  0, 4, 0, 0, 0, 0},
                {  1, 691, 170, 115,   0,  0, 4, 0, 0, 0, 0},
                {  1, 890, 170,  75,   0,  0, 4, 0, 0, 0, 0},
                {  1, 636, 218,  25,   0,  0, 4, 0, 0, 0, 0},
                {  1, 691,  42,  25,   0,  0, 4, 0, 0, 0, 0},
                {  1, 787,  42,  25,   0,  0, 4, 0, 0, 0, 0},
                { 19, 268, 154,  32,  82,   0, 0, 106, 0, 0},
            };
		// level05-1        
        } else if (stage == 7){
            // Stage 7 is the highest stage handled here, and its rows are spread across every form
            // seen so far. The LAMP DEMON row, led by 11, uses the eleven-value form.
            layout = new short[][]{
                { 13, 587, 153,  39,   0,  1, 0},
                { 13, 371, 153,  39,   0,  1, 0},
                // fallwall
                {  7, 172, 115, 133,  95,  16, 0, 1,      0},
                {  7, 932, 227, 890, 205,  48, 0, 1,      0},
                { 16,  25,  59},
                // EXITGATE
                {  6, 330, 171, (short)-10,  56},
                { 13, 256, 138,  88,   0,  2, 0},
                { 13, 867,  64,  16,   0,  1, 0},
                { 13, 907,  64,  16,   0,  1, 0},
                { 13, 107,  89,  38,   0,  1, 0},
                // GEYSER
                { 12, 663,  25,   0,  76, (short)-1,  4, 0, 0, 0, 0},
                // treetree
                {  4, 348,  75,  24,  35,   0,   0, 0, 0, 0},
                {  1,  68, 108,  25,   0,  0, 4, 0, 0, 0, 0},
                {  1, 562,  75,  18,   0,  0, 4, 0, 0, 0, 0},
                {  1, 756,  75,  20,   0,  0, 4, 0, 0, 0, 0},
                {  1, 897, 107,  35,   0,  0, 4, 0, 0, 0, 0},
                {  1, 935, 107,  35,   0,  0, 4, 0, 0, 0, 0},
                {  1, 986, 171,  25,   0,  0, 4, 0, 0, 0, 0},
                {  1, 800, 171,  60,   0,  0, 4, 0, 0, 0, 0},
                {  1, 691, 171,  25,   0,  0, 4, 0, 0, 0, 0},
                {  1, 323, 171,  30,   0,  0, 4, 0, 0, 0, 0},
                {  1, 325,  43,  75,   0,  0, 4, 0, 0, 0, 0},
                {  1, 211,  59,  40,   0,  0, 4, 0, 0, 0, 0},
                // LAMP DEMON
                { 11, 430, 130,   0,  (short)-1, 0, 4, 6, 0, 0, 0},
            };
        }
        
        // Returns the freshly built table for stages 1 to 7, or null when no branch matched.
        return layout;
	}

    
    
    /**
     * 敵出現位置データ
     */
	public short[][] getSpawnLayout(byte stage) {
		// As in getObjectLayout, this stays null unless the stage is 1 to 7, so the caller
		// receives null for any other byte.
		short[][] layout = null;

        // level01
		if (stage == 1){
            // Every spawn row holds exactly three values: a leading value, then a position. The
            // inline labels tie 1 to a Wanderer, 32 to a flyer and 20 to the lava slime boss. One
            // leading value may repeat within a stage, as the two 1 rows here do at x 430 and 415
            // on the same y of 92.
            layout = new short[][]{
                // wanderer
                {  1, 430,  92},
                {  1, 415,  92},
                { 58, 706,  59},
                { 56, 706, 108},
            };
        // level02
        } else if (stage == 2){
            // Unlike stage 1, this stage lists each leading value only once.
            layout = new short[][]{
                {  1, 149, 108},                                      // spawn Wanderer
                { 59,  69,  69},
                { 57, 189, 100},
                { 58, 231,  59},
                { 32, 810, 108},                                      // flyer
            };
		// level03-1        
        } else if (stage == 3){
            layout = new short[][]{
                { 57, 112,  35},
                { 58, 381, 110},
                { 58, 605, 110},
                { 56, 834,  34},
                { 32, 400, 182},                                      // flyer
                {  2, 365, 164},
            };
		// level03-2        
        } else if (stage == 4){
            // Coordinates here reach -1000 and 1770, outside the 69 to 989 span of x values in the
            // other spawn rows. Both still fit a short, whose range is -32768 to 32767, so they
            // need no cast in this initializer.
            layout = new short[][]{
                { 32,   -1000,171},
                { 56, 860, 171},
                { 20, 1770, 108},                               // lava slimeboss
                { 58, 985, 220},
                { 56, 382,  74},
            };
		// level04-1        
        } else if (stage == 5){
            layout = new short[][]{
                { 58, 869,  43},
                { 56, 989,  58},
                { 58, 565, 210},
                { 56, 229,  43},
                {  3, 836,  70},
            };
		// level04-2        
        } else if (stage == 6){
            // The row led by 3 carries the slimeboss label here, while stage 5 lists the same
            // leading value without a label.
            layout = new short[][]{
                { 57, 132, 200},
                { 56, 420, 170},
                { 58, 578, 184},
                {  3, 339,  73},                               // slimeboss
            };
		// level05-1        
        } else if (stage == 7){
            // Stage 7 repeats 58 three times at different positions, so a stage's rows are not
            // keyed by their leading value.
            layout = new short[][]{
                { 58, 765,  71},
                { 58, 950,  55},
                { 58, 425, 215},
                { 56, 428,  36},
                { 57, 526,  39},
                { 32, 805, 175},                                      // flyer
                { 59, 832,  55},
            };
        }
        
        // Returns the new spawn table or null; nothing is cached between calls.
        return layout;
	}
    
}
