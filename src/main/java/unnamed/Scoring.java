/*
 * Turns a coded hand, given as a RunEntry's type, value and length, into an integer score whose
 * scale depends on StrategyHolder.level. baseScore reads valueTable by level/10, type and value.
 * For types 9 to 13 it instead passes the row-0 value and the length to a helper that switches on
 * the full level, then adds scoreOffset. adjustedScore starts from baseScore and adds fixed
 * bonuses for types 7 and 8 plus level-specific penalties or bonuses tied to seat position. Levels
 * outside 0-2, 10-12, 20-22, 30-32 and 40-42 make every helper return 0.
 */
package unnamed;

public final class Scoring {

    /**
     * Levels 30-32 multiply by length+1 and 40-42 by length-2, so base 5 with length 5 gives 30 or
     * 15; every other level scores 0, leaving baseScore with only the offset.
     */
    private static int pairScore(int base, int extra) {
        int score = 0;
        switch (StrategyHolder.level) {
        case 30 :  
        case 31 :  
        case 32 : 
            score = base * (extra + 1); 
            break;
        case 10 : 
        case 11 : 
        case 12 : 
            score = 0; 
            break;
        case 20 : 
        case 21 :  
        case 22 : 
            score = 0;
            break;
        case 40 : 
        case 41 :  
        case 42 : 
            score = base * (extra - 2); 
            break;
        case 0 :  
        case 1 : 
        case 2 : 
            score = 0; 
            break;
        }
        return score;
    }
    
    /**
     * Levels 10-12, 30-32 and 40-42 halve base times length with integer division, so base 5 with
     * length 3 gives 7; levels 0-2 and 20-22 keep the full 15.
     */
    private static int productScore(int base, int extra) {
        int score = 0;
        switch (StrategyHolder.level) {
        case 30 : 
        case 31 : 
        case 32 : 
            score = (base * extra) / 2;
            break;
        case 10 : 
        case 11 : 
        case 12 : 
            score = (base * extra) / 2;
            break;
        case 20 : 
        case 21 : 
        case 22 : 
            score = base * extra;
            break;
        case 40 : 
        case 41 : 
        case 42 : 
            score = (base * extra) / 2;
            break;
        case 0 : 
        case 1 : 
        case 2 : 
            score = base * extra;
            break;
        }
        return score;
    }
    
    /**
     * Integer division truncates each fraction: base 3 with length 3 gives 3 at level 30 (9/3), 7
     * at level 10 (45/6) and 15 at level 0 (45/3).
     */
    private static int scaledScore(int base, int extra) {
        int score = 0;
        switch (StrategyHolder.level) {
        case 30 : 
        case 31 : 
        case 32 : 
            score = (base * extra) / 3;
            break;
        case 10 : 
        case 11 : 
        case 12 : 
            score = (base * extra * 5) / 6;
            break;
        case 20 : 
        case 21 : 
        case 22 : 
            score = base * extra;
            break;
        case 40 : 
        case 41 : 
        case 42 : 
            score = (base * extra) / 2;
            break;
        case 0 : 
        case 1 : 
        case 2 : 
            score = (base * extra * 5) / 3;
            break;
        }
        return score;
    }
    
    /**
     * At levels 10-12 and 40-42 the result can go negative: base 5 with length 3 gives 15/5-5 =
     * -2, while levels 0-2 and 30-32 give 5*3*12/5 = 36.
     */
    private static int reducedScore(int base, int extra) {
        int score = 0;
        switch (StrategyHolder.level) {
        case 30 : 
        case 31 : 
        case 32 : 
            score = (base * extra * 12) / 5;
            break;
        case 10 : 
        case 11 : 
        case 12 : 
            score = (base * extra) / 5 - base;
            break;
        case 20 : 
        case 21 : 
        case 22 : 
            score = base * extra;
            break;
        case 40 : 
        case 41 : 
        case 42 : 
            score = (base * extra) / 5 - base;
            break;
        case 0 : 
        case 1 : 
        case 2 : 
            score = (base * extra * 12) / 5;
            break;
        }
         
        return score;
    }
    
    /**
     * With base 4 and length 8, a quarter of the product is 8; that becomes 4 at levels 10-12, 12
     * at 30-32, stays 8 at 40-42, and is 32 at 20-22 and 104 at 0-2.
     */
    private static int boostedScore(int base, int extra) {
        int score = 0;
        switch (StrategyHolder.level) {
        case 30 : 
        case 31 : 
        case 32 : 
            score = (base * extra) / 4 + base;
            break;
        case 10 : 
        case 11 : 
        case 12 : 
            score = (base * extra) / 4 - base;
            break;
        case 20 : 
        case 21 : 
        case 22 : 
            score = base * extra;
            break;
        case 40 : 
        case 41 : 
        case 42 : 
            score = (base * extra) / 4;
            break;
        case 0 : 
        case 1 : 
        case 2 : 
            score = (base * extra * 13) / 4;
            break;
        }
        return score;
    }
    
    // Indexed by [level / 10][entry type][entry value]
    public static final int[][][] valueTable =
        {
            {
                {1,2,3,4,5,6,7,8,10,14,20,28,0,38,0,50,64},
                {2,4,6,8,10,12,14,16,20,28,40,56,0,76,0,100,128},
                {3,6,9,12,15,18,21,24,30,42,60,84,0,114,0,0,0},
                {5,10,15,20,25,30,35,40,50,70,100,140,0,190,0,0,0},
                {6,12,18,24,30,36,42,48,60,84,120,168,0,228,0,0,0},

                {6,12,18,24,30,36,42,48,60,84,120,168,0,228,0,0,0},
                {9,18,27,36,45,54,63,72,90,126,180,252,0,342,0,0,0}

            },
            {
                {1,2,3,4,5,6,7,8,12,20,32,48,0,68,0,92,120},
                {2,4,6,8,10,12,14,16,24,40,64,96,0,136,0,184,240},
                {1,2,3,4,5,6,7,8,12,20,32,48,0,68,0,0,0},
                {5,10,15,20,25,30,35,40,60,100,160,240,0,340,0,0,0},
                {4,8,12,16,20,24,28,32,48,80,128,192,0,272,0,0,0},
                {7,14,21,28,35,42,49,56,84,140,224,336,0,476,0, 0,0},
                {9,18,27,36,45,54,63,72,108,180,288,432,0,612,0, 0,0}

            },
            {
                {1,2,3,4,5,6,7,8,9,10,11,12,0,13,0,14,15},
                {2,4,6,8,10,12,14,16,18,20,22,24,0,26,0,28,30},
                {3,6,9,12,15,18,21,24,27,30,33,36,0,39,0,0,0},
                {5,10,15,20,25,30,35,40,45,50,55,60,0,65,0,0,0},
                {4,8,12,16,20,24,28,32,36,40,44,48,0,52,0,0,0},
                {6,12,18,24,30,36,42,48,54,60,66,72,0,78,0,0,0},
                {9,18,27,36,45,54,63,72,81,90,99,108,0,117,0, 0,0},

            },
            {
                {1,2,3,4,5,6,7,8,10,12,14,18,0,22,0,26,32},
                {2,4,6,8,10,12,14,16,20,24,28,36,0,44,0,52,64},
                {4,8,12,16,20,24,28,32,40,48,56,72,0,88,0,0,0},
                {5,10,15,20,25,30,35,40,50,60,70,90,0,110,0,0,0},
                {6,12,18,24,30,36,42,48,60,72,84,108,0,132,0,0,0},
                {7,14,21,28,35,42,49,56,70,84,98,126,0,154,0,0,0},
                {9,18,27,36,45,54,63,72,90,108,126,162,0,198,0,0,0}
            },
            {
                {1,2,3,4,5,6,7,8,10,14,22,38,0,60,0,124,252},
                {2,4,6,8,10,12,14,16,20,28,44,76,0,120,0,248,504},
                {3,6,9,12,15,18,21,24,30,42,66,114,0,180,0,0,0},
                {5,10,15,20,25,30,35,40,50,70,110,190,0,300,0,0,0},
                {6,12,18,24,30,36,42,48,60,84,132,228,0,360,0,0,0},
                {7,14,21,28,35,42,49,56,70,98,154,266,0,420,0,0,0},
                {9,18,27,36,45,54,63,72,90,126,198,342,0,540,0,0,0}
            }
   };

    /**
     * A null entry returns 0 before scoreOffset is added, while any non-null entry gets the
     * offset, so an unknown type scores just scoreOffset (-30 as initialised).
     */
    public static int baseScore(RunEntry runEntry) {
        if(runEntry == null) return 0;
        int score = 0;
        final byte type = runEntry.type;
        // level/10 picks one of the five table blocks, so levels 30, 31 and 32 share block 3,
        // while the helpers still see the full level.
        int level = StrategyHolder.level / 10;
        switch (type) {
        case 0: 
        case 1 :
        case 2 :
        case 3 :
        case 4 :
        case 5 :
        case 6 :
            // Types 0 to 6 use their own row, e.g. level 0, type 1, value 8 gives 20 before the
            // offset.
            score = valueTable[level][type][runEntry.value];
            break;
          
        case 7 :
            // Level 0, value 2, length 4 gives 4*10*3 = 120, then 90 after the offset.
            score = runEntry.length * 10 * valueTable[level][0][runEntry.value];
            break;
        case 8 :
        	// adjustedScore adds another 10000 on top of this fixed value.
        	score = 9999;
        	break;
        case 9 :
            score = pairScore(valueTable[level][0][runEntry.value], runEntry.length);
            break;
        case 10 :
            score = productScore(valueTable[level][0][runEntry.value], runEntry.length);
            break;
        case 11 :
            score = scaledScore(valueTable[level][0][runEntry.value], runEntry.length);
            break;
        case 12 :
            score = reducedScore(valueTable[level][0][runEntry.value], runEntry.length);
            break;
        case 13 :
        	// Falls through to default, which only breaks, so the result is the same as with a
        	// break.
        	score = boostedScore(valueTable[level][0][runEntry.value], runEntry.length);
        default:
            break;
        }
        
        // A helper result of 0 therefore becomes -30 with the initial offset, e.g. pairScore at
        // level 30 with base 5 and length 5 gives 30-30 = 0.
        score += scoreOffset;

        return score;
    }
    /**
     * Public and non-final, so any assignment shifts every score baseScore returns for a non-null
     * entry, and with it every adjustedScore.
     */
    public static int scoreOffset = -30;

    /**
     * re.type is read directly, so re must not be null here. lastNext is true when lastHand is the
     * seat after position, modulo Board.seatCount.
     */
    public static int adjustedScore(RunEntry re, int position, int lastHand, int next) {
        final boolean lastPlayer = (position == lastHand);
        // The modulus wraps the last seat to the first, so if seatCount were 4, position 3 with
        // lastHand 0 counts as next.
        final boolean lastNext = (((position+1) % Board.seatCount) == lastHand);
        // True when lastHand is neither this seat nor the following one; only then is the near-end
        // bonus below withheld.
        final boolean otherself = !lastPlayer && !lastNext;
        int score = baseScore(re);
        switch (re.type) {
            case 7:
                // The type bonuses come after baseScore, so a type 8 entry totals 9999-30+10000 =
                // 19969 before level adjustments.
                score += 1000;
                break;
            case 8:
                score += 10000;
                break;
        }
        // Levels 10, 30 and 40 match no case and get no adjustment, unlike 11/12, 31/32 and 41/42.
        switch (StrategyHolder.level) {
        case 0 : 
        case 1 : 
        case 2 : 
        	// Each card in the entry costs 100, e.g. length 5 costs 500.
        	score -= re.length * 100;
        	break;
        case 11 : 
        case 12 : 
        	// next of 3 or less earns +1000, but only when lastHand is this seat or the next one.
        	if(next <= 3 && !otherself) {
                score += 1000;
			}
        	break;
        case 20 : 
        case 21 : 
        case 22 : 
            break;
        case 31 : 
        case 32 : 
        	if(next <= 3 && !otherself) {
     		   score += 1000;
			}
        	break;
        case 41 : 
        case 42 : 
        	if(next <= 3 && !otherself) {
     		   score += 1000;
			}
        	break;
        }
        return score;
    }
}
