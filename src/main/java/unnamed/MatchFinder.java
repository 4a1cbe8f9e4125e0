package unnamed;

/**
 * 匹配分析器<br>
 * 
 */
public final class MatchFinder extends MatchBase {
	
	/**
	 * 构造匹配分析器并执行初始化
	 */
	public MatchFinder(Card cards[], int mode, int level, int NO_SCORE, HandClassifier classifier, CardGroup owner)	{
		super(cards, mode, level, NO_SCORE, classifier, owner);
		reset();
	}

	/**
	 * 将牌型展开为牌值数组
	 * 
	 * @param ele 牌型
	 * @return 展开后的牌值，未知类型时为 null
	 */
	public final int[] expandPattern(RunEntry ele) {
		int expanded[] = null;

		switch (ele.type) {
		case 0:
			expanded = new int[ele.length];
			for (int i = 0; i < ele.length; i++) {
				expanded[i] = ele.value;
			}
			break;

		case 1:
			expanded = new int[ele.length];
			for (int i = 0; i < ele.length; i++) {
				expanded[i] = ele.value;
			}
			break;

		case 2:
			expanded = new int[ele.length];
			for (int i = 0; i < ele.length; i++) {
				expanded[i] = ele.value;
			}
			break;

		case 3:
		case 12:
			int pp[] = ele.unpackBits(5);
			expanded = new int[ele.length];
			// pp holds the triple values in its first half and the pair values in its second half;
			// ele.length must be five per triple. Example: pp {7,4} gives {7,7,7,4,4}.
			for (int i = 0; i < pp.length / 2; i++) {
				expanded[i * 3 + 0] = pp[i];
				expanded[i * 3 + 1] = pp[i];
				expanded[i * 3 + 2] = pp[i];

				expanded[3 * pp.length / 2 + i * 2 + 0] = pp[i + pp.length / 2];
				expanded[3 * pp.length / 2 + i * 2 + 1] = pp[i + pp.length / 2];
			}
			ArrayUtil.sortIntsDesc(expanded);
			break;

		case 4:
		case 13:
			pp = ele.unpackBits(4);
			expanded = new int[ele.length];
			for (int i = 0; i < pp.length / 2; i++) {
				expanded[i * 3 + 0] = pp[i];
				expanded[i * 3 + 1] = pp[i];
				expanded[i * 3 + 2] = pp[i];

				// One kicker per triple. Example: pp {9,3} gives {9,9,9,3}.
				expanded[3 * pp.length / 2 + i * 1 + 0] = pp[i + pp.length / 2];
			}
			ArrayUtil.sortIntsDesc(expanded);
			break;

		case 7:
			expanded = new int[ele.length];
			for (int i = 0; i < ele.length; i++) {
				expanded[i] = ele.value;
			}
			break;

		case 8:    //王炸
			expanded = new int[ele.length];
			for (int i = 0; i < ele.length; i++) {
				expanded[i] = i < 1 ? 16 : 15;
			}
			break;

		case 9:                 //单顺
			expanded = new int[ele.length];
			for (int i = 0; i < ele.length; i++) {
				// Example: value 10, length 5 gives 10,9,8,7,6.
				expanded[i] = ele.value - i;
			}
			break;

		case 10:                //双顺
			expanded = new int[ele.length];
			for (int i = 0; i < ele.length; i++) {
				// Example: value 8, length 6 gives 8,8,7,7,6,6.
				expanded[i] = ele.value - i / 2;
			}
			break;

		case 11:                //三顺
			expanded = new int[ele.length];
			for (int i = 0; i < ele.length; i++) {
				expanded[i] = ele.value - i / 3;
			}
			break;
		}
		return expanded;
	}

	/**
	 * 搜索能压过指定牌型的最佳操作
	 * 
	 * @param max 要压过的牌型（下标 1 为牌值，下标 2 为张数）
	 * @param skipSearch 为 true 时不进行搜索
	 * @return 是否存在匹配
	 */
	public final boolean searchBestMatch(byte max[], boolean skipSearch) {
		// Reset first so that a skipped search (skipSearch true) returns false.
		this.lastValue  = -1;
		this.bestScore  = NO_SCORE;
		this.bestHolder    = null;
		this.bestCards    = null;
		if (!skipSearch && cards.length >= 2) {

			//王炸
			if(cards[1] == 15) {
				int per[] = new int[2];
				System.arraycopy(cards, 0, per, 0, per.length);
				int order[] = ArrayUtil.removeValues(this.cards, per);
				StrategyHolder holder = new StrategyHolder(order, this.mode, this.level);
				int score = holder.getScore();
				if (score > this.bestScore) {
					this.bestScore = score;
					this.bestHolder   = holder;
					this.bestCards   = per;
				}
			}

			// 统计每个牌值出现的次数
			int count[] = new int[cards.length];
			for (int i = 0; i < cards.length; i++) {
				count[i] += 1;
				for (int j = i + 1; j < cards.length; j++) {
					if (cards[i] == cards[j]) {
						count[i] += 1;
						count[j] += 1;
					}
				}
			}
			this.lastValue = -1;
			for (int i = 0; i < count.length; i++) {
				// Copying values from i assumes equal values sit next to each other; lastValue
				// then skips the rest of that run. Example: cards {5,5,3} gives count {2,2,1}.
				if (count[i] >= max[2] && lastValue != cards[i]) {
					lastValue = cards[i];
					for (int j = max[2]; j <= count[i]; j++) {
						// The exact size must beat max[1]; a larger group of the same value must be
						// a bomb. Example: max[1]=6, max[2]=2 and four 5s skips the pair and the
						// triple but tries the bomb.
						if (j == max[2] && cards[i] <= max[1] || j > max[2] && j < 4) {
							continue;
						}
						int dst[] = new int[j];
						System.arraycopy(cards, i, dst, 0, dst.length);
						int order[] = ArrayUtil.removeValues(this.cards, dst);
						StrategyHolder holder = new StrategyHolder(order, this.mode, this.level);
						int score = holder.getScore();
						// Strictly greater, so on equal scores the first candidate found is kept.
						if (score > this.bestScore) {
							this.bestScore = score;
							this.bestHolder   = holder;
							this.bestCards   = dst;
						}
					}
				}
			}
		}
		try {
			if (this.bestScore <= NO_SCORE) {
				return false;
			}
			this.bestResult = this.bestHolder.getResult(true);
			// searchMatches does not reset bestScore, bestHolder or bestCards, so it only replaces a
			// result that it beats.
			this.expanded = classifyCards(this.bestCards);
			System.gc();
			this.bestHolder = null;
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 搜索王炸与炸弹操作
	 * @param isBombLeading 为 true 时不进行搜索
	 */
	public final void searchMatches(boolean isBombLeading) {
		this.lastValue = -1;
		// bestScore is kept from the caller, so a joker pair or bomb only wins if it scores
		// higher.
		if (!isBombLeading && cards.length >= 2) {

			//王炸
			if(cards[1] == 15) {
				int per[] = new int[2];
				System.arraycopy(cards, 0, per, 0, per.length);
				int order[] = ArrayUtil.removeValues(this.cards, per);
				StrategyHolder holder = new StrategyHolder(order, this.mode, this.level);
				int score = holder.getScore();
				if (score > this.bestScore) {
					this.bestScore = score;
					this.bestHolder   = holder;
					this.bestCards   = per;
				}
			}
			// A bomb needs at least four entries.
			if (cards.length < 4) return;

			//炸弹
			int count[] = new int[cards.length];
			for (int i = 0; i < cards.length; i++) {
				count[i] += 1;
				for (int j = i + 1; j < cards.length; j++) {
					if (cards[i] == cards[j]) {
						count[i] += 1;
						count[j] += 1;
					}
				}
			}
			this.lastValue = -1;
			for (int i = 0; i < count.length; i++) {
				if (count[i] >= 4 && lastValue != cards[i]) {
					lastValue = cards[i];
					for (int j = 4; j <= count[i]; j++) {
						int dst[] = new int[j];
						System.arraycopy(cards, i, dst, 0, dst.length);
						int order[] = ArrayUtil.removeValues(this.cards, dst);
						StrategyHolder holder = new StrategyHolder(order, this.mode, this.level);
						int score = holder.getScore();
						if (score > this.bestScore) {
							this.bestScore = score;
							this.bestHolder   = holder;
							this.bestCards   = dst;
						}
					}
				}
			}
		}
	}
}
