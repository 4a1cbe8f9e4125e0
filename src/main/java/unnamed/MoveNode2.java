/*
 * Builds and scores a tree of ways to break a descending rank list into combinations. The
 * constructor does all the work. It first moves every group of exactly four equal ranks into
 * candidates. For each other combination found, it creates a child node on the remaining ranks, so
 * the whole tree is built recursively. A node with no children is marked complete and stores its
 * leftover ranks as candidates. score() must run before createRuns(), because score sets counter,
 * the child that createRuns follows.
 */
package unnamed;

import java.util.Vector;

public final class MoveNode2 extends PatternSolver {
	
	public MoveNode2 (int[] cards, int depth, RunEntry entry) {
		this.current = cards;
		this.depth = depth;
  	    // The run that led to this node. It is scored with the node and appended by createRuns,
  	    // except at depth 0.
  	    lastRun = entry;
		generateMoves();
	}
	private MoveNode2 childAt (int index) { return (MoveNode2)runs.elementAt(index); }
	private void generateMoves () {
		// Groups of four are removed from current first, so every later search works on the ranks
		// left over.
		this.addQuadMoves(current);
		this.addMovesOfType(7);
		this.addMovesOfType(8);
		
		// Straights are skipped for the listed StrategyHolder levels and whenever 15 or more ranks
		// remain. Types 10 to 12 are skipped for levels 20 to 22, and type 3 needs fewer than 20
		// ranks.
		if (StrategyHolder.level != 0 &&
			StrategyHolder.level != 1 &&
			StrategyHolder.level != 2 &&
			StrategyHolder.level != 10 &&
			StrategyHolder.level != 11 &&
			StrategyHolder.level != 12 &&
			StrategyHolder.level != 20 &&
			StrategyHolder.level != 21 &&
			StrategyHolder.level != 22 &&
			current.length < 15
			) {
			this.addMovesOfType(9);
		}
		if (StrategyHolder.level != 20 &&
			StrategyHolder.level != 21 &&
			StrategyHolder.level != 22
			) {					
			this.addMovesOfType(10);
			this.addMovesOfType(11);
			this.addMovesOfType(12);
		}
		if (current.length < 20) {
			this.addMovesOfType(3);
		}
				
		if (runs.size() == 0) {
			complete = true;
			candidates = appendAll(toRuns(current), candidates);
		}
		// Each child holds its own array from removeValues, so this rank list is dropped once
		// generation is done.
		current = null;		
	}
	private void addMovesOfType (int type) {
		switch (type) {
			case 0: this.addSequenceMoves(type, 1, 1, false); return;
			case 1: this.addSequenceMoves(type, 2, 1, false); return;
			case 2: this.addSequenceMoves(type, 3, 1, false); return;
			case 3:
			case 12: this.addTripleMoves(type); break;
			case 7:
				// Type 7 is searched for groups of 8 down to 4 equal ranks, each group as a
				// separate branch.
				this.addSequenceMoves(type, 8, 1, false);
				this.addSequenceMoves(type, 7, 1, false);
				this.addSequenceMoves(type, 6, 1, false);
				this.addSequenceMoves(type, 5, 1, false);
				this.addSequenceMoves(type, 4, 1, false);		
				return;
			case 8: this.addRocketMove(type); return;
			case 9: this.addSequenceMoves(type, 1, 5, true); return;
			case 10: this.addSequenceMoves(type, 2, 3, true); return;
			case 11: this.addSequenceMoves(type, 3, 2, true); return;
			default: break;
		}
	}
	/** Generates moves for bombs. */
    private void addQuadMoves (int [] cards) {
		int [] counters = new int [cards.length];
	    int index = 0;
	    // As in ArrayUtil.selectExcluding, counters[i] ends as the number of times cards[i]
	    // occurs.
	    for (int i = 0; i < cards.length; i ++) {
	   		counters[i] ++;
	   		for (int j = i + 1; j < cards.length; j ++) {
	   			if (cards[i] == cards[j])  {
	   			    counters[i] ++;
	   			    counters[j] ++;
	   			}
	   		}	   		
	   	}
	   	int[] ranks = new int [counters.length * 2];
		for (int i = 0; i < counters.length; i ++) {
		    if (counters[i] == 4) {
		       	ranks[index * 2 + 0] = cards[i];
		        ranks[index * 2 + 1] = counters[i];
		        index ++;
		        // Skips the rest of the group so each rank is stored once as (rank, count);
		        // [9,9,9,9,5] gives ranks starting 9, 4.
		        i += (counters[i] - 1);
		    }
		}
		for (int i = 0; i < index; i ++) {
			int[] moveCards = filled(ranks[i * 2 + 0], ranks[i * 2 + 1]);
			// These groups are not branched on: they leave current and go straight into
			// candidates.
			current = ArrayUtil.removeValues(current, moveCards);
			RunEntry bombRun = new RunEntry(7, moveCards[0], moveCards.length, 0L);
			candidates.addElement(bombRun);
		}		
	}
	/** Adds moves for straights, runs of pairs, runs of 3 cards, bombs. */
    private void addSequenceMoves (int type, int repetitions, int minLength, boolean consecutive) {
    	int[] runsFound = ArrayUtil.findGroups(current, repetitions);
    	// windowRuns yields its results in pairs, which the loop below reads two entries at a
    	// time.
    	int[] moves = windowRuns(runsFound, minLength, consecutive);

    	if (moves.length == 0) return;
    	for (int i = 0; i < moves.length; i += 2) {    
    		int[] values = rowValues(moves[i], moves[i + 1], repetitions);		
    		int[] newCards = ArrayUtil.removeValues(current, values);    
    		RunEntry run = new RunEntry(type, values[0], values.length, 0L);
			// results is rebuilt from the runs below the children made so far. A run that
			// containsRun finds there gets no new child and only increments total.
			collectMoveList(false);
			if (!super.containsRun(super.results, run))
    			runs.addElement(new MoveNode2(newCards, depth + 1, run));
    		else total ++;
    	}		
	}	
	private void addRocketMove (int type) {
		if (this.current.length < 4) return;
		// Needs at least four ranks, with the fourth-highest equal to 15; this is the same test
		// HandEncoder uses for type 8. The four highest ranks form the move.
		if (current[3] == 15) {
    		int[] moveCards = new int [4];
    		System.arraycopy(current, 0, moveCards, 0, moveCards.length);
    		int[] newCards = ArrayUtil.removeValues(current, moveCards);
    		RunEntry bombRun = new RunEntry(type, moveCards[0], moveCards.length, 0L);
        	runs.addElement(new MoveNode2(newCards, depth + 1, bombRun));
        }    		
	}		
	/** Adds moves made of runs of triples, each triple with an attached pair. */
	private void addTripleMoves (int type) {
		try {			
			int[] groups = ArrayUtil.findGroups(current, 3);
			int[] moves;
			
			// Type 12 needs at least two consecutive triples, while type 3 takes single triples.
			// Each entry pair is read below as the top triple rank and the number of triples.
			if (type == 12) moves = windowRuns(groups, 2, true);
			else moves = windowRuns(groups, 1, false);
    		if (moves.length != 0) {
    		for (int i = 0; i < moves.length; i += 2) {
    			int[] pairs = ArrayUtil.selectExcluding(current, 2, moves[i], moves[i + 1]);
    			// Each triple needs its own distinct rank, held exactly twice and outside the
    			// triple range.
    			if (pairs.length < moves[i + 1]) continue; 				
				int combos = binomial(pairs.length, moves[i + 1]);
				// solutions receives every choice of moves[i + 1] pair ranks, sized by the
				// binomial count. rowIndex must be reset before enumerate fills it.
				solutions = new int [combos][moves[i + 1]];
				int[] subset = new int [moves[i + 1]];
				rowIndex = 0;					    
				enumerate(pairs, pairs.length, moves[i + 1], subset);
				for (int j = 0; j < combos; j ++) {
					int[] moveCards = new int [5 * moves[i + 1]];				
					long key = 0;
					
					for (int k = 0; k < moves[i + 1]; k ++) {    // loop of triples
						moveCards[3 * k + 0] = moves[i] - k;
						moveCards[3 * k + 1] = moves[i] - k;
						moveCards[3 * k + 2] = moves[i] - k;
						moveCards[3 * moves[i + 1] + 2 * k + 0] = solutions[j][k];
						moveCards[3 * moves[i + 1] + 2 * k + 1] = solutions[j][k];					
						// key packs 5 bits per rank, with triple ranks in the low slots and pair
						// ranks after them. Triples 9, 8 with pairs 5, 3 give 9 + (8 << 5) + (5 <<
						// 10) + (3 << 15) = 103689.
						key += ((long) (moves[i] - k) << (5 * k)) + ((long) solutions[j][k] << 5 * (k + moves[i + 1]));
					}
					// Sorted in descending order so removeValues can strip it from current.
					moveCards = ArrayUtil.sortIntsDesc(moveCards);							
					int[] newCards = ArrayUtil.removeValues(current, moveCards); 
					try {
						RunEntry tripleRun = new RunEntry(type, moves[i], moveCards.length, key);     
						collectMoveList(false);
						if (!super.containsRun(super.results, tripleRun))
			        		runs.addElement(new MoveNode2(newCards, depth + 1, tripleRun));						
			    		else MoveNode2.total ++;
			    	} catch (Exception e) { e.printStackTrace(); }
				}
    		}
    		}
    		solutions = null;
		} catch (Exception e) { e.printStackTrace(); }
	}	
	
    /**
     * Follows only the child selected by counter, so score() must run first. The root adds
     * no lastRun of its own.
     */
    public final Vector createRuns () {
		Vector result = new Vector();
  		if (!this.complete) {
  			// Follows only the child chosen by score, then adds this node's candidates and its own
  			// lastRun.
  			result = ((MoveNode2) runs.elementAt(counter)).createRuns();
  		}
  	    result = appendAll(candidates, result);	        
		if (depth != 0) result.addElement(lastRun);
		return result;
	}	      
	private void selectBestChild() {	
		for (int i = 0; i < this.runs.size(); i ++) {
			int score = childAt(i).score();			
	  		// Because the test is strictly greater, the earliest child wins among equal scores.
	  		if (score > size) {
	  			counter = i;
	  			size = score;
	  		}   
		}		
	}	
	/*
	 * Calculates and returns the score for this.
     * The terminator of recursion is in case there are no runs to explore. 
     */
	public final int score() {
		// A node's score is its lastRun's base score plus its candidates' scores. An incomplete
		// node also adds the best child's score, found recursively through selectBestChild.
		int fixedScore = sumScores(candidates);     
		if (complete) {
			int value = Scoring.baseScore(lastRun);
			return value + fixedScore;
		}				
		else {   
		    selectBestChild(); 
		    int value = Scoring.baseScore(lastRun); 
		    int result = value + this.size + fixedScore;
			return result;
		}
   }
	private Vector collectMoveList (boolean includeLast) {
		results = new Vector();
		// Children are called with true, so results gathers the lastRun of every descendant but
		// not of the node the call starts on.
		if (includeLast) results.addElement(lastRun);
			
		for (int i = 0; i < runs.size(); i ++) {
				MoveNode2 child = childAt(i);
				results = appendAll(child.collectMoveList(true), results);
		}		
		return results;
	}
    private static int sumScores (Vector list) {
		int cumulativeScore = 0;		
		for (int i = 0; i < list.size(); i ++)
    		cumulativeScore += Scoring.baseScore((RunEntry)list.elementAt(i));		
		return cumulativeScore;
    }
}
