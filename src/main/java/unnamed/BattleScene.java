/*
 * Runs one battle as a phase machine. tick dispatches on the inherited phase field, and each tickX
 * method moves to the next phase through a startX method. The usual path is DEAL, BID, PLAY and
 * SETTLE, then back to DEAL for another hand, or on to RESULT once someone's HP reaches 0; a story
 * win then goes through STATUS and back to STORY. The piles, the encoded table state
 * (currentState) and the inherited cursor are shared by the bid, play and render code. setupBattle
 * has to run before INTRO and startDeal before BID, because later phases read the arrays those two
 * methods create.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The card battle (Dou Dizhu) that GameView runs in state 11. Kind 1 plays the story of stage
 * GameView.storyStage and the battles its script calls; kind 3 is a free battle between the picked
 * characters. The human is always the last seat, and turns go from seat i to seat i+1.
 */
public final class BattleScene extends GameScene
{
    // Values of the inherited phase field. DEAL must be 0: scrollCards() sets phase 0 when the
    // intro ends.
    private static final int DEAL = 0;
    private static final int INTRO = 1;
    private static final int BID = 2;
    private static final int PLAY = 3;
    private static final int SETTLE = 4;
    private static final int RESULT = 5;
    private static final int STATUS = 6;
    private static final int STORY = 7;

    /**
     * These bit values are the ones BaseCanvas.toBit produces, so they can be passed straight to
     * wasPressed.
     */
    private static final int KEY_UP = 4;
    private static final int KEY_LEFT = 16;
    private static final int KEY_FIRE = 32;
    private static final int KEY_RIGHT = 64;
    private static final int KEY_DOWN = 256;
    private static final int KEY_SOFT_LEFT = 1048576;
    private static final int KEY_SOFT_RIGHT = 2097152;

    /**
     * HP lost per point of base score times multiplier. For example, base 3 with multiplier 2
     * costs each losing seat 30 HP.
     */
    private static final int DAMAGE = 5;
    /**
     * SETTLE lasts exactly this many ticks. The shown HP moves one point per tick, so a larger
     * drop is still counting down when the next phase starts.
     */
    private static final int SETTLE_TICKS = 40;
    /**
     * RESULT ignores keys until this many ticks have passed; humanCanAct applies the same wait to
     * the HUD.
     */
    private static final int BANNER_TICKS = 30;
    // Below any score the strategy search can give, so the searches start empty.
    private static final int NO_SCORE = -100000;

    // Portrait anchors (bottom centre) by screen position: 0 bottom, then right, left (3 seats)
    // or right, top, left (4 seats).
    private static final int[][] SEATS_3 =
    {
        { 26, 230 },
        { 206, 80 },
        { 34, 80 }
    };
    private static final int[][] SEATS_4 =
    {
        { 26, 230 },
        { 206, 104 },
        { 120, 66 },
        { 34, 104 }
    };
    // Where drawStateLabel puts its icon for each position; the pass bubble draws its words there.
    private static final int[][] LABEL_ANCHORS =
    {
        { 178, 155 },
        { 212, 40 },
        { 65, 62 },
        { 100, 159 }
    };

    /** Battle id, written by StoryScene from a type-10 command. */
    public static int stageIndex;
    /** Segment of the script where the loaded story starts; always 0 with one script per stage. */
    private static int currentLine;

    /**
     * Only 1 (story) and 3 (free battle) are set. It picks the loss banner sprite and what
     * tickResult does after a battle.
     */
    private int kind;
    /**
     * Non-null only while the kind-1 script is running. tickStory and release clear it, and
     * tickStatus creates a new one after each won battle.
     */
    private StoryScene story;
    /**
     * Counts battles won in this stage. Added to currentLine, it picks the script segment that
     * StoryScene resumes from.
     */
    private int battlesWon;

    /**
     * Equals cards.length and is 3 or 4. It decides deck size, kitty size, classifier, search
     * engine and seat layout.
     */
    private int seatCount;
    /**
     * The human is the last seat, so every loop over i < human visits opponents only.
     */
    private int human;
    /**
     * Used to encode played hands: a PatternClassifier for three seats, a HandEncoder for four.
     */
    private HandClassifier classifier;
    private int aiMode;

    /**
     * The shuffled deck. Each pile and the kitty take consecutive slices of it.
     */
    private Card[] deck;
    /**
     * Cards dealt to each seat: (54 - 3) / 3 = 17 with three seats, (108 - 8) / 4 = 25 with four.
     */
    private int perSeat;
    private CardPile[] piles;
    /**
     * The bottom cards, appended to the landlord's pile when play starts.
     */
    private Card[] kitty;

    /**
     * Set to -1 by setupBattle so the first deal picks a random seat; after that startBid moves it
     * one seat on for each deal.
     */
    private int firstBidder;
    /**
     * Per seat: -1 means not yet bid, 0 means passed, 1 to 3 is the bid. drawBubbles skips -1.
     */
    private int[] bids;
    private int bidsMade;
    private int highestBid;
    /**
     * Stays -1 if every seat passes, which makes placeBid deal again.
     */
    private int highestBidder;
    /**
     * -1 while dealing and bidding. The landlord's seat from startPlay until the next deal.
     */
    private int landlord;

    /**
     * The seat whose play stands on the table. It leads again once every other seat has passed.
     */
    private int lastPlayer;
    /**
     * Consecutive passes since the last play; reset by each successful commit.
     */
    private int passes;
    private boolean[] passed;
    /**
     * One entry per card in the human's hand, where bit 0 means raised. refreshSelection keeps its
     * length equal to the hand size.
     */
    private int[] selectable;
    /**
     * Selection flags that are never set, passed for the grids whose cards cannot be raised. The
     * 40 entries cover the largest hand, 25 + 8 for a four-seat landlord.
     */
    private final int[] zeros = new int[40];

    /**
     * The seat that emptied its hand in the last trick.
     */
    private int winner;
    private int damage;
    /**
     * Summed over every hand of one battle and reset by setupBattle. Multiplied by 10, it becomes
     * exp or level points at the end.
     */
    private int battlePoints;
    private boolean won;
    /**
     * Shared by INTRO, SETTLE and RESULT; setupBattle, startSettle and startResult each set it to
     * 0 when their phase begins.
     */
    private int ticks;
    /**
     * Skill ids that rewardStage gave the hero; the status strip marks them.
     */
    private byte[] dropped = new byte[0];
    /**
     * True while the status panel slides closed after a soft key.
     */
    private boolean closing;

    /** Kind 1: the story of stage GameView.storyStage, with its battles. */
    public BattleScene(GameView view)
    {
        this.screen = view;
        this.kind = 1;
        // Number of ticks an AI seat waits before it acts.
        this.waitTicks = 10;
        currentLine = 0;
        this.battlesWon = 0;
        // Starts at script segment 0. setupBattle waits until the script returns 10.
        this.story = new StoryScene(this.screen, "stage_" + GameView.storyStage, 0);
        // STORY comes first, so tick runs the script before any cards exist.
        this.phase = STORY;
    }

    /** Kind 3: a free battle between the picks (GameView.history). */
    public BattleScene(GameView view, CardGroup[] picks)
    {
        this.screen = view;
        this.kind = 3;
        this.waitTicks = 10;
        // The last pick becomes the human's seat.
        this.cards = picks;
        // Runs before INTRO because scrollCards and drawIntro need the images that setupBattle
        // builds.
        this.setupBattle();
        this.phase = INTRO;
    }

    public static int getCurrentLine()
    {
        // A static value, shared by every BattleScene.
        return currentLine;
    }

    // ---------------------------------------------------------------- setup

    /**
     * The two stage opponents, then the hero. No roster data exists, so each opponent is as strong
     * as the hero: its max HP is the hero's.
     */
    private CardGroup[] stageCards()
    {
        // Seats 0 and 1 are opponents and seat 2 is the hero, matching the rule that the human
        // sits last.
        CardGroup[] group = new CardGroup[3];
        // The ids wrap with % 29 and start at 1. For example, stageIndex 5 gives 6 and 7, and
        // stageIndex 28 gives 29 and 1.
        group[0] = new CardGroup(1 + stageIndex % 29, this.screen.saveData.getMaxHp());
        group[1] = new CardGroup(1 + (stageIndex + 1) % 29, this.screen.saveData.getMaxHp());
        group[2] = this.screen.saveData;
        return group;
    }

    private void setupBattle()
    {
        this.seatCount = this.cards.length;
        this.human = this.seatCount - 1;
        // The board is sized by seat count before any cards are dealt.
        this.board = new Board(this.seatCount);
        if (this.seatCount == 3)
        {
            this.classifier = new PatternClassifier();
            this.aiMode = 0;
        }
        else
        {
            this.classifier = new HandEncoder();
            this.aiMode = 1;
        }
        // Every seat, the human included, starts the battle with its HP restored and a full
        // maximum's worth of attack power added.
        for (int i = 0; i < this.seatCount; ++i)
        {
            this.cards[i].restoreHp();
            this.cards[i].addAttackPower(this.cards[i].getMaxAttackPower());
        }
        // The human's group. The skill gauge, the skill keys and the status panel all read it.
        this.stats = this.cards[this.human];
        this.selectedIndex = -1;
        this.skillIndex = -1;
        // The font is loaded only once per scene. A failed load is printed and setup carries on
        // with a null font.
        if (this.nameFont == null)
        {
            try
            {
                this.nameFont = new BitmapFont(this.fontPath);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Opponents fill the first intro row and the human alone fills the second (see drawIntro).
        this.firstRowCount = this.seatCount - 1;
        this.buildCardImages(false);
        // Reset here so a second battle in the same stage starts counting from zero.
        this.battlePoints = 0;
        this.firstBidder = -1;
        // These arrays are sized by seat count, so they are rebuilt for each battle.
        this.bids = new int[this.seatCount];
        this.passed = new boolean[this.seatCount];
        this.stepIndices = new int[this.seatCount];
        this.shownHp = new int[this.seatCount];
        this.ticks = 0;
    }

    // ---------------------------------------------------------------- update

    public void tick()
    {
        // reset() sets paused. Fire or the left soft key clears it and restarts the music, and no
        // phase runs on a paused tick.
        if (this.paused)
        {
            if (BaseCanvas.wasPressed(KEY_FIRE) || BaseCanvas.wasPressed(KEY_SOFT_LEFT))
            {
                this.paused = false;
                GameView.resumeMusic();
            }
            return;
        }
        // RESULT, STATUS and STORY may leave the battle through changeState; nothing may run after
        // that, so each case ends the call.
        switch (this.phase)
        {
        case DEAL:
            this.tickDeal();
            break;
        case INTRO:
            this.tickIntro();
            break;
        case BID:
            this.tickBid();
            break;
        case PLAY:
            this.tickPlay();
            break;
        case SETTLE:
            this.tickSettle();
            break;
        case RESULT:
            this.tickResult();
            break;
        case STATUS:
            this.tickStatus();
            break;
        case STORY:
            this.tickStory();
            break;
        }
    }

    public void reset()
    {
        // While paused, tick waits for a confirm key and render shows only the flashing prompt.
        this.paused = true;
        GameView.stopMusic(false);
    }

    public void release()
    {
        // Releases the script scene first, then drops the card arrays before the inherited
        // release.
        if (this.story != null)
        {
            this.story.release();
            this.story = null;
        }
        this.piles = null;
        this.deck = null;
        this.kitty = null;
        super.release();
    }

    private void tickStory()
    {
        // Result 10 starts a battle with the opponents the script chose through stageIndex. Result
        // 88 ends the stage. Any other value keeps the script running.
        int result = this.story.update();
        if (result == 10)
        {
            this.story.release();
            this.story = null;
            // stageCards reads the stageIndex that the script's command has just written.
            this.cards = this.stageCards();
            this.setupBattle();
            this.phase = INTRO;
        }
        else if (result == 88)
        {
            this.story.release();
            this.story = null;
            // clearStage changes the game state, so nothing runs after it.
            this.clearStage();
        }
    }

    private void tickIntro()
    {
        // ticks is still 0 from setupBattle, so the music starts on the first intro tick only.
        if (this.ticks == 0)
        {
            GameView.playMusic(1, true);
        }
        ++this.ticks;
        // On the tick the intro finishes, scrollCards sets phase 0, and the deal starts at once.
        this.scrollCards();
        if (this.phase == DEAL)
        {
            this.startDeal();
        }
    }

    // ---------------------------------------------------------------- deal

    private void startDeal()
    {
        int i;
        // One 54-card deck for three seats, two decks (108 cards) for four.
        int size = this.seatCount == 3 ? 54 : 108;
        int bottom = this.seatCount == 3 ? 3 : 8;
        this.perSeat = (size - bottom) / this.seatCount;
        this.deck = new Card[size];
        for (i = 0; i < size; ++i)
        {
            // Each card is built from its index, so every id from 0 to size - 1 appears exactly
            // once before the shuffle.
            this.deck[i] = new Card(i);
        }
        // A Fisher–Yates shuffle: each position i swaps with a position j drawn from 0..i.
        for (i = size - 1; i > 0; --i)
        {
            int j = ArrayUtil.randomBelow(i + 1);
            Card tmp = this.deck[i];
            this.deck[i] = this.deck[j];
            this.deck[j] = tmp;
        }
        // Seat i takes cards i * perSeat up to (i + 1) * perSeat - 1, and the kitty takes the last
        // bottom cards.
        this.piles = new CardPile[this.seatCount];
        for (i = 0; i < this.seatCount; ++i)
        {
            this.piles[i] = new CardPile(this.deck, i * this.perSeat, this.perSeat, i, this.classifier, this.cards[i]);
        }
        this.kitty = new Card[bottom];
        System.arraycopy(this.deck, this.seatCount * this.perSeat, this.kitty, 0, bottom);

        // The multiplier starts at 1 so that damage is base score times 5 when no skill was used.
        this.baseScore = 0;
        this.multiplier = 1;
        // The play code treats a first entry of 120 in currentState as an empty table that must be
        // led.
        this.currentState = defaultState();
        this.savedState = defaultState();
        this.selectedIndex = -1;
        this.landlord = -1;
        for (i = 0; i < this.seatCount; ++i)
        {
            this.bids[i] = -1;
            this.passed[i] = false;
        }
        this.clearPlayed();
        this.resetStepCounter(7);
        this.resetStepCounter(8);
        // Sized for the dealt hand. startPlay refreshes it if the human becomes landlord and gets
        // the kitty.
        this.selectable = new int[this.perSeat];
        this.selectedSlot = 0;
        this.enabled = false;
        // Counts cards dealt to each seat. drawSeats, drawHand and drawKitty read it while
        // dealing.
        this.slotIndex = 0;
        this.phase = DEAL;
    }

    private void tickDeal()
    {
        // Deals one card per seat each tick, so the deal takes 17 ticks with three seats and 25
        // with four.
        ++this.slotIndex;
        if (this.slotIndex >= this.perSeat)
        {
            this.startBid();
        }
    }

    // ---------------------------------------------------------------- bid

    private void startBid()
    {
        // This runs for every deal, including a redeal after all seats pass, so the first bidder
        // moves round the table.
        if (this.firstBidder < 0)
        {
            this.firstBidder = ArrayUtil.randomBelow(this.seatCount);
        }
        else
        {
            this.firstBidder = (this.firstBidder + 1) % this.seatCount;
        }
        this.bidsMade = 0;
        this.highestBid = 0;
        this.highestBidder = -1;
        this.phase = BID;
        this.startBidTurn(this.firstBidder);
    }

    private void startBidTurn(int seat)
    {
        // cursor is the seat to act. tickBid and tickPlay both read it.
        this.setCursor(seat);
        this.enabled = seat == this.human;
        if (this.enabled)
        {
            // The hover starts on button 0 (pass), which is always available.
            this.hoverIndex = 0;
        }
        else
        {
            // An AI seat counts down this delay before tickBid lets it bid.
            this.piles[seat].remaining = this.waitTicks;
        }
    }

    private void tickBid()
    {
        int seat = this.cursor;
        if (seat == this.human)
        {
            if (BaseCanvas.wasPressed(KEY_LEFT))
            {
                this.moveHover(-1);
            }
            else if (BaseCanvas.wasPressed(KEY_RIGHT))
            {
                this.moveHover(1);
            }
            else if (BaseCanvas.wasPressed(KEY_FIRE) || BaseCanvas.wasPressed(KEY_SOFT_LEFT))
            {
                this.placeBid(seat, this.hoverIndex);
            }
            // Because of the else-if chain, only one key is handled per tick.
            return;
        }
        CardPile pile = this.piles[seat];
        if (pile.hasRemaining())
        {
            pile.consumeRemaining();
            return;
        }
        // One point per two high cards (2s and jokers), per three with two decks.
        int high = 0;
        for (int i = 0; i < pile.size(); ++i)
        {
            if (pile.cards[i].rank >= 13)
            {
                ++high;
            }
        }
        // For example, 5 high cards with three seats gives 5 / 2 = 2. The value is capped at 3,
        // the top bid.
        int want = Math.min(3, high / (this.seatCount == 3 ? 2 : 3));
        // The AI bids only if it beats the current highest bid; otherwise it passes with 0.
        this.placeBid(seat, want > this.highestBid ? want : 0);
    }

    // Buttons 1..3 at or below the highest bid are skipped; 0 (pass) is always available.
    private void moveHover(int step)
    {
        // Adding 4 keeps the modulo positive when step is -1. For example, with highestBid 2 and
        // hover 0, a step of +1 skips 1 and 2 and stops on 3. The loop always ends, because 0
        // stops it.
        int c = this.hoverIndex;
        do
        {
            c = (c + step + 4) % 4;
        }
        while (c != 0 && c <= this.highestBid);
        this.hoverIndex = c;
    }

    private void placeBid(int seat, int value)
    {
        this.bids[seat] = value;
        if (value > this.highestBid)
        {
            this.highestBid = value;
            this.highestBidder = seat;
        }
        ++this.bidsMade;
        // Bidding ends as soon as someone bids 3, or after each seat has bid once.
        if (this.highestBid == 3 || this.bidsMade == this.seatCount)
        {
            if (this.highestBidder < 0)
            {
                // No seat bid, so the cards are dealt again; startBid then passes the first bid to
                // the next seat.
                this.startDeal();
                return;
            }
            this.startPlay(this.highestBidder);
            return;
        }
        this.startBidTurn((seat + 1) % this.seatCount);
    }

    // ---------------------------------------------------------------- play

    private void startPlay(int seat)
    {
        this.landlord = seat;
        this.selectedIndex = seat;
        // The winning bid, from 1 to 3, becomes the base score of the hand.
        this.baseScore = this.highestBid;
        this.resetStepCounter(7);
        // The landlord now holds perSeat + kitty cards, for example 20 with three seats.
        this.piles[seat].appendCards(this.kitty, 0, this.kitty.length);
        if (seat == this.human)
        {
            // Rebuilds the raise flags so they match the larger hand.
            this.refreshSelection();
        }
        // currentState is still the empty table, so the landlord leads the first trick.
        this.lastPlayer = seat;
        this.passes = 0;
        this.phase = PLAY;
        this.startTurn(seat);
    }

    private void startTurn(int seat)
    {
        this.setCursor(seat);
        this.enabled = seat == this.human;
        if (this.enabled)
        {
            // The turn timer restarts for each human turn, and any highlighted skill is cleared.
            this.resetTimer();
            this.skillIndex = -1;
        }
        else
        {
            this.piles[seat].remaining = this.waitTicks;
        }
    }

    private void tickPlay()
    {
        int seat = this.cursor;
        if (seat == this.human)
        {
            this.tickHuman();
            return;
        }
        CardPile pile = this.piles[seat];
        if (pile.hasRemaining())
        {
            pile.consumeRemaining();
            return;
        }
        this.playAi(seat);
    }

    private void tickHuman()
    {
        CardPile pile = this.piles[this.human];
        // Leading means the table is empty, so the human cannot pass.
        boolean leading = this.currentState[0] == 120;
        this.updateTimer();
        // An expired timer forces a move, so the human's turn cannot stall the game.
        if (this.timer == 0)
        {
            // Time is up: lead the lowest single, or pass.
            if (leading)
            {
                this.commit(this.human, new Card[] { pile.lastCard() });
            }
            else
            {
                this.pass(this.human);
            }
            return;
        }
        // Left and right wrap round the hand, and fire toggles the raise bit of the card under the
        // cursor.
        int count = pile.size();
        if (BaseCanvas.wasPressed(KEY_LEFT))
        {
            this.selectedSlot = (this.selectedSlot + count - 1) % count;
        }
        else if (BaseCanvas.wasPressed(KEY_RIGHT))
        {
            this.selectedSlot = (this.selectedSlot + 1) % count;
        }
        else if (BaseCanvas.wasPressed(KEY_FIRE))
        {
            this.selectable[this.selectedSlot] ^= 1;
        }
        else if (BaseCanvas.wasPressed(KEY_SOFT_LEFT))
        {
            Card[] chosen = this.raisedCards();
            if (chosen.length == 0)
            {
                // Playing with nothing raised only shows the same effect that a rejected play
                // shows.
                GameView.startEffect(3, false);
            }
            else
            {
                this.commit(this.human, chosen);
            }
        }
        else if (BaseCanvas.wasPressed(KEY_SOFT_RIGHT))
        {
            // When leading, the right soft key lowers every card instead of passing, because pass
            // would do nothing.
            if (leading)
            {
                this.refreshSelection();
            }
            else
            {
                this.pass(this.human);
            }
        }
        else if (BaseCanvas.wasPressed(KEY_UP))
        {
            // Up steps through the equipped skills and then back to -1 (none).
            ++this.skillIndex;
            if (this.skillIndex >= this.stats.selected.length)
            {
                this.skillIndex = -1;
            }
        }
        else if (BaseCanvas.wasPressed(KEY_DOWN))
        {
            this.useSkill();
        }
    }

    private Card[] raisedCards()
    {
        // The first pass counts the raised cards and the second fills the array, in hand order.
        int i;
        int count = 0;
        for (i = 0; i < this.selectable.length; ++i)
        {
            if ((this.selectable[i] & 1) != 0)
            {
                ++count;
            }
        }
        Card[] chosen = new Card[count];
        count = 0;
        for (i = 0; i < this.selectable.length; ++i)
        {
            if ((this.selectable[i] & 1) != 0)
            {
                chosen[count++] = this.piles[this.human].cards[i];
            }
        }
        return chosen;
    }

    // Lowers every card; called after each change to the human's hand.
    private void refreshSelection()
    {
        // The new array is all zeros. The cursor slot is clamped into the new hand; an empty hand
        // clamps to 0.
        this.selectable = new int[this.piles[this.human].size()];
        if (this.selectedSlot >= this.selectable.length)
        {
            this.selectedSlot = this.selectable.length - 1;
        }
        if (this.selectedSlot < 0)
        {
            this.selectedSlot = 0;
        }
    }

    // Every skill has the same effect for now: it doubles the multiplier.
    private void useSkill()
    {
        // Does nothing when no skill is highlighted.
        if (this.skillIndex < 0 || this.skillIndex >= this.stats.selected.length)
        {
            return;
        }
        int id = this.stats.selected[this.skillIndex];
        if (!this.stats.canAfford(id))
        {
            GameView.startEffect(3, false);
            return;
        }
        // The id is removed from the equipped list, so each equipped skill can be used once.
        this.stats.removeSelected(id);
        // Each skill doubles the multiplier, so two skills make it 4 and the damage 20 per point
        // of base score.
        this.multiplier <<= 1;
        this.resetStepCounter(8);
        GameView.startEffect(4, false);
        this.skillIndex = -1;
    }

    /** Plays the cards if they beat the table; returns false, and changes nothing, if not. */
    private boolean commit(int seat, Card[] chosen)
    {
        CardPile pile = this.piles[seat];
        // The chosen cards are sorted and encoded before comparing, so their order in the hand
        // does not matter.
        pile.deck = chosen;
        pile.sortDeck();
        this.savedState = pile.encodeDeck();
        // A play that does not beat the table is rejected; for the human this shows the reject
        // effect.
        if (!HandClassifier.isBetter(this.savedState, this.currentState))
        {
            if (seat == this.human)
            {
                GameView.startEffect(3, false);
            }
            return false;
        }
        this.restoreState();
        this.applyBonus();
        // A copy of the sorted cards becomes the table display for this seat.
        Card[] shown = new Card[chosen.length];
        System.arraycopy(pile.deck, 0, shown, 0, shown.length);
        // For these hand types, arrangeCards reorders the shown cards using the table state.
        switch (this.currentState[0])
        {
        case 3:
        case 4:
        case 5:
        case 6:
        case 12:
        case 13:
            CardPile.arrangeCards(shown, this.currentState);
            break;
        }
        this.setPlayed(seat, shown);
        // A seat that plays loses its pass bubble.
        this.passed[seat] = false;
        pile.refreshDeck();
        if (seat == this.human)
        {
            this.refreshSelection();
        }
        // A play makes this seat the trick owner and resets the pass count to zero.
        this.lastPlayer = seat;
        this.passes = 0;
        // A hand emptied by this play ends the hand at once.
        if (pile.isEmpty())
        {
            this.startSettle(seat);
            return true;
        }
        this.startTurn((seat + 1) % this.seatCount);
        return true;
    }

    private void pass(int seat)
    {
        // The leader must play.
        if (this.currentState[0] == 120)
        {
            return;
        }
        // A null entry clears the seat's cards from the table display.
        this.setPlayed(seat, null);
        this.passed[seat] = true;
        ++this.passes;
        // For example, with three seats two passes end the trick, and the owner then leads on an
        // empty table.
        if (this.passes == this.seatCount - 1)
        {
            // Everyone else passed: the trick is over and the last player leads.
            this.currentState = defaultState();
            this.clearPlayed();
            for (int i = 0; i < this.seatCount; ++i)
            {
                this.passed[i] = false;
            }
            this.startTurn(this.lastPlayer);
            return;
        }
        this.startTurn((seat + 1) % this.seatCount);
    }

    private void playAi(int seat)
    {
        CardPile pile = this.piles[seat];
        boolean leading = this.currentState[0] == 120;
        // Never beat a partner.
        if (!leading && bothOrNeither(seat == this.landlord, this.lastPlayer == this.landlord))
        {
            this.pass(seat);
            return;
        }
        int[] ranks = null;
        // Any exception in the search is printed and treated as finding no play.
        try
        {
            ranks = this.searchPlay(seat);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Card[] chosen = ranks == null ? null : pickCards(pile, ranks);
        // A found play can still be rejected by commit; the fallback below then runs.
        if (chosen != null && this.commit(seat, chosen))
        {
            return;
        }
        // The fallback leads the lowest single, or passes when following.
        if (leading)
        {
            this.commit(seat, new Card[] { pile.lastCard() });
        }
        else
        {
            this.pass(seat);
        }
    }

    /**
     * Ranks of the AI's play, or null. The runs of the AI's own partition of its hand come first:
     * of those that beat the table, the one with the lowest adjusted score. When following and no
     * run fits, the searches for a beating group, then for a bomb.
     */
    private int[] searchPlay(int seat)
    {
        CardPile pile = this.piles[seat];
        // The seat's rarity is passed to every search as its strength level.
        int level = this.cards[seat].getRarity();
        // The size of the next seat's hand feeds Scoring.adjustedScore.
        int nextCount = this.piles[(seat + 1) % this.seatCount].size();
        MatchFinder finder = null;
        ComboSolver solver = null;
        // Three seats search with a MatchFinder, four with a ComboSolver. Only one of the two is
        // ever non-null.
        if (this.seatCount == 3)
        {
            finder = new MatchFinder(pile.cards, this.aiMode, level, NO_SCORE, this.classifier, this.cards[seat]);
        }
        else
        {
            solver = new ComboSolver(pile.cards, this.aiMode, level, NO_SCORE, this.classifier, this.cards[seat]);
        }
        // The AI's own partition of its hand into runs, taken from its card ids.
        Vector split = new StrategyHolder(pile.getIds(), this.aiMode, level).getResult(false);
        int[] best = null;
        int bestValue = 0;
        for (int i = 0; i < split.size(); ++i)
        {
            RunEntry run = (RunEntry) split.elementAt(i);
            if (run == null)
            {
                continue;
            }
            int[] ranks = finder != null ? finder.expandPattern(run) : solver.expandPattern(run);
            if (ranks == null || ranks.length == 0)
            {
                continue;
            }
            if (!HandClassifier.isBetter(this.classifier.encode(ranks), this.currentState))
            {
                continue;
            }
            // The lowest adjusted score wins; on a tie, the earlier run is kept.
            int value = Scoring.adjustedScore(run, seat, this.lastPlayer, nextCount);
            if (best == null || value < bestValue)
            {
                best = ranks;
                bestValue = value;
            }
        }
        // When leading, the result is returned even if null; playAi then leads its lowest single.
        if (best != null || this.currentState[0] == 120)
        {
            return best;
        }
        // A table state of type 7 or 8 makes the fallback search look for bombs.
        boolean bomb = this.currentState[0] == 7 || this.currentState[0] == 8;
        if (finder != null)
        {
            // The broader search runs only if searchBestMatch returns false. bestCards may still
            // be null.
            if (!finder.searchBestMatch(this.currentState, false))
            {
                finder.searchMatches(bomb);
            }
            return finder.bestCards;
        }
        if (!solver.solve(this.currentState, false))
        {
            solver.search(bomb);
        }
        return solver.bestCards;
    }

    // For each rank, the next unused card of that rank in the hand; null if one is missing.
    private static Card[] pickCards(CardPile pile, int[] ranks)
    {
        Card[] chosen = new Card[ranks.length];
        boolean[] used = new boolean[pile.cards.length];
        // The used flags keep a repeated rank from taking the same card twice. For example, ranks
        // {5, 5} take two different fives.
        for (int i = 0; i < ranks.length; ++i)
        {
            int j = 0;
            while (j < used.length && (used[j] || pile.cards[j].rank != ranks[i]))
            {
                ++j;
            }
            if (j == used.length)
            {
                return null;
            }
            used[j] = true;
            chosen[i] = pile.cards[j];
        }
        return chosen;
    }

    // ---------------------------------------------------------------- settle and result

    private void startSettle(int seat)
    {
        int i;
        this.winner = seat;
        boolean landlordWon = seat == this.landlord;
        // For example, bid 2 with two skills used gives 2 * 4 * 5 = 40.
        this.damage = this.baseScore * this.multiplier * DAMAGE;
        for (i = 0; i < this.seatCount; ++i)
        {
            this.shownHp[i] = this.cards[i].getHp();
            this.stepIndices[i] = 0;
        }
        // If the landlord wins, each other seat loses damage. Otherwise the landlord alone loses
        // damage times (seats - 1), for example 40 * 2 = 80 with three seats.
        if (landlordWon)
        {
            for (i = 0; i < this.seatCount; ++i)
            {
                if (i != this.landlord)
                {
                    this.cards[i].changeHp(-this.damage);
                }
            }
        }
        else
        {
            this.cards[this.landlord].changeHp(-this.damage * (this.seatCount - 1));
        }
        // The human earns the same amount on either side, as long as that side won.
        if (this.isWinnerSide(this.human))
        {
            this.battlePoints += this.damage * (this.seatCount - 1);
        }
        this.enabled = false;
        this.ticks = 0;
        this.phase = SETTLE;
    }

    private boolean isWinnerSide(int seat)
    {
        // True when the seat is on the same side as the winner: both landlord, or both not.
        return bothOrNeither(seat == this.landlord, this.winner == this.landlord);
    }

    private void tickSettle()
    {
        int i;
        ++this.ticks;
        for (i = 0; i < this.seatCount; ++i)
        {
            // stepIndices stops at 2. drawSeats uses it to index the forward and backward offsets.
            if (this.stepIndices[i] < 2)
            {
                ++this.stepIndices[i];
            }
            // The shown HP counts towards the real one, one point per tick.
            int hp = this.cards[i].getHp();
            if (this.shownHp[i] > hp)
            {
                --this.shownHp[i];
            }
            else if (this.shownHp[i] < hp)
            {
                ++this.shownHp[i];
            }
        }
        if (this.ticks < SETTLE_TICKS)
        {
            return;
        }
        // The human's 0 HP is checked first, so it counts as a loss even if an opponent also
        // reached 0.
        if (this.cards[this.human].getHp() == 0)
        {
            this.startResult(false);
            return;
        }
        // Any opponent at 0 HP wins the battle for the human.
        for (i = 0; i < this.human; ++i)
        {
            if (this.cards[i].getHp() == 0)
            {
                this.startResult(true);
                return;
            }
        }
        // No seat is out, so another hand is dealt and the first bidder moves on.
        this.startDeal();
    }

    private void startResult(boolean win)
    {
        this.won = win;
        this.ticks = 0;
        this.phase = RESULT;
    }

    private void tickResult()
    {
        ++this.ticks;
        if (this.ticks < BANNER_TICKS)
        {
            return;
        }
        // After the banner wait, the result stays on screen until fire or the left soft key is
        // pressed.
        if (!BaseCanvas.wasPressed(KEY_FIRE) && !BaseCanvas.wasPressed(KEY_SOFT_LEFT))
        {
            return;
        }
        if (this.kind == 3)
        {
            this.finishFreeBattle();
            return;
        }
        if (!this.won)
        {
            // A lost story battle leaves the stage without rewards.
            this.screen.changeState(5, 2);
            this.screen.playScene.resetStage();
            return;
        }
        // Rewards are granted before the status panel opens, so it can mark the new skills.
        this.rewardStage();
        this.startStatus();
    }

    private void finishFreeBattle()
    {
        // The human's level points grow by ten per battle point and are capped at 99999. For
        // example, 30 points add 300.
        int character = ArrayUtil.baseCharacterId(this.cards[this.human].getCharacterId());
        this.screen.levels[character] += this.battlePoints * 10;
        if (this.screen.levels[character] > 99999)
        {
            this.screen.levels[character] = 99999;
        }
        if (this.won)
        {
            ++this.screen.winCount;
        }
        // Saved before leaving, so the new level and win count are kept.
        this.screen.saveData();
        this.screen.changeState(5, 2);
        this.screen.playScene.setState(15);
    }

    // Kind 1 win: exp, one skill dropped by each opponent, the opponents unlocked for free battle.
    private void rewardStage()
    {
        CardGroup hero = this.cards[this.human];
        // The hero gains exp equal to ten times the battle points.
        hero.addExp(this.battlePoints * 10);
        this.dropped = new byte[0];
        for (int i = 0; i < this.human; ++i)
        {
            CardGroup opponent = this.cards[i];
            // Each opponent offers the first skill it has equipped. It is given only if the hero
            // has it neither equipped nor in reserve.
            if (opponent.getSelectedCount() > 0)
            {
                byte id = (byte) opponent.getSelectedAt(0);
                if (!owns(hero, id))
                {
                    hero.addReserve(new byte[] { id });
                    // The dropped array grows by one for each skill given.
                    byte[] more = new byte[this.dropped.length + 1];
                    System.arraycopy(this.dropped, 0, more, 0, this.dropped.length);
                    more[this.dropped.length] = id;
                    this.dropped = more;
                }
            }
            int character = ArrayUtil.baseCharacterId(opponent.getCharacterId());
            // Only base ids below 30 are unlocked.
            if (character < 30)
            {
                this.screen.unlocked[character] = true;
            }
        }
        ++this.screen.winCount;
    }

    private static boolean owns(CardGroup group, byte id)
    {
        // Looks in both the reserve and the equipped list.
        return contains(group.reserve, id) || contains(group.selected, id);
    }

    private static boolean contains(byte[] ids, int id)
    {
        for (int i = 0; i < ids.length; ++i)
        {
            if (ids[i] == id)
            {
                return true;
            }
        }
        return false;
    }

    private void clearStage()
    {
        // Progress advances only when the player clears the newest unlocked stage and progress is
        // below 30; replaying an earlier stage does not advance it.
        if (GameView.storyStage == GameView.progress && GameView.progress < 30)
        {
            ++GameView.progress;
            ++this.screen.round;
        }
        // Saved before leaving the battle, so the cleared stage is kept.
        this.screen.rated = true;
        this.screen.saveData();
        this.screen.changeState(5, 2);
        this.screen.playScene.resetStage();
    }

    // ---------------------------------------------------------------- status panel

    private void startStatus()
    {
        // An offset of 120 means the panel is fully open; each tick moves it 20, so opening takes
        // 6 ticks.
        this.scrollOffset = 120;
        this.closing = false;
        this.selectedRow = 0;
        this.selectedColumn = 0;
        this.phase = STATUS;
    }

    private void tickStatus()
    {
        if (this.closing)
        {
            // The panel slides apart again, 20 per tick, and the game moves on once the offset
            // reaches 120.
            this.scrollOffset += 20;
            if (this.scrollOffset < 120)
            {
                return;
            }
            this.scrollOffset = 120;
            // After saving, the script restarts at the segment after this battle.
            this.screen.saveData();
            ++this.battlesWon;
            GameView.stopMusic(true);
            this.story = new StoryScene(this.screen, "stage_" + GameView.storyStage, currentLine + this.battlesWon);
            this.phase = STORY;
            return;
        }
        // Keys are ignored until the panel has closed over the screen.
        if (this.scrollOffset > 0)
        {
            this.scrollOffset -= 20;
            return;
        }
        // The skill strip lists the equipped skills first, then the reserve.
        int total = this.stats.selected.length + this.stats.reserve.length;
        if (BaseCanvas.wasPressed(KEY_UP))
        {
            // Adding 4 with % 5 moves up one of the five rows, wrapping from row 0 to row 4.
            this.selectedRow = (this.selectedRow + 4) % 5;
        }
        else if (BaseCanvas.wasPressed(KEY_DOWN))
        {
            this.selectedRow = (this.selectedRow + 1) % 5;
        }
        else if (BaseCanvas.wasPressed(KEY_LEFT))
        {
            if (this.selectedRow == 4 && total > 0)
            {
                // The column wraps over all skills, equipped and reserve together.
                this.selectedColumn = (this.selectedColumn + total - 1) % total;
            }
        }
        else if (BaseCanvas.wasPressed(KEY_RIGHT))
        {
            if (this.selectedRow == 4 && total > 0)
            {
                this.selectedColumn = (this.selectedColumn + 1) % total;
            }
        }
        else if (BaseCanvas.wasPressed(KEY_FIRE))
        {
            this.statusAction(total);
        }
        else if (BaseCanvas.wasPressed(KEY_SOFT_LEFT) || BaseCanvas.wasPressed(KEY_SOFT_RIGHT))
        {
            this.closing = true;
        }
    }

    // Rows 0..3 spend one earned point on that stat; row 4 equips or unequips a skill.
    private void statusAction(int total)
    {
        if (this.selectedRow < 4)
        {
            // Stat 4 holds unspent points. One point moves into the selected stat, and only while
            // some remain.
            if (this.stats.getStat(4) > 0)
            {
                this.stats.transferStat(this.selectedRow, 4, 1);
            }
            return;
        }
        // Guards against a column left past the end after the list shrank.
        if (this.selectedColumn >= total)
        {
            return;
        }
        int equipped = this.stats.selected.length;
        // Columns below equipped unequip a skill; later columns equip reserve entry column -
        // equipped, and a refused equip shows the reject effect.
        if (this.selectedColumn < equipped)
        {
            this.stats.deselect(this.selectedColumn);
        }
        else if (!this.stats.selectReserve(this.selectedColumn - equipped))
        {
            GameView.startEffect(3, false);
        }
    }

    // ---------------------------------------------------------------- table helpers

    private int positionOf(int seat)
    {
        // Turns a seat into a screen position, with the human at 0. For example, with three seats
        // and the human in seat 2, seat 0 is position 1 (right) and seat 1 is position 2 (left).
        return (seat - this.human + this.seatCount) % this.seatCount;
    }

    private int[] anchorOf(int position)
    {
        return this.seatCount == 3 ? SEATS_3[position] : SEATS_4[position];
    }

    private void setPlayed(int seat, Card[] shown)
    {
        switch (this.positionOf(seat))
        {
        case 0:
            this.bottomSlots = shown;
            break;
        case 1:
            this.rightSlots = shown;
            break;
        case 2:
            // Position 2 is the left seat with three players and the top seat with four.
            if (this.seatCount == 3)
            {
                this.leftSlots = shown;
            }
            else
            {
                this.topSlots = shown;
            }
            break;
        default:
            this.leftSlots = shown;
            break;
        }
    }

    private void clearPlayed()
    {
        this.bottomSlots = null;
        this.rightSlots = null;
        this.topSlots = null;
        this.leftSlots = null;
    }

    private boolean humanCanAct()
    {
        // Drives the HUD edge prompts in render: they appear only when a key would do something.
        switch (this.phase)
        {
        case BID:
        case PLAY:
            return this.cursor == this.human;
        case RESULT:
            return this.ticks >= BANNER_TICKS;
        case STATUS:
            return this.scrollOffset == 0 && !this.closing;
        }
        return false;
    }

    // ---------------------------------------------------------------- render

    public void render(Graphics g)
    {
        if (this.paused)
        {
            // Same prompt as GameView's pause screen.
            GraphicsUtil.fillScreen(g, 0);
            // The prompt shows on every other 8 ms slice of the clock, so it flickers.
            if (System.currentTimeMillis() / 8L % 2L == 1L)
            {
                GraphicsUtil.drawSmallString(g, "~请按确定键~", BaseCanvas.screenWidth >> 1, BaseCanvas.screenHeight >> 1, 33, 16777215);
            }
            return;
        }
        // While the script runs, only the story scene is drawn.
        if (this.phase == STORY)
        {
            this.story.paint(g);
            return;
        }
        this.screen.drawAnim(g, 2, true);
        this.screen.drawCorners(g);
        this.animators[0].draw(g, 0, 0);
        this.animators[1].draw(g, 0, 0);
        if (this.phase == INTRO)
        {
            this.drawIntro(g);
            return;
        }
        this.drawSeats(g);
        this.drawKitty(g);
        this.drawPlayed(g);
        // The score slot is hidden while dealing, before a bid sets the base score.
        if (this.phase != DEAL)
        {
            this.drawItemSlot(g, 4, 4, this.multiplier, this.baseScore, true);
        }
        this.drawBubbles(g);
        this.drawHand(g);
        this.drawGauge(g);
        this.drawClock(g);
        boolean canAct = this.humanCanAct();
        // Passing -1 hides the edge prompts.
        this.screen.drawHudEdges(g, canAct ? 0 : -1, canAct ? 2 : -1);
        switch (this.phase)
        {
        case BID:
            this.drawBidButtons(g);
            break;
        case SETTLE:
            this.drawCalc(g);
            break;
        case RESULT:
            this.drawBanner(g);
            break;
        case STATUS:
            this.drawStatus(g);
            break;
        }
    }

    // The opponents' icons slide in from the left, the human's from the right.
    private void drawIntro(Graphics g)
    {
        int i;
        // The opponents' images are offset from the left edge and the human's from the right edge
        // by the same per-row offsets.
        for (i = 0; i < this.firstRowImages.length; ++i)
        {
            GraphicsUtil.drawImageAt(g, this.firstRowImages[i], this.rowOffsets[i], this.firstRowY[i], 36);
        }
        for (i = 0; i < this.secondRowImages.length; ++i)
        {
            GraphicsUtil.drawImageAt(g, this.secondRowImages[i], BaseCanvas.screenWidth - this.rowOffsets[i], this.secondRowY[i], 40);
        }
    }

    // Portraits with HP and name (opponents first, the human last), and the opponents' card backs.
    private void drawSeats(Graphics g)
    {
        for (int i = 0; i < this.seatCount; ++i)
        {
            int position = this.positionOf(i);
            int[] anchor = this.anchorOf(position);
            int x = anchor[0];
            int y = anchor[1];
            if (this.phase == SETTLE)
            {
                // During settle the winners step forward and the losers step back, by up to two
                // offsets.
                int[] offset = this.isWinnerSide(i) ? this.forwardOffsets[this.stepIndices[i]] : this.backwardOffsets[this.stepIndices[i]];
                x += offset[0];
                y += offset[1];
            }
            this.drawPlayerCard(g, x, y, i, true, false);
            this.drawName(g, ArrayUtil.baseCharacterId(this.cards[i].getCharacterId()), x, y + 14);
            if (i == this.human)
            {
                continue;
            }
            // While dealing, each opponent shows as many card backs as have been dealt so far.
            int count = this.phase == DEAL ? this.slotIndex : this.piles[i].size();
            // The top seat's backs are drawn as a row; the side seats' as a column at x 226
            // (right) or 14 (left).
            if (position == 2 && this.seatCount == 4)
            {
                this.drawRow(g, count, 120, 90, 0, 3, 110, 10);
            }
            else
            {
                this.drawColumn(g, count, position == 1 ? 226 : 14, 150, 0, 3, 1, 70, 6);
            }
        }
    }

    // The deck pile while dealing, the kitty face down while bidding and face up afterwards.
    private void drawKitty(Graphics g)
    {
        if (this.phase == DEAL)
        {
            // The deck shows the cards not yet dealt to any seat; each deal tick removes one per
            // seat.
            this.drawProgressBar(g, this.deck.length - this.seatCount * this.slotIndex - Board.bottomCount);
        }
        else if (this.phase == BID)
        {
            this.drawRow(g, this.kitty.length, 120, 18, 0, 3, 60, 14);
        }
        else
        {
            this.drawSlotGrid(g, this.kitty, 120, 4, 8, 14, 0, 0, false, this.zeros);
        }
    }

    private void drawPlayed(Graphics g)
    {
        this.drawSlotGrid(g, this.bottomSlots, 120, 140, 10, 14, 0, 18, false, this.zeros);
        if (this.rightSlots != null)
        {
            // The right seat's played cards are drawn by count through drawRightSlots.
            this.drawRightSlots(g, this.rightSlots.length, 170, 118, 10);
        }
        this.drawSlotGrid(g, this.leftSlots, 70, 118, 6, 12, 0, 18, false, this.zeros);
        this.drawSlotGrid(g, this.topSlots, 120, 96, 8, 12, 0, 18, false, this.zeros);
    }

    // Bids in BID; "不出" (pass) bubbles in PLAY.
    private void drawBubbles(Graphics g)
    {
        for (int i = 0; i < this.seatCount; ++i)
        {
            int position = this.positionOf(i);
            if (this.phase == BID)
            {
                // Seats that have not bid yet show no bubble.
                if (this.bids[i] != -1)
                {
                    this.drawStateLabel(g, position, this.bids[i]);
                }
            }
            else if (this.phase == PLAY && this.passed[i])
            {
                // The pass bubble is drawn at the anchor where drawStateLabel puts its icon.
                int[] anchor = LABEL_ANCHORS[position];
                this.drawStateLabel(g, position, -1);
                this.drawSpriteFrame(g, 28, anchor[0], anchor[1], 4, 0, 10);
                this.drawSpriteFrame(g, 28, anchor[0], anchor[1], 6, 0, 6);
            }
        }
    }

    private void drawHand(Graphics g)
    {
        Card[] hand = this.piles[this.human].cards;
        if (this.phase == DEAL)
        {
            // While dealing, the human's hand grows by one card each tick.
            hand = new Card[this.slotIndex];
            System.arraycopy(this.piles[this.human].cards, 0, hand, 0, this.slotIndex);
        }
        // The cursor is shown only on the human's play turn; the selectable bits draw the raised
        // cards lifted.
        this.drawSlotGrid(g, hand, 132, 214, 9, 20, 8, 18, this.phase == PLAY && this.cursor == this.human, this.selectable);
    }

    private void drawGauge(Graphics g)
    {
        this.drawTimeline(g, this.stats.selected, 0);
        if (this.phase == PLAY && this.cursor == this.human && this.skillIndex >= 0 && this.skillIndex < this.stats.selected.length)
        {
            // Maps the skill's cost onto the gauge sprite's width. For example, cost 50 on a
            // 100-pixel gauge with 200 max attack power gives x = 18 + 25 = 43.
            int x = 18 + GameView.cardRanks[this.stats.selected[this.skillIndex]] * this.spriteSizes[45][0] / this.stats.getMaxAttackPower();
            this.drawBadgeIcon(g, x - 5, 249, false);
        }
    }

    private void drawClock(Graphics g)
    {
        if (this.phase != PLAY || this.cursor != this.human)
        {
            return;
        }
        this.drawIconAt(g, 196, 4);
        // Rounds the timer up to whole thousands, so 1500 shows as 2 and 1 shows as 1.
        this.drawNumbers(g, ArrayUtil.toDigits((this.timer + 999) / 1000), 216, 8, 0);
    }

    private void drawBidButtons(Graphics g)
    {
        if (this.cursor != this.human)
        {
            return;
        }
        for (int c = 0; c < 4; ++c)
        {
            // Buttons 1 up to the highest bid are drawn disabled, the same buttons moveHover
            // skips.
            this.drawCardPick(g, c, 24 + 50 * c, 150, c != 0 && c <= this.highestBid, c == this.hoverIndex);
        }
    }

    // Base score, multiplier and damage, then every seat's HP counting down.
    private void drawCalc(Graphics g)
    {
        int i;
        this.drawHeaderIcon(g);
        int[] values = { this.baseScore, this.multiplier, this.damage };
        for (i = 0; i < values.length; ++i)
        {
            this.drawSlotCell(g, i, 40, 60 + 24 * i);
            this.drawNumbers(g, ArrayUtil.toDigits(values[i]), 200, 62 + 24 * i, 8);
        }
        for (i = 0; i < this.seatCount; ++i)
        {
            this.drawName(g, ArrayUtil.baseCharacterId(this.cards[i].getCharacterId()), 80, 140 + 22 * i);
            // Each seat's HP bar animates from the shown value toward the real one.
            this.drawAnimatedScroll(g, this.shownHp[i], this.cards[i].getHp(), 200, 137 + 22 * i, 8, false, 1);
        }
    }

    private void drawBanner(Graphics g)
    {
        if (!this.won)
        {
            // A loss shows a different banner sprite in story and free battles.
            this.drawSlideIn(g, this.sprites[this.kind == 1 ? 29 : 25], this.ticks, true);
        }
        else if (this.ticks <= 10)
        {
            // A win shows a counter for the first 10 ticks, then the orbiting sprite.
            this.drawCounter(g, this.ticks, true);
        }
        else
        {
            this.drawOrbit(g, this.sprites[55], this.sprites[55], 0);
        }
    }

    // drawMainPanel moves its upper part up and its lower part down by scrollOffset; the values
    // drawn here follow the same parts.
    private void drawStatus(Graphics g)
    {
        int i;
        this.drawMainPanel(g, this.scrollOffset);

        // Shifts the upper part up by the scroll offset; the translate at the end of this block
        // undoes it.
        g.translate(0, -this.scrollOffset);
        for (i = 0; i < 4; ++i)
        {
            int y = 58 + 22 * i;
            this.drawNumbersAligned(g, ArrayUtil.toDigits(this.stats.getStat(i)), 100, y, 8, true);
            if (this.stats.getStat(4) > 0)
            {
                GraphicsUtil.drawImageAt(g, this.sprites[40], 104, y, 20);
            }
        }
        if (this.selectedRow < 4)
        {
            this.drawPointer(g, 8, 58 + 22 * this.selectedRow);
        }
        GraphicsUtil.drawImageAt(g, this.sprites[35], 170, 81, 20);
        this.drawNumbersAligned(g, ArrayUtil.toDigits(this.stats.getLevel()), 228, 81, 8, true);
        this.drawNumbersAligned(g, ArrayUtil.toDigits(this.stats.getExp()), 228, 101, 8, true);
        this.drawNumbersAligned(g, ArrayUtil.toDigits(this.stats.getExpForNextLevel()), 228, 121, 8, true);
        this.drawNumbersAligned(g, ArrayUtil.toDigits(this.stats.getStat(4)), 228, 141, 8, true);
        g.translate(0, this.scrollOffset);

        // Skill strip: equipped skills (with a glow), then the reserve, five per page.
        g.translate(0, this.scrollOffset);
        int equipped = this.stats.selected.length;
        int total = equipped + this.stats.reserve.length;
        // The page starts at the multiple of 5 at or below the column. For example, column 7 shows
        // skills 5 to 9, with the pointer in slot 2.
        int first = this.selectedColumn / 5 * 5;
        for (i = 0; i < 5 && first + i < total; ++i)
        {
            int k = first + i;
            int id = k < equipped ? this.stats.selected[k] : this.stats.reserve[k - equipped];
            int x = 36 + 42 * i;
            if (k < equipped)
            {
                GraphicsUtil.drawImageAt(g, this.sprites[44], x, 193, 3);
            }
            this.drawCardBadge(g, id, x, 193, true);
            if (contains(this.dropped, id))
            {
                this.drawSpriteFrame(g, 36, x + 19, 174, 0, 0, 24);
            }
        }
        if (this.selectedRow == 4 && total > 0)
        {
            this.drawPointer(g, 30 + 42 * (this.selectedColumn % 5), 160);
        }
        // Restores the translation so the next draw starts at the origin.
        g.translate(0, -this.scrollOffset);
    }
}
