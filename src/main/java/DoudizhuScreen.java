/*
 * Runs one three-seat Doudizhu table, with human at seat 0 and cpu1 and cpu2 at seats 1 and 2, and
 * paints it. decideMove reads handType and the card counts of the seats named by turnSeat,
 * leadSeat and landlordSeat. It passes a pile and playBuffer to CardRules finders and writes the
 * chosen combination code back into handType. drawPlayScreen builds each frame from the same
 * public fields and lays the skill, score or match-end screen over it according to phase. setLevel
 * must come before loadStage(1), and every drawing method needs the fields its stages fill.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One table of three seats: human, cpu1 and cpu2. decideMove picks the
 * computer's cards through a state machine. The class also draws the skill, result and score
 * screens, and loads its images in numbered stages through loadStage, which reset releases again.
 */
public final class DoudizhuScreen {
   /**
    * Screen state tested while drawing: 3 shows the human's bid choice, 5 the skill hint and card
    * cursor, 10 the skill menu, 12 the score table, and 13 replaces the table with the match-end
    * screen. loadStage(9) sets it to 0 and reset sets it to -1.
    */
   public int phase;
   /**
    * Within this class only reset writes pendingPhase and nextPhase, setting both to -1, and no
    * method here reads them.
    */
   public int pendingPhase;
   public int nextPhase;
   public boolean paused = false;
   /**
    * deck and bottomCards are static and shared by every instance.
    */
   public static int[] deck = null;
   /**
    * Holds three cards from loadStage(1), drawn at the top centre as backs (card action 54) until
    * landlordChosen is set. Because the field is static, another instance's loadStage(1) or reset
    * replaces or clears it for this one as well.
    */
   public static int[] bottomCards = null;
   static int inputKey;
   /**
    * Seat 0. It is the only pile built before loadStage(1), and reset keeps it, clearing only its
    * cards.
    */
   CardPile human;
   /**
    * Seat 1, whose name and fan are drawn at the top left of the play screen. Each loadStage(1)
    * with a level from 0 to 5 replaces it with a new pile.
    */
   CardPile cpu1;
   /**
    * Seat 2, drawn at the top right, and rebuilt by loadStage(1) together with cpu1.
    */
   CardPile cpu2;
   /**
    * Values 0 to 5 pick both opponents and bidLevel in loadStage(1). The same value is passed as
    * the stake index, so a new match's cpu2 starts with GameConfig.stakeLevels[level] chips.
    */
   int level;
   public static int lastBid;
   boolean pulseDown;
   /**
    * While set, and while turnSeat is above 0, a small panel with one to three dots is drawn at
    * that seat's panelBounds entry.
    */
   boolean aiThinking;
   boolean effectPlaying;
   boolean mustLead;
   /**
    * Only the values 3, 4 and 6 show an effect while effectPlaying is set. 3 draws
    * effectSprites[2] and 6 draws effectSprites[1], both at flyX and flyY, while 4 draws
    * effectSprites[0] at effectX and effectY.
    */
   int playedType;
   int effectFrame;
   /**
    * Seat index of the landlord. decideMove compares it with turnSeat and leadSeat to choose
    * finders and bounds, and drawSeat puts landholderImage after this seat's name once
    * landlordChosen is set.
    */
   public int landlordSeat;
   public int effectTick;
   /**
    * Seat whose move it is. decideMove maps 0 to human, 1 to cpu1 and any other value to cpu2. The
    * thinking popup shows only for values above 0, and the pass sprite is drawn at seat (turnSeat
    * + 1) % 3.
    */
   public int turnSeat;
   public int minBid;
   /**
    * Chooses the top half of winOrLoseImage on both result screens. In drawMatchEnd it also picks
    * the taunt text and the one-key hint, unless continueMode overrides it.
    */
   public boolean matchOver;
   /**
    * A score-table row whose index equals winnerSeat or partnerSeat gets the highlight corner,
    * fill, result mark and sign frame. A value outside 0 to 2 highlights no row through that
    * field.
    */
   public int winnerSeat;
   public int partnerSeat;
   public boolean itemUsed;
   /**
    * Until this is set, each seat's bid is shown and the bottom cards are drawn face down. After
    * it is set, the bottom cards are shown face up and the landlord's seat gets its mark.
    */
   public boolean landlordChosen;
   public int animFrame;
   /**
    * While set, passSprite is stepped and drawn every frame at the seat that comes before turnSeat
    * in the order 0, 2, 1.
    */
   public boolean showPass;
   /**
    * While set, tauntText is drawn in a 66 px wide panel at panelBounds[talkingSeat], and the
    * panel grows to fit the wrapped lines.
    */
   public boolean taunting;
   public int roundScore;
   public String tauntText;
   public long lastTauntSeconds;
   public long nowSeconds;
   /**
    * The human's pending bid. drawCall shows 0 to 2 as 1 to 3 points and any value of 3 or more as
    * passImage.
    */
   public int bidChoice;
   /**
    * loadStage(1) sets this from level and leaves it unchanged for levels outside 0 to 5. No
    * method in this class reads it.
    */
   public int bidLevel;
   public int winningBid;
   /**
    * Round results for rows 0, 1 and 2 of the score table. Each is drawn with a sign image that
    * drawScoreTable places using the value drawNumber returns for that row.
    */
   public int selfDelta;
   public int rightDelta;
   public int leftDelta;
   public int animTick;
   public int animStep;
   public int selectionStart;
   /**
    * One slot per handCards position, 20 slots from loadStage(1). Any entry other than -1 raises
    * the card in that position by 8 px. reset does not clear it.
    */
   public int[] selectedCards;
   /**
    * A 20-entry working buffer from loadStage(1). decideMove passes it to every CardRules finder
    * and reads playBuffer[0] as the first card of the play on the table. The four-of-a-kind and
    * triple-with-pair searches set every entry to -1 before writing their picks from index 0, and
    * reset also fills it with -1.
    */
   public int[] playBuffer;
   /**
    * 20 entries from loadStage(1). reset fills it with -1, and nothing else in this class touches
    * it.
    */
   public int[] tableCards;
   /**
    * One card array per seat, drawn centred on that seat's play spot at 11 px steps. A null entry
    * draws nothing for that seat, and reset drops the whole array.
    */
   public int[][] shownPlays;
   /**
    * Combination code that decideMove reads as the type to answer and then overwrites with its
    * choice. 20 is written when nothing answers, and an input of 20 makes decideMove pick a free
    * play instead.
    */
   public int handType;
   /**
    * Hand slot under the finger. drawFinger moves the finger 11 px per slot, the same step as the
    * hand row, so slot n points at handCards[n].
    */
   public int cardCursor;
   /**
    * Seat whose play is on the table. Every card-count test in decideMove reads this seat's pile,
    * except the hand-size test in case 20.
    */
   public int leadSeat;
   private boolean newMatch;
   /**
    * Chips carried between matches. initOpponents copies a new opponent's chips here and builds a
    * continued match's opponent from this value. Nothing in this class copies a pile's later coin
    * changes back here.
    */
   public int cpu1Coins = 0;
   public int cpu2Coins = 0;
   /**
    * When set, drawSkillMenu draws only the target finger, and only for items 0, 1 and 3, instead
    * of the whole menu.
    */
   boolean choosingTarget;
   /**
    * Shows a one-line notice box over the skill menu. Its text depends on itemIndex, doubleUsed,
    * shieldUsed and extraCardFlag.
    */
   boolean showItemNotice;
   /**
    * Must be 0 or 1, because it indexes the two finger x positions in drawSkillMenu.
    */
   int itemTarget;
   boolean doubleUsed;
   boolean shieldUsed;
   boolean extraCardFlag;
   /**
    * While set, the human's play spot shows the pass panel and the card finger is hidden.
    */
   boolean confirmPass;
   public boolean continueMode;
   int selectionEnd;
   /**
    * Index into panelBounds for the taunt panel, so only values 0 to 2 are valid.
    */
   int talkingSeat;
   /**
    * Position of the rocket effect sprite, used when playedType is 4.
    */
   int effectX;
   int effectY;
   /**
    * The x and y of each seat's popup panel: seat 0 near the lower left and seats 1 and 2 below
    * the top corners. With a 240 px screen, seat 2 sits at x 148. The thinking popup never uses
    * row 0, but the taunt can use any row.
    */
   int[][] panelBounds = new int[][]{{7, 175}, {66, 50}, {GameUtil.screenWidth - 66 - 26, 50}};
   /**
    * Moves both skill-menu arrows outward by this many pixels: the left one further left and the
    * mirrored right one further right.
    */
   int arrowOffset;
   /**
    * Vertical offset added to the card finger and the bid finger, so changing it moves both
    * fingers up or down together.
    */
   int pulseStep;
   boolean arrowDown;
   int popupTick = 0;
   /**
    * Sets the dot count of the thinking popup as (popupFrame + 3) % 3 + 1. For example 0 gives one
    * dot, 1 two, 2 three and 3 one again.
    */
   int popupFrame = 0;
   int highlightIndex = 0;
   int arrowTick = 0;
   /**
    * Position shared by the bomb and pair-straight effect sprites.
    */
   int flyX;
   int flyY;
   int[] effectSteps = new int[]{60, 45, 25, 18, 10, 7, 3, 1, 3, 7, 10, 18, 25, 45, 60};
   Sprite passSprite;
   int[][] buttonBounds = new int[][]{{50, 130}, {GameUtil.screenWidth - 50, 130}, {GameUtil.centerX, GameUtil.screenHeight - 90}};
   /**
    * The one sprite used for every card. drawCard and drawHand set its position and action before
    * each paint, so each card drawn covers the ones before it.
    */
   Sprite cardSprite;
   boolean dealing;
   /**
    * Card ids the human holds, in ascending order from slot 0, with -1 in the slots after the last
    * card. fillHandCards rebuilds it every frame. The hand row is spaced and centred by its
    * length, not by the number of cards held.
    */
   int[] handCards;
   /**
    * Number of bids placed so far, counted in the order 0, 2, 1 starting at firstBidder. A seat's
    * bid is drawn once that seat's place in the order is below bidCount.
    */
   int bidCount;
   boolean bidAnimating;
   int biddingSeat = -1;
   int lastPlaySeat = -1;
   /**
    * Seat that bids first. Together with bidCount it decides which seats' bids drawPlayScreen
    * shows.
    */
   int firstBidder;
   /**
    * Drawn on every play frame near the top right, at x screenWidth - 4 and y 5.
    */
   int multiplier;
   /**
    * Replaced by the tiles argument on every loadStage(3) call and kept by reset. Entry 0 gives
    * drawFrame its corners and side edges, entry 1 its inner pattern and entry 2 its top and
    * bottom strips. A null entry is skipped.
    */
   private Image[] borderTiles;
   /**
    * Sizes fixed by entry index at 10 by 20, 10 by 10 and 10 by 5, whatever the real image sizes
    * are. drawFrame steps its tiles by these values.
    */
   private int[] borderWidths;
   private int[] borderHeights;
   Image backGroundImage;
   Image[] statusBarImages;
   Image tableImage;
   Image goldIngotImage;
   Image numberFont;
   Image titleImage;
   /**
    * Selected skill, from 0 to 5. It picks the name row, the centre icon and the scrolling
    * description, and the icon wrap-around in drawSkillMenu only handles that range.
    */
   int itemIndex;
   /**
    * The x of the scrolling skill description. drawSkillMenu moves it 3 px left per call and wraps
    * it back to the right edge.
    */
   int scrollOffset;
   private Image skillTitleImage;
   private Image skillIconImage;
   private Image skillNameImage;
   private Image selectBoxImage;
   private Image arrowImage;
   Sprite skillSprite;
   /**
    * Built from effectPaths by loadEffectSprites, with matching indexes, and set to loop.
    */
   Sprite[] effectSprites;
   /**
    * Base paths of the four effect sprites, each completed with ".sprite" and ".png".
    * drawPlayScreen uses entry 0 for playedType 4, entry 1 for 6 and entry 2 for 3.
    */
   private String[] effectPaths = new String[]{"/effect/rocket", "/effect/pairStraight", "/effect/bombAndWin", "/effect/text"};
   Image landholderImage;
   private Image fingerImage;
   private Image peopleNameFont;
   private Image winOrLoseImage;
   private Image anyKeyImage;
   /**
    * Four images from loadStage(3). Entries 0 and 1 are the result marks for highlighted and plain
    * score rows, and entries 2 and 3 are the row corners for highlighted and plain rows.
    */
   private Image[] effectImages;
   /**
    * Drawn centred by drawCall for any value of 3 or more.
    */
   Image passImage;
   private Image addImage;
   Image pressSkillImage;

   /**
    * human uses character index 6 of the GameConfig tables. cpu1 and cpu2 stay
    * null until loadStage(1). The Form is created and not kept.
    */
   public DoudizhuScreen() {
      new Form("GameEngine");
      this.human = new CardPile(GameConfig.characterNames[6], GameConfig.characterIds[6], GameConfig.characterStats[0][6], GameConfig.characterStats[1][6], GameConfig.characterStats[2][6], GameConfig.characterStats[3][6]);
   }

   /**
    * Call before loadStage(1). level picks the opponents and bidLevel, and newMatch decides whether
    * opponent chips come from GameConfig or from cpu1Coins and cpu2Coins.
    */
   public final void setLevel(int level, boolean newMatch) {
      this.level = level;
      this.newMatch = newMatch;
   }

   /**
    * Index 6 belongs to human, so only 0 to 5 build an opponent. Other values leave that seat
    * as it was, which is null on first use.
    */
   private void initOpponents(int rightIndex, int leftIndex, int stakeIndex) {
      if (rightIndex > -1 && rightIndex < 6) {
         if (this.newMatch) {
            this.cpu1 = new CardPile(GameConfig.characterNames[rightIndex], GameConfig.characterIds[rightIndex], GameConfig.characterStats[0][rightIndex], GameConfig.characterStats[1][rightIndex], GameConfig.characterStats[2][rightIndex], GameConfig.characterStats[3][rightIndex]);
            // A new match records the chips it hands out in cpu1Coins and cpu2Coins. A
            // continued match builds its opponents from these fields, so they must be filled in
            // first, otherwise both opponents start with 0.
            this.cpu1Coins = this.cpu1.coins;
         } else {
            // A continued match builds the pile with fresh stats from GameConfig but with the
            // chips held in cpu1Coins. For example, an opponent who ended the last match with 340
            // chips starts with 340 only if 340 was stored in cpu1Coins first.
            this.cpu1 = new CardPile(GameConfig.characterNames[rightIndex], GameConfig.characterIds[rightIndex], GameConfig.characterStats[0][rightIndex], GameConfig.characterStats[1][rightIndex], GameConfig.characterStats[2][rightIndex], this.cpu1Coins);
         }
      }

      if (leftIndex > -1 && leftIndex < 6) {
         if (this.newMatch) {
            // In a new match, the left opponent's chips come from stakeLevels[stakeIndex], not from
            // characterStats[3] as for the right one.
            this.cpu2 = new CardPile(GameConfig.characterNames[leftIndex], GameConfig.characterIds[leftIndex], GameConfig.characterStats[0][leftIndex], GameConfig.characterStats[1][leftIndex], GameConfig.characterStats[2][leftIndex], GameConfig.stakeLevels[stakeIndex]);
            this.cpu2Coins = this.cpu2.coins;
         } else {
            this.cpu2 = new CardPile(GameConfig.characterNames[leftIndex], GameConfig.characterIds[leftIndex], GameConfig.characterStats[0][leftIndex], GameConfig.characterStats[1][leftIndex], GameConfig.characterStats[2][leftIndex], this.cpu2Coins);
         }
      }

   }

   // Picks the cards to play for the current combination state and sets the next state
   void decideMove(CardPile pile) {
      // The moving pile is chosen by turnSeat: 0 is human, 1 is cpu1 and any other
      // value is cpu2. Only its card count is used, and only in case 20.
      CardPile current;
      if (this.turnSeat == 0) {
         current = this.human;
      } else if (this.turnSeat == 1) {
         current = this.cpu1;
      } else {
         current = this.cpu2;
      }

      // Every branch below ends with the pile seated at leadSeat. When leadSeat equals landlordSeat,
      // the middle branch picks the landlord's pile, which is that same pile, so the landlordSeat tests
      // never change the result. All card counts tested in the switch are therefore those of the
      // leadSeat player, while the cards are searched in the pile argument.
      CardPile opponent;
      if (this.turnSeat == this.landlordSeat) {
         if (this.leadSeat == 0) {
            opponent = this.human;
         } else if (this.leadSeat == 1) {
            opponent = this.cpu1;
         } else {
            opponent = this.cpu2;
         }
      } else if (this.leadSeat == this.landlordSeat) {
         if (this.landlordSeat == 0) {
            opponent = this.human;
         } else if (this.landlordSeat == 1) {
            opponent = this.cpu1;
         } else {
            opponent = this.cpu2;
         }
      } else if (this.leadSeat == 0) {
         opponent = this.human;
      } else if (this.leadSeat == 1) {
         opponent = this.cpu1;
      } else {
         opponent = this.cpu2;
      }

      // handType holds the combination type to beat and is overwritten with the type that was found.
      // The values written here are 0, 1, 2, 3, 4, 5, 6, 7, 8, 13, 17, 18 and 20. Most answering
      // cases first try the finder that produces their own number, then findBomb with true (handType
      // 3), then findRocket (handType 4), and finally 20 when nothing fits. handType 4, and any value
      // without a case, takes the default branch and becomes 20. Case 20 branches only on the two
      // card counts.
      switch(this.handType) {
      case 0:
         // With more than 8 cards left, only findSingle is tried. The upper bound passed is
         // 14 when the landlord sits at leadSeat and 8 between two farmer seats.
         if (opponent.countCards() > 8) {
            if (this.leadSeat == this.landlordSeat) {
               // playBuffer[0] is the first card of the play on the table. When its rank is 13,
               // the search runs with both bounds at 14 and the last flag false instead of true.
               if (CardRules.cardRank(this.playBuffer[0]) == 13) {
                  // Example: the landlord sits at leadSeat with 12 cards, and the card on the
                  // table has rank 13. The call is then findSingle(pile, playBuffer, 14, 14,
                  // false, false); true gives handType 0 and false gives 20.
                  if (CardRules.findSingle(pile, this.playBuffer, 14, 14, false, false)) {
                     this.handType = 0;
                  } else {
                     this.handType = 20;
                  }
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 14, false, true)) {
                  this.handType = 0;
               } else {
                  this.handType = 20;
               }

               return;
            }

            // Reached whenever the leadSeat player is not the landlord, which includes the
            // landlord answering a farmer, so that answer is also searched with bound 8.
            if (CardRules.findSingle(pile, this.playBuffer, 0, 8, false, true)) {
               this.handType = 0;
               return;
            }

            this.handType = 20;
            return;
         }

         // With 2 to 8 cards left, only findAnySingle is tried, and only when the landlord is at
         // leadSeat or turnSeat. Two farmer seats always go to handType 20 here.
         if (opponent.countCards() <= 8 && opponent.countCards() > 1) {
            // Example: the landlord led a single and has 5 cards left. findAnySingle(pile,
            // playBuffer, 0, 14, false) decides between handType 0 and 20.
            if (this.leadSeat == this.landlordSeat) {
               if (CardRules.findAnySingle(pile, this.playBuffer, 0, 14, false)) {
                  this.handType = 0;
               } else {
                  this.handType = 20;
               }

               return;
            }

            // Here the leadSeat player is a farmer, so this branch is the landlord answering a
            // farmer. A farmer answering a farmer falls through to 20.
            if (this.turnSeat == this.landlordSeat) {
               if (CardRules.findAnySingle(pile, this.playBuffer, 0, 14, false)) {
                  this.handType = 0;
               } else {
                  this.handType = 20;
               }

               return;
            }

            this.handType = 20;
            return;
         }

         // One remaining card adds findSingle before findAnySingle, but only with the landlord at
         // leadSeat. A count of 0 matches none of the three tests, so the break leaves handType
         // unchanged.
         if (opponent.countCards() == 1) {
            // Example: the landlord has one card left after leading a single. A findSingle with
            // the last flag false is tried first, then findAnySingle, and 20 only when both fail.
            if (this.leadSeat == this.landlordSeat) {
               if (CardRules.findSingle(pile, this.playBuffer, 0, 14, false, false)) {
                  this.handType = 0;
               } else if (CardRules.findAnySingle(pile, this.playBuffer, 0, 14, false)) {
                  this.handType = 0;
               } else {
                  this.handType = 20;
               }

               return;
            }

            if (this.turnSeat == this.landlordSeat) {
               if (CardRules.findAnySingle(pile, this.playBuffer, 0, 14, false)) {
                  this.handType = 0;
               } else {
                  this.handType = 20;
               }

               return;
            }

            this.handType = 20;
            return;
         }
         break;
      case 1:
         // With the landlord at leadSeat and 4 to 10 cards left, a missing pair may drop to a
         // bomb (handType 3). With exactly 3 or more than 10 cards, only a pair up to bound 13 is
         // tried.
         if (opponent.countCards() > 2) {
            if (this.leadSeat == this.landlordSeat) {
               // Example: the landlord led a pair and holds 7 cards. A pair up to bound 13 is
               // tried, then a bomb. With 3 or with 11 or more cards, no bomb is tried.
               if (opponent.countCards() > 3 && opponent.countCards() <= 10) {
                  if (CardRules.findPair(pile, this.playBuffer, 0, 13, false, true)) {
                     this.handType = 1;
                  } else if (CardRules.findBomb(pile, this.playBuffer, true)) {
                     this.handType = 3;
                  } else {
                     this.handType = 20;
                  }

                  return;
               }

               if (CardRules.findPair(pile, this.playBuffer, 0, 13, false, true)) {
                  this.handType = 1;
               } else {
                  this.handType = 20;
               }

               return;
            }

            // Between farmer seats, pairs are bounded by 10 and there is no bomb fallback.
            if (CardRules.findPair(pile, this.playBuffer, 0, 10, false, true)) {
               this.handType = 1;
            } else {
               this.handType = 20;
            }

            return;
         }

         // This branch also catches a count of 0, so the break after it is never reached.
         // findAnyPair up to 12 is tried only with the landlord at leadSeat or turnSeat.
         if (opponent.countCards() <= 2) {
            if (this.leadSeat == this.landlordSeat) {
               if (CardRules.findAnyPair(pile, this.playBuffer, 0, 12, false)) {
                  this.handType = 1;
               } else {
                  this.handType = 20;
               }

               return;
            }

            // The leadSeat player is a farmer here, so only the landlord answers with findAnyPair,
            // and a farmer facing a farmer's pair passes with 20.
            if (this.turnSeat == this.landlordSeat) {
               if (CardRules.findAnyPair(pile, this.playBuffer, 0, 12, false)) {
                  this.handType = 1;
               } else {
                  this.handType = 20;
               }

               return;
            }

            this.handType = 20;
            return;
         }
         break;
      case 2:
         // With the landlord at leadSeat and 6 to 12 cards left, a bomb is the fallback. Otherwise
         // only findTriple is tried, bounded by 13 with the landlord at leadSeat and by 8 between
         // farmer seats.
         if (this.leadSeat == this.landlordSeat) {
            // Example: the landlord led a triple and holds 8 cards. findTriple up to 13 is tried
            // first, and a bomb becomes handType 3 when no triple is found.
            if (opponent.countCards() > 5 && opponent.countCards() <= 12) {
               if (CardRules.findTriple(pile, this.playBuffer, 13, false)) {
                  this.handType = 2;
               } else if (CardRules.findBomb(pile, this.playBuffer, true)) {
                  this.handType = 3;
               } else {
                  this.handType = 20;
               }

               return;
            }

            if (CardRules.findTriple(pile, this.playBuffer, 13, false)) {
               this.handType = 2;
            } else {
               this.handType = 20;
            }

            return;
         }

         // Reached whenever the leadSeat player is not the landlord, including the landlord
         // answering a farmer's triple.
         if (CardRules.findTriple(pile, this.playBuffer, 8, false)) {
            this.handType = 2;
         } else {
            this.handType = 20;
         }

         return;
      case 3:
         // This is the only answering case without a findBomb(true) fallback, since it has already
         // used findBomb with false.
         if (CardRules.findBomb(pile, this.playBuffer, false)) {
            this.handType = 3;
         } else if (CardRules.findRocket(pile, this.playBuffer)) {
            this.handType = 4;
         } else {
            this.handType = 20;
         }

         return;
      // Cases 5, 6, 7, 8 and 13 share one order: the finder for the same type with false, then
      // findBomb with true, then findRocket, then 20. For example, against a straight with no
      // higher straight but a bomb in hand, handType becomes 3.
      case 5:
         if (CardRules.findStraight(pile, this.playBuffer, false)) {
            this.handType = 5;
         } else if (CardRules.findBomb(pile, this.playBuffer, true)) {
            this.handType = 3;
         } else if (CardRules.findRocket(pile, this.playBuffer)) {
            this.handType = 4;
         } else {
            this.handType = 20;
         }

         return;
      case 6:
         if (CardRules.findPairStraight(pile, this.playBuffer, false)) {
            this.handType = 6;
         } else if (CardRules.findBomb(pile, this.playBuffer, true)) {
            this.handType = 3;
         } else if (CardRules.findRocket(pile, this.playBuffer)) {
            this.handType = 4;
         } else {
            this.handType = 20;
         }

         return;
      case 7:
         if (CardRules.findPlane(pile, this.playBuffer, false)) {
            this.handType = 7;
         } else if (CardRules.findBomb(pile, this.playBuffer, true)) {
            this.handType = 3;
         } else if (CardRules.findRocket(pile, this.playBuffer)) {
            this.handType = 4;
         } else {
            this.handType = 20;
         }

         return;
      case 8:
         if (CardRules.findTripleWithSingle(pile, this.playBuffer, false)) {
            this.handType = 8;
         } else if (CardRules.findBomb(pile, this.playBuffer, true)) {
            this.handType = 3;
         } else if (CardRules.findRocket(pile, this.playBuffer)) {
            this.handType = 4;
         } else {
            this.handType = 20;
         }

         return;
      // 13 is the code that the five-card search in case 20 writes for a triple together with a
      // pair.
      case 13:
         if (CardRules.findTripleWithPair(pile, this.playBuffer, false)) {
            this.handType = 13;
         } else if (CardRules.findBomb(pile, this.playBuffer, true)) {
            this.handType = 3;
         } else if (CardRules.findRocket(pile, this.playBuffer)) {
            this.handType = 4;
         } else {
            this.handType = 20;
         }

         return;
      case 17: {
         // a higher four of a kind with two single kickers
         int[] cards = this.playBuffer;
         int fourCard = -1;

         // fourCard is the first card of the first run of four equal ranks in the play being
         // answered, so the four must sit next to each other in playBuffer. If no such run
         // exists, fourCard stays -1 and the search below starts from cardRank(-1) + 1.
         for(int index = 0; index < cards.length - 3; ++index) {
            if (CardRules.cardRank(cards[index]) == CardRules.cardRank(cards[index + 1]) && CardRules.cardRank(cards[index + 1]) == CardRules.cardRank(cards[index + 2]) && CardRules.cardRank(cards[index + 2]) == CardRules.cardRank(cards[index + 3])) {
               fourCard = cards[index];
               break;
            }
         }

         int fourRank = CardRules.cardRank(fourCard);
         int[] kickers = new int[2];
         boolean found = false;

         // Only ranks above the four on the table and below 13 are tried. groups[rank][0] is
         // read as the number of cards held at that rank, and the first rank with all four wins,
         // so the lowest sufficient four is chosen.
         for(int rank = fourRank + 1; rank < 13; ++rank) {
            // Example: the table holds a four of rank 5, and the pile has fours at ranks 7 and 10.
            // Rank 7 is tried first, and rank 10 only if no two single kickers are found.
            if (pile.groups[rank][0] == 4) {
               kickers[0] = -1;
               kickers[1] = -1;

               // Ranks holding exactly one card are visited in ascending order. The first fills
               // kickers[0] and each later one overwrites kickers[1], so the kickers are the
               // lowest and highest single ranks below 12. For example, singles at ranks 1, 4 and
               // 9 give kickers 1 and 9.
               for(int other = 0; other < 12; ++other) {
                  if (pile.groups[other][0] == 1) {
                     if (kickers[0] != -1) {
                        kickers[1] = other;
                     } else {
                        kickers[0] = other;
                     }
                  }
               }

               // With fewer than two singles a -1 remains, so the search moves to the next rank
               // holding four. The kicker scan does not depend on that rank and finds the same
               // singles again.
               if (kickers[0] != -1 && kickers[1] != -1) {
                  // Every slot is set to -1 first, so after the six writes below only slots 0 to 5
                  // hold cards.
                  for(int slot = 0; slot < cards.length; ++slot) {
                     cards[slot] = -1;
                  }

                  // Each entry is getRankBase of the rank plus the offset that findSuitCard
                  // returns. groups is rebuilt only by sortCards after all picks are made.
                  cards[0] = CardRules.getRankBase(rank) + CardRules.findSuitCard(pile, rank);
                  cards[1] = CardRules.getRankBase(rank) + CardRules.findSuitCard(pile, rank);
                  cards[2] = CardRules.getRankBase(rank) + CardRules.findSuitCard(pile, rank);
                  cards[3] = CardRules.getRankBase(rank) + CardRules.findSuitCard(pile, rank);
                  cards[4] = CardRules.getRankBase(kickers[0]) + CardRules.findSuitCard(pile, kickers[0]);
                  cards[5] = CardRules.getRankBase(kickers[1]) + CardRules.findSuitCard(pile, kickers[1]);
                  CardRules.sortCards(pile.groups, pile.cards);
                  found = true;
                  break;
               }
            }
         }

         // On success playBuffer already holds four plus two kickers, and handType 17 reports it.
         if (found) {
            this.handType = 17;
            return;
         }

         if (CardRules.findBomb(pile, this.playBuffer, true)) {
            this.handType = 3;
            return;
         }

         if (CardRules.findRocket(pile, this.playBuffer)) {
            this.handType = 4;
            return;
         }

         this.handType = 20;
         return;
      }
      case 18: {
         // a higher four of a kind with two pairs
         int[] cards = this.playBuffer;
         int fourCard = -1;

         for(int index = 0; index < cards.length - 3; ++index) {
            if (CardRules.cardRank(cards[index]) == CardRules.cardRank(cards[index + 1]) && CardRules.cardRank(cards[index + 1]) == CardRules.cardRank(cards[index + 2]) && CardRules.cardRank(cards[index + 2]) == CardRules.cardRank(cards[index + 3])) {
               fourCard = cards[index];
               break;
            }
         }

         int fourRank = CardRules.cardRank(fourCard);
         int[] pairs = new int[2];
         boolean found = false;

         for(int rank = fourRank + 1; rank < 13; ++rank) {
            if (pile.groups[rank][0] == 4) {
               pairs[0] = -1;
               pairs[1] = -1;

               // As with the kickers in case 17, the first pair rank goes into pairs[0] and each
               // later one overwrites pairs[1], giving the lowest and highest pair ranks below 12.
               // For example, pairs at 2, 6 and 8 give 2 and 8.
               for(int other = 0; other < 12; ++other) {
                  if (pile.groups[other][0] == 2) {
                     if (pairs[0] != -1) {
                        pairs[1] = other;
                     } else {
                        pairs[0] = other;
                     }
                  }
               }

               if (pairs[0] != -1 && pairs[1] != -1) {
                  for(int slot = 0; slot < cards.length; ++slot) {
                     cards[slot] = -1;
                  }

                  // The four fills slots 0 to 3 and the pairs fill slots 4 and 5 and then 6 and 7.
                  // Slots 8 onwards stay -1.
                  cards[0] = CardRules.getRankBase(rank) + CardRules.findSuitCard(pile, rank);
                  cards[1] = CardRules.getRankBase(rank) + CardRules.findSuitCard(pile, rank);
                  cards[2] = CardRules.getRankBase(rank) + CardRules.findSuitCard(pile, rank);
                  cards[3] = CardRules.getRankBase(rank) + CardRules.findSuitCard(pile, rank);
                  cards[4] = CardRules.getRankBase(pairs[0]) + CardRules.findSuitCard(pile, pairs[0]);
                  cards[5] = CardRules.getRankBase(pairs[0]) + CardRules.findSuitCard(pile, pairs[0]);
                  cards[6] = CardRules.getRankBase(pairs[1]) + CardRules.findSuitCard(pile, pairs[1]);
                  cards[7] = CardRules.getRankBase(pairs[1]) + CardRules.findSuitCard(pile, pairs[1]);
                  CardRules.sortCards(pile.groups, pile.cards);
                  found = true;
                  break;
               }
            }
         }

         if (found) {
            this.handType = 18;
            return;
         }

         if (CardRules.findBomb(pile, this.playBuffer, true)) {
            this.handType = 3;
            return;
         }

         if (CardRules.findRocket(pile, this.playBuffer)) {
            this.handType = 4;
            return;
         }

         this.handType = 20;
         return;
      }
      case 20:
         // The first test of case 20 depends on the size of the current seat's hand. With 1 card
         // it calls findAnySingle and reports handType 0 whatever findAnySingle returns. With 2
         // cards it tries a pair up to 13, with 3 a triple up to 13, with 4 a triple with a single,
         // and with 5 a triple with a pair. Hands of 0 or of 6 and more skip it. After it, the opponent's
         // count selects the ladder that follows.
         if (current.countCards() == 1) {
            CardRules.findAnySingle(pile, this.playBuffer, 0, 14, true);
            this.handType = 0;
            return;
         }

         if (current.countCards() == 2) {
            // A two-card hand that findPair accepts up to bound 13 ends with handType 1. Otherwise
            // the ladders below run on the same pile.
            if (CardRules.findPair(pile, this.playBuffer, 0, 13, true, true)) {
               this.handType = 1;
               return;
            }

            // Ladder by opponent count, repeated in every hand-size tier. With 1 card left, the
            // pair comes right after the triple with a single, and findSingle with bound 14 is the
            // last try before findLowestCard. With 2 no pair is tried, with 3 no triple, with 4 no
            // triple with a single first, and with 5 no triple with a pair. findLowestCard always
            // ends a ladder with handType 0, whatever it finds.
            if (opponent.countCards() == 1) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 14, true, false)) {
                  this.handType = 0;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 2) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 3) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 4) {
               if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 5) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            // Order used for opponent counts other than 1 to 5: triple with a single, pair, single,
            // triple with a pair, triple, pair straight, plane, straight, then the lowest card.
            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
            } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 1;
            } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 0;
            } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
               this.handType = 13;
            } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
               this.handType = 2;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         if (current.countCards() == 3) {
            if (CardRules.findTriple(pile, this.playBuffer, 13, true)) {
               this.handType = 2;
               return;
            }

            // From here, the three-card tier repeats the two-card tier's seven ladders line for
            // line. Only its opening triple test differs.
            if (opponent.countCards() == 1) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 14, true, false)) {
                  this.handType = 0;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 2) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 3) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 4) {
               if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 5) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
            } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 1;
            } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 0;
            } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
               this.handType = 13;
            } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
               this.handType = 2;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         if (current.countCards() == 4) {
            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
               return;
            }

            // The four-card tier also repeats the same ladders after its opening test. The first
            // rung of the one-card ladder calls findTripleWithSingle again.
            if (opponent.countCards() == 1) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 14, true, false)) {
                  this.handType = 0;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 2) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 3) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 4) {
               if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 5) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
            } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 1;
            } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 0;
            } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
               this.handType = 13;
            } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
               this.handType = 2;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         if (current.countCards() == 5) {
            // a triple together with a pair
            int[] cards = this.playBuffer;
            boolean found = false;

            // The label lets the inner break leave both loops at the first match. Example: triples
            // at ranks 3 and 8 and a pair at rank 5 give playBuffer 3, 3, 3, 5, 5 by rank, then
            // -1.
            search:
            for(int tripleRank = 0; tripleRank < 13; ++tripleRank) {
               // The triple rank is searched from 0 to 12 and the pair rank from 0 to 11. A
               // five-card hand whose only pair is at rank 12 or above does not match here and
               // drops to the ladders.
               if (pile.groups[tripleRank][0] == 3) {
                  for(int pairRank = 0; pairRank < 12; ++pairRank) {
                     if (pile.groups[pairRank][0] == 2) {
                        for(int slot = 0; slot < cards.length; ++slot) {
                           cards[slot] = -1;
                        }

                        cards[0] = CardRules.getRankBase(tripleRank) + CardRules.findSuitCard(pile, tripleRank);
                        cards[1] = CardRules.getRankBase(tripleRank) + CardRules.findSuitCard(pile, tripleRank);
                        cards[2] = CardRules.getRankBase(tripleRank) + CardRules.findSuitCard(pile, tripleRank);
                        cards[3] = CardRules.getRankBase(pairRank) + CardRules.findSuitCard(pile, pairRank);
                        cards[4] = CardRules.getRankBase(pairRank) + CardRules.findSuitCard(pile, pairRank);
                        // As in cases 17 and 18, groups is refreshed from pile.cards only after
                        // the five picks.
                        CardRules.sortCards(pile.groups, pile.cards);
                        found = true;
                        break search;
                     }
                  }
               }
            }

            if (found) {
               this.handType = 13;
               return;
            }

            // The same ladders again, used when the five cards do not form a triple with a pair.
            if (opponent.countCards() == 1) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 14, true, false)) {
                  this.handType = 0;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 2) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 3) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 4) {
               if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
                  this.handType = 13;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (opponent.countCards() == 5) {
               if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
                  this.handType = 8;
               } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 0;
               } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
                  this.handType = 1;
               } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
                  this.handType = 2;
               } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
                  this.handType = 6;
               } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
                  this.handType = 7;
               } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
                  this.handType = 5;
               } else {
                  CardRules.findLowestCard(pile, this.playBuffer);
                  this.handType = 0;
               }

               return;
            }

            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
            } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 1;
            } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 0;
            } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
               this.handType = 13;
            } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
               this.handType = 2;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         // Hands of 0 or of 6 and more cards skip any opening test and go straight to the ladders.
         // For example, a 10-card hand whose leadSeat player holds 4 cards tries findSingle with
         // bound 8 first.
         if (opponent.countCards() == 1) {
            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
            } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 1;
            } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
               this.handType = 13;
            } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
               this.handType = 2;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else if (CardRules.findSingle(pile, this.playBuffer, 0, 14, true, false)) {
               this.handType = 0;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         if (opponent.countCards() == 2) {
            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
            } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 0;
            } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
               this.handType = 13;
            } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
               this.handType = 2;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         if (opponent.countCards() == 3) {
            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
            } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 0;
            } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 1;
            } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
               this.handType = 13;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         if (opponent.countCards() == 4) {
            if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 0;
            } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 1;
            } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
               this.handType = 13;
            } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
               this.handType = 2;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         if (opponent.countCards() == 5) {
            if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
               this.handType = 8;
            } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 0;
            } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
               this.handType = 1;
            } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
               this.handType = 2;
            } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
               this.handType = 6;
            } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
               this.handType = 7;
            } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
               this.handType = 5;
            } else {
               CardRules.findLowestCard(pile, this.playBuffer);
               this.handType = 0;
            }

            return;
         }

         if (CardRules.findTripleWithSingle(pile, this.playBuffer, true)) {
            this.handType = 8;
         } else if (CardRules.findPair(pile, this.playBuffer, 0, 8, true, true)) {
            this.handType = 1;
         } else if (CardRules.findSingle(pile, this.playBuffer, 0, 8, true, true)) {
            this.handType = 0;
         } else if (CardRules.findTripleWithPair(pile, this.playBuffer, true)) {
            this.handType = 13;
         } else if (CardRules.findTriple(pile, this.playBuffer, 8, true)) {
            this.handType = 2;
         } else if (CardRules.findPairStraight(pile, this.playBuffer, true)) {
            this.handType = 6;
         } else if (CardRules.findPlane(pile, this.playBuffer, true)) {
            this.handType = 7;
         } else if (CardRules.findStraight(pile, this.playBuffer, true)) {
            this.handType = 5;
         } else {
            CardRules.findLowestCard(pile, this.playBuffer);
            this.handType = 0;
         }

         return;
      // Values 4, 9 to 12, 14 to 16, 19 and anything below 0 or above 20 end here. The break
      // leaves handType at 20 and playBuffer untouched.
      default:
         this.handType = 20;
         break;
      }
   }

   /**
    * Paints the skill overlay. While choosingTarget it draws just the target finger. Otherwise it
    * draws the title, the framed skill name between two arrows, three icons with the middle one
    * boxed, a scrolling description bar and an optional notice. It needs the stage 8 images and
    * the stage 3 border tiles, and it restores the caller's clip at the end.
    */
   void drawSkillMenu(Graphics graphics, Image background) {
      // The caller's clip is saved here and restored last, because every step below switches the
      // clip to full screen or to one image cell.
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      if (this.choosingTarget) {
         switch(this.itemIndex) {
         case 0:
         case 1:
         case 3:
            // itemTarget indexes a two-entry array, so only 0 and 1 are valid here. Each x sits a
            // quarter of centerX in from its edge, the right one 5 px further in: with centerX 120
            // and screenWidth 240 they are 30 and 205. Phases 2 and 4 draw nothing.
            this.drawFinger(graphics, new int[]{GameUtil.centerX >> 1 >> 1, GameUtil.screenWidth - (GameUtil.centerX >> 1 >> 1) - 5}[this.itemTarget], 20, 0, 0);
         case 2:
         case 4:
         default:
            break;
         }
      } else {
         int centerX = GameUtil.centerX;
         // The frame starts just below the title, which is drawn with its top at y 50, and is
         // three icon heights tall.
         int frameY = 50 + this.skillTitleImage.getHeight();
         int frameWidth = GameUtil.screenWidth - 30;
         int frameHeight = this.skillIconImage.getHeight() * 3;
         // Anchor 17 is Graphics.HCENTER | TOP, so the title is centred on centerX with its top
         // edge at y 50.
         graphics.drawImage(this.skillTitleImage, centerX, 50, 17);
         this.drawFrame(graphics, 15, frameY, frameWidth, frameHeight);
         // skillNameImage is a vertical strip of six names. The clip shows one sixth of it, and
         // the image is shifted up by itemIndex sixths to bring the selected name into view.
         graphics.setClip(GameUtil.centerX - (this.skillNameImage.getWidth() >> 1), frameY + 18, this.skillNameImage.getWidth(), this.skillNameImage.getHeight() / 6);
         graphics.drawImage(this.skillNameImage, GameUtil.centerX, frameY + 18 - this.itemIndex * (this.skillNameImage.getHeight() / 6), 17);
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         // The left arrow is drawn unflipped, two arrow widths left of the name cell plus 5 px,
         // and arrowOffset pushes it further left.
         graphics.drawImage(this.arrowImage, GameUtil.centerX - (this.skillNameImage.getWidth() >> 1) - (this.arrowImage.getWidth() << 1) - this.arrowOffset + 5, frameY + 13, 20);
         graphics.setClip(GameUtil.centerX + (this.skillNameImage.getWidth() >> 1) + this.arrowImage.getWidth() + this.arrowOffset - 5, frameY + 13, this.arrowImage.getWidth(), this.arrowImage.getHeight());
         DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
         // Transform 8192 is DirectGraphics.FLIP_HORIZONTAL, so the same arrow image points the
         // other way on the right. The clip set just before limits the draw to one arrow cell.
         directGraphics.drawImage(this.arrowImage, GameUtil.centerX + (this.skillNameImage.getWidth() >> 1) + this.arrowImage.getWidth() + this.arrowOffset - 5, frameY + 13, 20, 8192);
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         // Each icon is one sixth of the strip's width. With 30 px icons and centerX 120, iconX is
         // 120 - 15 - 20 - 30 = 55 and the step is 50, so the slots start at 55, 105 and 155, and
         // the middle one spans 105 to 135 around centerX.
         int iconX = GameUtil.centerX - (this.skillIconImage.getWidth() / 6 >> 1) - 20 - this.skillIconImage.getWidth() / 6;
         int iconY = frameY + this.skillIconImage.getHeight() + 19;
         int iconStep = 20 + this.skillIconImage.getWidth() / 6;
         // The select box is drawn before the icons, so the middle icon is painted over it.
         graphics.drawImage(this.selectBoxImage, GameUtil.centerX, iconY - 3, 17);

         // three skill icons centred on the selected one, wrapping around the six skills
         for(int slot = 0; slot < 3; ++slot) {
            // itemIndex 0 shows skills 5, 0 and 1, and itemIndex 5 shows 4, 5 and 0. Only -1 and
            // 6 are corrected, so itemIndex must stay within 0 to 5.
            int skill = slot + this.itemIndex - 1;
            if (skill < 0) {
               skill = 5;
            } else if (skill > 5) {
               skill -= 6;
            }

            graphics.setClip(iconX + slot * iconStep, iconY, this.skillIconImage.getWidth() / 6, this.skillIconImage.getHeight());
            // Shifting the six-icon strip left by skill icon widths brings that icon under the
            // slot's clip. For example, skill 3 with 30 px icons draws the strip 90 px to the left
            // of the slot.
            graphics.drawImage(this.skillIconImage, iconX + slot * iconStep - skill * (this.skillIconImage.getWidth() / 6), iconY, 20);
         }

         // The description bar sits 10 px plus two sixths of rowHeight above the screen bottom and
         // is one font line plus 6 px tall.
         int barY = GameUtil.screenHeight - 10 - (GameUtil.rowHeight / 6 << 1);
         int barHeight = GameUtil.font.getHeight() + 6;
         if (background != null) {
            graphics.setClip(0, barY, GameUtil.screenWidth, barHeight);

            // Tiles the background over the bar only, since the clip was set to the bar. The +1 in
            // each bound covers a partial tile at the right or bottom.
            for(int column = 0; column < GameUtil.screenWidth / background.getWidth() + 1; ++column) {
               for(int row = 0; row < barHeight / background.getHeight() + 1; ++row) {
                  graphics.drawImage(background, 0 + column * background.getWidth(), barY + row * background.getHeight(), 20);
               }
            }
         }

         // The text wraps once it has fully left the screen. For example, 20 characters at
         // charWidth 12 restart at screenWidth when scrollOffset drops below -245.
         this.scrollOffset -= 3;
         if (this.scrollOffset < 0 - GameConfig.skillDescriptions[this.itemIndex].length() * GameUtil.charWidth - 5) {
            this.scrollOffset = GameUtil.screenWidth;
         }

         GameUtil.drawText(graphics, GameConfig.skillDescriptions[this.itemIndex], GameUtil.screenWidth << 1, this.scrollOffset, barY + 2, 20, 13559039, 0, 1, 0, true);
         if (this.showItemNotice) {
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            // The notice box is 120 px wide around centerX: with centerX 120 and screenWidth 240,
            // popupX is 60 and the width is 240 - 120 = 120.
            int popupX = GameUtil.centerX - 60;
            int popupY = GameUtil.halfHeight - 20;
            int popupWidth = GameUtil.screenWidth - (popupX << 1);
            drawPanel(graphics, popupX, popupY, popupWidth, GameUtil.font.getHeight() + 6);
            // The message depends on itemIndex and the flags. The string in the last branch is
            // the same literal as the first branch for phases 2 and 4 and the second branch for
            // phase 5.
            if (this.itemIndex == 2 || this.itemIndex == 4) {
               if (!this.doubleUsed && !this.shieldUsed) {
                  GameUtil.drawText(graphics, "\u94b1\u4e0d\u591f\u554a", popupWidth, GameUtil.centerX, popupY + 2, 17, 13559039, 0, 1, 0, true);
               } else {
                  GameUtil.drawText(graphics, "\u5df2\u7ecf\u7528\u8fc7\u4e00\u6b21", popupWidth, GameUtil.centerX, popupY + 2, 17, 13559039, 0, 1, 0, true);
               }
            } else if (this.itemIndex == 5) {
               if (!this.extraCardFlag) {
                  GameUtil.drawText(graphics, "\u8fd8\u6ca1\u51fa\u8fc7\u724c", popupWidth, GameUtil.centerX, popupY + 2, 17, 13559039, 0, 1, 0, true);
               } else {
                  GameUtil.drawText(graphics, "\u94b1\u4e0d\u591f\u554a", popupWidth, GameUtil.centerX, popupY + 2, 17, 13559039, 0, 1, 0, true);
               }
            } else {
               GameUtil.drawText(graphics, "\u94b1\u4e0d\u591f\u554a", popupWidth, GameUtil.centerX, popupY + 2, 17, 13559039, 0, 1, 0, true);
            }
         }
      }

      // Soft keys are drawn on both menu paths, including the finger-only one.
      GameUtil.drawSoftKeys(graphics, 0, 2, 0);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Fills the box and draws two outline rings around it. With x 10 and width 100, the fill covers
    * 10 to 109, the inner ring runs at 9 and 110, and the outer ring at 8 and 111. The clip is
    * opened to full screen for drawing and then restored.
    */
   static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      int fillColor = 2642310;
      int innerBorderColor = 14151679;
      int outerBorderColor = 3277828;
      graphics.setColor(fillColor);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(innerBorderColor);
      graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
      graphics.setColor(outerBorderColor);
      graphics.drawRect(x - 2, y - 2, width + 3, height + 3);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Needs winOrLoseImage from loadStage(3) and cpu1 from loadStage(1). The NPC sprite is
    * optional and skipped when null.
    */
   void drawMatchEnd(Graphics graphics, Image background) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      // The background image is tiled over the whole screen, with one extra column and row to
      // cover partial tiles.
      if (background != null) {
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

         for(int column = 0; column < GameUtil.screenWidth / background.getWidth() + 1; ++column) {
            for(int row = 0; row < GameUtil.screenHeight / background.getHeight() + 1; ++row) {
               graphics.drawImage(background, 0 + column * background.getWidth(), 0 + row * background.getHeight(), 20);
            }
         }
      }

      int barY = GameUtil.screenHeight - 32;
      // The NPC sprite stands at three quarters of the width plus 20, which is 200 on a 240 px
      // screen. The text panel ends 50 px before it, so it is 150 px wide there.
      int spriteX = GameUtil.centerX + (GameUtil.centerX >> 1) + 20;
      int spriteY = GameUtil.screenHeight - 32;
      int panelY = 26 + this.winOrLoseImage.getHeight() + 10;
      int panelWidth = spriteX - 50;
      int panelHeight = GameUtil.font.getHeight() * 5;
      // winOrLoseImage holds two stacked halves, and the clip shows one half-height cell at y 26.
      // matchOver draws the top half, and otherwise the image is raised by half its height so the
      // bottom half shows.
      graphics.setClip(GameUtil.centerX - (this.winOrLoseImage.getWidth() >> 1), 26, this.winOrLoseImage.getWidth(), this.winOrLoseImage.getHeight() >> 1);
      if (this.matchOver) {
         graphics.drawImage(this.winOrLoseImage, GameUtil.centerX, 26, 17);
      } else {
         graphics.drawImage(this.winOrLoseImage, GameUtil.centerX, 26 - (this.winOrLoseImage.getHeight() >> 1), 17);
      }

      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      drawPanel(graphics, 16, panelY, panelWidth, panelHeight);
      if (this.cpu1.npcSprite != null) {
         this.cpu1.npcSprite.setPosition(spriteX, spriteY);
         this.cpu1.npcSprite.setAction(0);
         this.cpu1.npcSprite.update();
         this.cpu1.npcSprite.paint(graphics);
      }

      String text;
      // continueMode takes precedence over win or loss. All three text tables are indexed by
      // cpu1.characterId.
      if (this.continueMode) {
         text = GameConfig.giveMoneyTexts[this.cpu1.characterId];
      } else if (this.matchOver) {
         text = GameConfig.taunts[this.cpu1.characterId];
      } else {
         text = GameConfig.retryTexts[this.cpu1.characterId];
      }

      // The text is centred on the panel's middle, (panelWidth + 16) / 2 + 8 = 16 + panelWidth /
      // 2. For a 150 px panel that is x 91, with 140 px available for wrapping.
      GameUtil.drawText(graphics, text, panelWidth - 10, (panelWidth + 16 >> 1) + 8, panelY + 10, 17, 13559039, 0, 5, 0, true);
      // Bottom bar: a 2 px stripe at barY, then a body in a second colour from barY + 2 down to
      // the screen edge.
      graphics.setColor(15831665);
      graphics.fillRect(0, barY, GameUtil.screenWidth, 2);
      graphics.setColor(11353662);
      graphics.fillRect(0, barY + 2, GameUtil.screenWidth, GameUtil.screenHeight - barY + 2);
      // The same continueMode precedence selects the hint shown.
      if (this.matchOver || this.continueMode) {
         GameUtil.drawSoftKeys(graphics, 0, -1, 0);
      } else {
         GameUtil.drawSoftKeys(graphics, 1, 3, 0);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Paints one result row per seat, in the order human, cpu1, cpu2, each with name, result mark,
    * signed round delta and chip total, under a title that shows only when some player's chips are
    * 0. It needs images from stages 2, 3 and 5 and all three piles.
    */
   void drawScoreTable(Graphics graphics, Image background) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      if (background != null) {
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

         for(int column = 0; column < GameUtil.screenWidth / background.getWidth() + 1; ++column) {
            for(int row = 0; row < GameUtil.screenHeight / background.getHeight() + 1; ++row) {
               graphics.drawImage(background, 0 + column * background.getWidth(), 0 + row * background.getHeight(), 20);
            }
         }
      }

      // The table starts 5 px below the half-height title cell at y 50.
      int tableY = 50 + (this.winOrLoseImage.getHeight() >> 1) + 5;
      int tableWidth = GameUtil.screenWidth - 20;
      int tableHeight = this.anyKeyImage.getHeight() * 9;
      graphics.setClip(GameUtil.centerX - (this.winOrLoseImage.getWidth() >> 1), 50, this.winOrLoseImage.getWidth(), this.winOrLoseImage.getHeight() >> 1);
      // The title appears only when at least one player has 0 chips. matchOver then picks the half
      // shown, as in drawMatchEnd.
      if (this.cpu1.coins == 0 || this.cpu2.coins == 0 || this.human.coins == 0) {
         if (this.matchOver) {
            graphics.drawImage(this.winOrLoseImage, GameUtil.centerX, 50, 17);
         } else {
            graphics.drawImage(this.winOrLoseImage, GameUtil.centerX, 50 - (this.winOrLoseImage.getHeight() >> 1), 17);
         }
      }

      this.drawFrame(graphics, 10, tableY, tableWidth, tableHeight);
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      graphics.setColor(0);
      // Four column headers are drawn in black at fixed x 30, 90, 140 and 180, above a 3 px rule.
      graphics.drawString("\u9009\u624b", 30, tableY + 10, 20);
      graphics.drawString("\u80dc\u8d25", 90, tableY + 10, 20);
      graphics.drawString("\u6210\u7ee9", 140, tableY + 10, 20);
      graphics.drawString("\u603b\u8ba1", 180, tableY + 10, 20);
      graphics.fillRect(30, tableY + 10 + GameUtil.font.getHeight() + 8, tableWidth - 40, 3);
      int rowY = tableY + 10 + GameUtil.font.getHeight() + 8 + 5;
      int rowWidth = GameUtil.screenWidth - 40;
      // Each row is two corner heights tall, because the corner image is drawn once at the top and
      // once flipped below it.
      int rowHeight = this.effectImages[3].getHeight() << 1;

      for(int row = 0; row < 3; ++row) {
         Image corner = this.effectImages[3];
         int fillColor = 14319194;
         // Rows whose index matches winnerSeat or partnerSeat use effectImages[2] and a different
         // fill. Rows 0, 1 and 2 are self, right and left, in the same order as the chip and name
         // columns below.
         if (this.winnerSeat == row || this.partnerSeat == row) {
            corner = this.effectImages[2];
            fillColor = 8757838;
         }

         // Rows are rowHeight + 3 apart. For example, with 12 px corners the rows start at rowY,
         // rowY + 27 and rowY + 54.
         int y = rowY + row * (rowHeight + 3);
         // The clip is saved per row because each corner draw below narrows it to one cell.
         int rowClipX = graphics.getClipX();
         int rowClipY = graphics.getClipY();
         int rowClipWidth = graphics.getClipWidth();
         int rowClipHeight = graphics.getClipHeight();
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         graphics.setColor(14793552);
         // Two outline rectangles and a fill span the row between the left and right half-corners.
         // The corners drawn afterwards cover the row's ends.
         graphics.drawRect(20 + (corner.getWidth() >> 1), y, rowWidth - corner.getWidth(), rowHeight - 1);
         graphics.setColor(11708253);
         graphics.drawRect(20 + (corner.getWidth() >> 1) + 1, y + 1, rowWidth - corner.getWidth() - 2, rowHeight - 3);
         graphics.setColor(fillColor);
         graphics.fillRect(20 + (corner.getWidth() >> 1) + 2, y + 2, rowWidth - corner.getWidth() - 3, rowHeight - 4);
         graphics.drawImage(corner, 20, y, 20);
         graphics.setClip(20, y + corner.getHeight(), corner.getWidth(), corner.getHeight());
         DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
         // All four corners come from one image: transform 16384 (FLIP_VERTICAL) for the bottom
         // left, 8192 (FLIP_HORIZONTAL) for the top right and 180 (ROTATE_180) for the bottom
         // right, each clipped to its own cell.
         directGraphics.drawImage(corner, 20, y + corner.getHeight(), 20, 16384);
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         graphics.setClip(rowWidth + 20 - corner.getWidth(), y, corner.getWidth(), corner.getHeight());
         directGraphics.drawImage(corner, rowWidth + 20 - corner.getWidth(), y, 20, 8192);
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         graphics.setClip(rowWidth + 20 - corner.getWidth(), y + corner.getHeight(), corner.getWidth(), corner.getHeight());
         directGraphics.drawImage(corner, rowWidth + 20 - corner.getWidth(), y + corner.getHeight(), 20, 180);
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         graphics.setClip(rowClipX, rowClipY, rowClipWidth, rowClipHeight);
      }

      int[] digitCounts = new int[3];
      // The value drawNumber returns is kept per row and multiplied by 8 below to place the sign
      // to the left of the delta. For example, a return of 3 moves the sign 24 px left.
      digitCounts[0] = GameUtil.drawNumber(graphics, this.numberFont, this.selfDelta, rowWidth + 20 - 40, rowY + 7, 8, 10, 10);
      digitCounts[1] = GameUtil.drawNumber(graphics, this.numberFont, this.rightDelta, rowWidth + 20 - 40, rowY + 7 + (rowHeight + 3), 8, 10, 10);
      digitCounts[2] = GameUtil.drawNumber(graphics, this.numberFont, this.leftDelta, rowWidth + 20 - 40, rowY + 7 + ((rowHeight + 3) << 1), 8, 10, 10);

      for(int row = 0; row < 3; ++row) {
         int resultFrame = 1;
         int signFrame = 1;
         // Highlighted rows use frame 0 for both the result mark and the left half of addImage.
         // All other rows use frame 1 and the right half.
         if (this.winnerSeat == row || this.partnerSeat == row) {
            resultFrame = 0;
            signFrame = 0;
         }

         graphics.setClip(25 + this.peopleNameFont.getWidth() + 5, rowY + row * (rowHeight + 3) + 2, this.effectImages[resultFrame].getWidth(), this.effectImages[resultFrame].getHeight());
         graphics.drawImage(this.effectImages[resultFrame], 25 + this.peopleNameFont.getWidth() + 5, rowY + row * (rowHeight + 3) + 2, 20);
         graphics.setClip(rowWidth + 20 - 6 - 48 - (digitCounts[row] << 3), rowY + row * (rowHeight + 3) + 6, this.addImage.getWidth() >> 1, this.addImage.getHeight());
         // addImage holds two signs side by side. The clip is half its width, and frame 1 shifts
         // the image left by that half.
         graphics.drawImage(this.addImage, rowWidth + 20 - 6 - 48 - (digitCounts[row] << 3) - signFrame * (this.addImage.getWidth() >> 1), rowY + row * (rowHeight + 3) + 6, 20);
      }

      // Chip totals are drawn 5 px inside the right end of each row, 35 px right of the round
      // deltas.
      GameUtil.drawNumber(graphics, this.numberFont, this.human.coins, rowWidth + 20 - 5, rowY + 7, 8, 10, 10);
      GameUtil.drawNumber(graphics, this.numberFont, this.cpu1.coins, rowWidth + 20 - 5, rowY + 7 + (rowHeight + 3), 8, 10, 10);
      GameUtil.drawNumber(graphics, this.numberFont, this.cpu2.coins, rowWidth + 20 - 5, rowY + 7 + ((rowHeight + 3) << 1), 8, 10, 10);
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      graphics.drawImage(this.anyKeyImage, GameUtil.centerX, rowY + 3 * (rowHeight + 3) + 7, 17);
      // peopleNameFont is a vertical strip of seven names, indexed by each player's characterId.
      graphics.setClip(25, rowY + 3, this.peopleNameFont.getWidth(), this.peopleNameFont.getHeight() / 7);
      // Example: with a 98 px strip each name row is 14 px, so characterId 2 draws the strip 28 px
      // higher inside the clip.
      graphics.drawImage(this.peopleNameFont, 25, rowY - this.human.characterId * (this.peopleNameFont.getHeight() / 7) + 3, 20);
      graphics.setClip(25, rowY + 3 + (rowHeight + 3), this.peopleNameFont.getWidth(), this.peopleNameFont.getHeight() / 7);
      graphics.drawImage(this.peopleNameFont, 25, rowY - this.cpu1.characterId * (this.peopleNameFont.getHeight() / 7) + 3 + (rowHeight + 3), 20);
      graphics.setClip(25, rowY + 3 + ((rowHeight + 3) << 1), this.peopleNameFont.getWidth(), this.peopleNameFont.getHeight() / 7);
      graphics.drawImage(this.peopleNameFont, 25, rowY - this.cpu2.characterId * (this.peopleNameFont.getHeight() / 7) + 3 + ((rowHeight + 3) << 1), 20);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Draws the play screen 16/20 from the fields run() keeps for the round. The human sits at the
    * bottom, cpu1 on the left and cpu2 on the right, as drawSkillMenu's target finger (itemTarget 0
    * is cpu1, at the left) and the turn order 0, 2, 1 imply. Phase 10 adds the skill menu, phase 12
    * the score table, and phase 13 shows only the match end. The pass and effect sprites step
    * here, once a frame while shown, and run() waits on their isFinished, so this must be painted
    * every frame.
    */
   void drawPlayScreen(Graphics graphics) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      if (this.phase == 13) {
         this.drawMatchEnd(graphics, this.backGroundImage);
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         return;
      }

      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      // The background is drawn once at the origin, not tiled as on the overlay screens.
      graphics.drawImage(this.backGroundImage, 0, 0, 20);
      graphics.drawImage(this.tableImage, GameUtil.centerX, 90, 17);
      graphics.drawImage(this.statusBarImages[0], 0, 0, 20);
      // Anchor 36 is BOTTOM | LEFT, so the second status bar hangs from the bottom edge of the
      // screen.
      graphics.drawImage(this.statusBarImages[1], 0, GameUtil.screenHeight, 36);
      graphics.drawImage(this.titleImage, GameUtil.centerX, 20, 17);
      GameUtil.drawNumber(graphics, this.numberFont, this.multiplier, GameUtil.screenWidth - 4, 5, 8, 10, 10);
      // 0 opens the skills on the human's turn.
      if (this.phase == 5) {
         graphics.drawImage(this.pressSkillImage, GameUtil.centerX, 2, 17);
      }

      // The human's name sits 18 px above the bottom left with coins at screenWidth - 56. cpu1 is
      // at the top left and cpu2 at screenWidth - 68, both at y 40 with coins at y 58.
      this.drawSeat(graphics, this.human, 0, 4, GameUtil.screenHeight - 18, GameUtil.screenWidth - 56, GameUtil.screenHeight - 16);
      this.drawSeat(graphics, this.cpu1, 1, 4, 40, 4, 58);
      this.drawSeat(graphics, this.cpu2, 2, GameUtil.screenWidth - 68, 40, GameUtil.screenWidth - 56, 58);
      // Where each seat's plays, bids and pass show, by seat.
      int[] playX = new int[]{GameUtil.centerX, 60, GameUtil.screenWidth - 60};
      int[] playY = new int[]{GameUtil.screenHeight - 96, 184, 184};
      // phase 0 creates handCards and shownPlays, and phase 1 the human's cards after a reset.
      if (this.handCards != null && this.human.cards != null) {
         // Refilled before every draw, so the hand row follows human.cards as soon as it changes.
         this.fillHandCards();
         // The bottom cards stay face down until the landlord takes them.
         for(int index = 0; index < bottomCards.length; ++index) {
            // The three cards sit at centerX - 26, centerX and centerX + 26, at y 68.
            this.drawCard(graphics, this.landlordChosen ? bottomCards[index] : 54, GameUtil.centerX + (index - 1) * 26, 68);
         }

         this.drawHand(graphics, this.cpu1, 16, 140, 4);
         // cpu2's fan is right-aligned: with 17 cards on a 240 px screen it starts at 240 - 16 -
         // 64 = 160, so the last back is at 224.
         this.drawHand(graphics, this.cpu2, GameUtil.screenWidth - 16 - (this.cpu2.countCards() - 1 << 2), 140, 4);

         for(int seat = 0; seat < 3; ++seat) {
            if (this.shownPlays[seat] != null) {
               // Example: a five-card play is 44 px wide, so it starts 22 px left of the seat's
               // play x.
               int startX = playX[seat] - ((this.shownPlays[seat].length - 1) * 11 >> 1);

               for(int index = 0; index < this.shownPlays[seat].length; ++index) {
                  this.drawCard(graphics, this.shownPlays[seat][index], startX + index * 11, playY[seat]);
               }
            }
         }

         // All 20 slots keep their place, so the cursor and the selection line up with handCards.
         // Selected cards are raised 8 px.
         int startX = GameUtil.centerX - ((this.handCards.length - 1) * 11 >> 1);

         for(int index = 0; index < this.handCards.length; ++index) {
            if (this.handCards[index] != -1) {
               // With 20 slots on a 240 px screen, startX is 120 - 104 = 16. Cards sit 36 px above
               // the bottom, or 44 px when selected.
               this.drawCard(graphics, this.handCards[index], startX + index * 11, GameUtil.screenHeight - (this.selectedCards[index] != -1 ? 44 : 36));
            }
         }

         if (this.phase == 5 && !this.confirmPass) {
            // The finger sits 8 px left of slot 0 and 78 px above the bottom, moving 11 px per
            // cursor slot. It is hidden while a pass waits for confirmation.
            this.drawFinger(graphics, startX - 8, GameUtil.screenHeight - 78 + this.pulseStep, this.cardCursor, 11);
         }
      }

      // Seats bid in the order 0, 2, 1 starting at firstBidder, so a seat has bid once bidCount
      // passes its place in that order. Bids show until the landlord is chosen.
      if (!this.landlordChosen) {
         for(int seat = 0; seat < 3; ++seat) {
            // Example: firstBidder 1 and bidCount 2 give seat 1 place 0 and seat 0 place 1, so
            // both show, while seat 2 has place 2 and stays hidden.
            if ((this.firstBidder - seat + 3) % 3 < this.bidCount) {
               this.drawCall(graphics, seat == 0 ? this.human.bid : (seat == 1 ? this.cpu1.bid : this.cpu2.bid), playX[seat], playY[seat]);
            }
         }
      }

      // The human's choice while bidding (4 and 6 change it), and the pass awaiting a second 5.
      if (this.phase == 3) {
         // In phase 3 the human's pending choice is shown at the human's play spot, with the bid
         // finger 30 px above it.
         this.drawCall(graphics, this.bidChoice, playX[0], playY[0]);
         this.drawFinger(graphics, playX[0] - 8, playY[0] - 30 + this.pulseStep, 0, 0);
      } else if (this.confirmPass) {
         // drawCall with 3 shows passImage, which marks the pass waiting for confirmation.
         this.drawCall(graphics, 3, playX[0], playY[0]);
      }

      // A computer pass leaves turnSeat on the next seat in the order 0, 2, 1, so the seat that
      // passed is the one before it.
      if (this.showPass) {
         // Example: turnSeat 2 means seat 0 has just passed, so the sprite is drawn at the human's
         // play spot.
         this.drawSprite(graphics, this.passSprite, playX[(this.turnSeat + 1) % 3], playY[(this.turnSeat + 1) % 3]);
      }

      // Bomb (3) and pair straight (6) rise from the centre, the rocket (4) crosses at effectY.
      if (this.effectPlaying) {
         if (this.playedType == 3) {
            this.drawSprite(graphics, this.effectSprites[2], this.flyX, this.flyY);
         } else if (this.playedType == 4) {
            this.drawSprite(graphics, this.effectSprites[0], this.effectX, this.effectY);
         } else if (this.playedType == 6) {
            this.drawSprite(graphics, this.effectSprites[1], this.flyX, this.flyY);
         }
      }

      // The thinking popup belongs to the computer seat whose turn it is; popupFrame sets the dots.
      if (this.aiThinking && this.turnSeat > 0) {
         int x = this.panelBounds[this.turnSeat][0];
         int y = this.panelBounds[this.turnSeat][1];
         drawPanel(graphics, x, y, 30, GameUtil.font.getHeight() + 6);
         // substring(0, n) with n from 1 to 3 draws one to three dots, centred in the 30 px panel.
         GameUtil.drawText(graphics, "...".substring(0, (this.popupFrame + 3) % 3 + 1), 30, x + 15, y + 2, 17, 13559039, 0, 1, 0, true);
      }

      if (this.taunting) {
         // Height 0 with mode 2 lets drawMessage size the panel to the wrapped taunt.
         this.drawMessage(graphics, this.tauntText, this.panelBounds[this.talkingSeat][0], this.panelBounds[this.talkingSeat][1], 66, 0, 0, 2);
      }

      if (this.phase == 10) {
         // The second status bar image doubles as the tile behind the skill description bar.
         this.drawSkillMenu(graphics, this.statusBarImages[1]);
      } else if (this.phase == 12) {
         // The score table is drawn over the play screen with no background tiles, so the table
         // stays visible around its frame.
         this.drawScoreTable(graphics, null);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Lists the human's cards in ascending order from handCards[0] and fills the other slots with
    * -1, so selecting an empty slot selects nothing. Every change to the human's hand in run()
    * comes with selectedCards cleared, so refilling each frame keeps the selection meaningful.
    */
   private void fillHandCards() {
      // human.cards is read as a table indexed by card id, with -1 for cards not held. For
      // example, held ids 3, 7 and 40 give 3, 7, 40, -1 and so on. The human may hold at most
      // handCards.length cards.
      int count = 0;

      for(int card = 0; card < this.human.cards.length; ++card) {
         if (this.human.cards[card] != -1) {
            this.handCards[count] = card;
            ++count;
         }
      }

      for(int index = count; index < this.handCards.length; ++index) {
         this.handCards[index] = -1;
      }
   }

   // Name row by characterId, the landlord mark after the name, and the coins after the gold ingot.
   private void drawSeat(Graphics graphics, CardPile pile, int seat, int x, int y, int coinsX, int coinsY) {
      // peopleNameFont is a seven-row strip. The clip shows one row, and the strip is raised by
      // characterId rows to bring that name into it.
      graphics.setClip(x, y, this.peopleNameFont.getWidth(), this.peopleNameFont.getHeight() / 7);
      graphics.drawImage(this.peopleNameFont, x, y - pile.characterId * (this.peopleNameFont.getHeight() / 7), 20);
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      if (this.landlordChosen && this.landlordSeat == seat) {
         graphics.drawImage(this.landholderImage, x + this.peopleNameFont.getWidth() + 2, y, 20);
      }

      graphics.drawImage(this.goldIngotImage, coinsX, coinsY, 20);
      // The coin count is drawn 52 px right of the ingot and 1 px lower.
      GameUtil.drawNumber(graphics, this.numberFont, pile.coins, coinsX + 52, coinsY + 1, 8, 10, 10);
   }

   // A bid of 0 to 2 shows as 1 to 3 points in a small panel; 3, no bid or a pass, shows passImage.
   private void drawCall(Graphics graphics, int value, int x, int y) {
      // The 32 by 20 panel is centred on x and y, so a number and passImage, which uses anchor 3
      // (HCENTER | VCENTER), share one spot.
      drawPanel(graphics, x - 16, y - 10, 32, 20);
      if (value < 3) {
         // Adding 1 turns bid values 0, 1 and 2 into 1, 2 and 3 points.
         GameUtil.drawNumber(graphics, this.numberFont, value + 1, x + 4, y - 5, 8, 10, 10);
      } else {
         graphics.drawImage(this.passImage, x, y, 3);
      }
   }

   // Card sprite action = card id; 54 is the back.
   private void drawCard(Graphics graphics, int card, int x, int y) {
      // Because one sprite is moved and given a new action for every card, the call order is the
      // paint order.
      this.cardSprite.setPosition(x, y);
      this.cardSprite.setAction(card);
      this.cardSprite.update();
      this.cardSprite.paint(graphics);
   }

   // Steps the sprite once and draws it; a one-shot is finished after its last step.
   private void drawSprite(Graphics graphics, Sprite sprite, int x, int y) {
      // update runs on every paint, so a sprite drawn twice in one frame advances twice.
      sprite.setPosition(x, y);
      sprite.setAction(0);
      sprite.update();
      sprite.paint(graphics);
   }

   /**
    * Draws a fan of pile.countCards() card backs 4 px apart at y 140 from x, with the count below
    * the fan's middle. For example, 17 cards from x 16 put the count at 16 + 32 + 5 = 53, y 158.
    */
   void drawHand(Graphics graphics, CardPile pile, int x, int y, int spacing) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      int startX = x;

      for(int index = 0; index < pile.countCards(); ++index) {
         this.cardSprite.setPosition(startX + (index << 2), 140);
         this.cardSprite.setAction(54);
         this.cardSprite.update();
         this.cardSprite.paint(graphics);
      }

      GameUtil.drawNumber(graphics, this.numberFont, pile.countCards(), startX + (pile.countCards() - 1 << 2 >> 1) + 5, 158, 8, 10, 10);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Draws fingerImage at x + index * step, so a slot index times the slot width places it. A null
    * fingerImage draws nothing, and the caller's clip is restored.
    */
   void drawFinger(Graphics graphics, int x, int y, int index, int step) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      if (this.fingerImage != null) {
         graphics.drawImage(this.fingerImage, x + index * step, y, 20);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Lines are wrapped to width before the height is checked, so the panel grows with the text. x
    * and y are the panel's top-left corner, and the lines are centred on its middle.
    */
   void drawMessage(Graphics graphics, String text, int x, int y, int width, int height, int unused, int mode) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      String[] lines = GameUtil.wrapText(text, width);
      // Only when mode is 2 is the panel grown to fit and the text drawn. Other values draw an
      // empty panel of the given height. Three lines in a 12 px font need 3 * 17 + 10 = 61 px.
      if (mode == 2 && height < lines.length * (GameUtil.font.getHeight() + 5) + 10) {
         height = lines.length * (GameUtil.font.getHeight() + 5) + 10;
      }

      drawPanel(graphics, x, y, width, height);
      if (mode == 2) {
         GameUtil.drawTextLines(graphics, lines, x + (width >> 1), y + 5, 17, 13559039, 0, 5, 0, true);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Paints a framed box. The body is inset 3 px at top and bottom, with 5 px bands, tile 1 as a
    * pattern and tile 2 along the inner top and bottom. Then the top half of tile 0 forms the four
    * corners and its lower half repeats down both sides. The tiles come from loadStage(3), so that
    * stage must run before the first frame is drawn.
    */
   void drawFrame(Graphics graphics, int x, int y, int width, int height) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      graphics.setColor(16772558);
      graphics.fillRect(x, y + 3, width, height - 6);
      graphics.setColor(15515765);
      graphics.fillRect(x, y + 3, width, 5);
      graphics.fillRect(x, y + 3 + height - 6 - 5, width, 5);
      // Clipping to the body cuts off pattern tiles that overhang the right or bottom, since the
      // loops draw one extra column and row.
      graphics.setClip(x, y + 3, width, height - 6);
      if (this.borderTiles[1] != null) {
         for(int column = 0; column < width / this.borderWidths[1] + 1; ++column) {
            for(int row = 0; row < height / this.borderHeights[1] + 1; ++row) {
               graphics.drawImage(this.borderTiles[1], x + column * this.borderWidths[1], y + row * this.borderHeights[1], 20);
            }
         }
      }

      if (this.borderTiles[2] != null) {
         for(int column = 0; column < width / this.borderWidths[2] + 1; ++column) {
            graphics.drawImage(this.borderTiles[2], x + column * this.borderWidths[2], y + 3, 20);
            graphics.drawImage(this.borderTiles[2], x + column * this.borderWidths[2], y + 3 + (height - 6) - this.borderHeights[2], 20);
         }
      }

      graphics.setClip(x, y, width, height);
      if (this.borderTiles[0] != null) {
         // Example with 10 px half-tiles: a height of 65 leaves 55 % 10 = 5, so an extra edge
         // piece fills y + 45 to y + 55 above the bottom corner. A height of 60 needs none.
         if ((height - (this.borderHeights[0] >> 1)) % (this.borderHeights[0] >> 1) != 0) {
            graphics.setClip(x, y + height - this.borderHeights[0], this.borderWidths[0], this.borderHeights[0] >> 1);
            graphics.drawImage(this.borderTiles[0], x, y + height - this.borderHeights[0] - (this.borderHeights[0] >> 1), 20);
            graphics.setClip(x + width - this.borderWidths[0], y + height - this.borderHeights[0], this.borderWidths[0], this.borderHeights[0] >> 1);
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            directGraphics.drawImage(this.borderTiles[0], x + width - this.borderWidths[0], y + height - this.borderHeights[0] - (this.borderHeights[0] >> 1), 20, 8192);
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         }

         // Example: a height of 60 gives (60 - 10) / 10 = 5, so segments 1 to 4 cover y + 10 to y
         // + 50 between corners at y and y + 50. Each segment is drawn half a tile up so that the
         // lower half of the tile shows.
         for(int segment = 1; segment < (height - (this.borderHeights[0] >> 1)) / (this.borderHeights[0] >> 1); ++segment) {
            graphics.setClip(x, y + segment * (this.borderHeights[0] >> 1), this.borderWidths[0], this.borderHeights[0] >> 1);
            graphics.drawImage(this.borderTiles[0], x, y + segment * (this.borderHeights[0] >> 1) - (this.borderHeights[0] >> 1), 20);
            graphics.setClip(x + width - this.borderWidths[0], y + segment * (this.borderHeights[0] >> 1), this.borderWidths[0], this.borderHeights[0] >> 1);
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            directGraphics.drawImage(this.borderTiles[0], x + width - this.borderWidths[0], y + segment * (this.borderHeights[0] >> 1) - (this.borderHeights[0] >> 1), 20, 8192);
            graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         }

         graphics.setClip(x, y, this.borderWidths[0], this.borderHeights[0] >> 1);
         graphics.drawImage(this.borderTiles[0], x, y, 20);
         graphics.setClip(x, y + height - (this.borderHeights[0] >> 1), this.borderWidths[0], this.borderHeights[0] >> 1);
         DirectGraphics bottomLeft = DirectUtils.getDirectGraphics(graphics);
         // The bottom-left corner is the top half flipped vertically, the top-right corner is
         // flipped horizontally and the bottom-right corner is rotated 180 degrees, so one tile
         // yields all four corners.
         bottomLeft.drawImage(this.borderTiles[0], x, y + height - this.borderHeights[0], 20, 16384);
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         graphics.setClip(x + width - this.borderWidths[0], y, this.borderWidths[0], this.borderHeights[0] >> 1);
         DirectGraphics topRight = DirectUtils.getDirectGraphics(graphics);
         topRight.drawImage(this.borderTiles[0], x + width - this.borderWidths[0], y, 20, 8192);
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
         graphics.setClip(x + width - this.borderWidths[0], y + height - (this.borderHeights[0] >> 1), this.borderWidths[0], this.borderHeights[0] >> 1);
         DirectGraphics bottomRight = DirectUtils.getDirectGraphics(graphics);
         bottomRight.drawImage(this.borderTiles[0], x + width - this.borderWidths[0], y + height - this.borderHeights[0], 20, 180);
         graphics.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
      }

      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   private void loadEffectSprites() {
      // The array is created once and only null slots are filled. After reset sets the array to
      // null, the next stage 4 rebuilds all four sprites.
      if (this.effectSprites == null) {
         this.effectSprites = new Sprite[4];
      }

      for(int index = 0; index < this.effectSprites.length; ++index) {
         if (this.effectSprites[index] == null) {
            this.effectSprites[index] = new Sprite(new StringBuffer().append(this.effectPaths[index]).append(".sprite").toString(), new StringBuffer().append(this.effectPaths[index]).append(".png").toString());
            this.effectSprites[index].setLooping(true);
         }
      }

   }

   /**
    * Drops images and sprites so that the next loadStage calls load them again, and sets phase,
    * pendingPhase and nextPhase back to -1. It needs playBuffer, tableCards and both
    * opponents from loadStage(1), or it throws a NullPointerException. bottomCards is static, so it
    * is cleared for every instance. borderTiles and their sizes are kept.
    */
   public final void reset() {
      this.phase = -1;
      this.pendingPhase = -1;
      this.nextPhase = -1;
      bottomCards = null;
      this.shownPlays = null;
      // With human.cards null, drawPlayScreen skips the hand, the bottom cards, the fans and the
      // plays until cards exist again.
      this.human.cards = null;
      this.cpu1.cards = null;
      this.cpu2.cards = null;
      this.backGroundImage = null;
      this.statusBarImages = null;
      this.tableImage = null;
      this.goldIngotImage = null;
      this.numberFont = null;
      this.titleImage = null;
      this.cardSprite = null;
      this.landholderImage = null;
      this.fingerImage = null;

      // playBuffer and tableCards keep their arrays and are only cleared, while bottomCards and
      // shownPlays are dropped. selectedCards and handCards are left as they are.
      for(int index = 0; index < this.playBuffer.length; ++index) {
         this.playBuffer[index] = -1;
      }

      for(int index = 0; index < this.tableCards.length; ++index) {
         this.tableCards[index] = -1;
      }

      this.winOrLoseImage = null;
      this.anyKeyImage = null;
      this.passImage = null;
      this.pressSkillImage = null;
      this.addImage = null;
      // The piles are kept but lose their NPC sprites, so drawMatchEnd skips the sprite until
      // loadStage(1) builds new opponents.
      this.cpu1.npcSprite = null;
      this.cpu2.npcSprite = null;
      this.effectImages = null;
      this.peopleNameFont = null;
      this.passSprite = null;
      this.effectSprites = null;
      this.skillTitleImage = null;
      this.skillIconImage = null;
      this.skillNameImage = null;
      this.arrowImage = null;
      this.selectBoxImage = null;
      this.skillSprite = null;
   }

   /**
    * Each loading stage fills only fields that are still null, so repeating a stage reloads
    * nothing until reset clears them. Stages 0, 6 and 7 and unknown values do nothing, and stage 9
    * only sets phase to 0.
    */
   public final void loadStage(int stage, Image[] tiles) {
      switch(stage) {
      case 0:
         break;
      case 1:
         // Stage 1 replaces the per-round buffers with new 20-entry arrays. bottomCards is static
         // and shared by every instance.
         bottomCards = new int[3];
         this.selectedCards = new int[20];
         this.playBuffer = new int[20];
         this.tableCards = new int[20];
         // level selects the opponent characters and bidLevel: 0 gives right 0, left 4, bidLevel 1; 1
         // gives 1, 0, 2; 2 gives 2, 1, 4; 3 gives 3, 2, 6; 4 gives 4, 3, 8; 5 gives 5, 2, 10.
         // level is also passed as the stake index, so in a new match the left opponent starts
         // with stakeLevels[level] chips. Other levels allocate the arrays but build no opponents.
         switch(this.level) {
         case 0:
            // initOpponents must run before initNpcSprite, because cpu1 and cpu2 are null until
            // the first build. At every level, each sprite index equals that opponent's character
            // index.
            this.initOpponents(0, 4, this.level);
            this.cpu1.initNpcSprite(0);
            this.cpu2.initNpcSprite(4);
            this.bidLevel = 1;
            return;
         case 1:
            this.initOpponents(1, 0, this.level);
            this.cpu1.initNpcSprite(1);
            this.cpu2.initNpcSprite(0);
            this.bidLevel = 2;
            return;
         case 2:
            this.initOpponents(2, 1, this.level);
            this.cpu1.initNpcSprite(2);
            this.cpu2.initNpcSprite(1);
            this.bidLevel = 4;
            return;
         case 3:
            this.initOpponents(3, 2, this.level);
            this.cpu1.initNpcSprite(3);
            this.cpu2.initNpcSprite(2);
            this.bidLevel = 6;
            return;
         case 4:
            this.initOpponents(4, 3, this.level);
            this.cpu1.initNpcSprite(4);
            this.cpu2.initNpcSprite(3);
            this.bidLevel = 8;
            return;
         case 5:
            this.initOpponents(5, 2, this.level);
            this.cpu1.initNpcSprite(5);
            this.cpu2.initNpcSprite(2);
            this.bidLevel = 10;
         default:
            return;
         }
      case 2:
         if (this.backGroundImage == null) {
            // Image paths here have no extension, while the Sprite constructors below get full
            // ".sprite" and ".png" names.
            this.backGroundImage = GameUtil.loadImage("/game/backGround");
         }

         if (this.statusBarImages == null) {
            // Entry 0 is drawn at the top of the play screen and entry 1 at the bottom. Entry 1
            // also tiles the skill description bar.
            this.statusBarImages = new Image[2];
         }

         for(int index = 0; index < this.statusBarImages.length; ++index) {
            if (this.statusBarImages[index] == null) {
               this.statusBarImages[index] = GameUtil.loadImage(new StringBuffer().append("/game/statusBar").append(index).toString());
            }
         }

         if (this.tableImage == null) {
            this.tableImage = GameUtil.loadImage("/game/table");
         }

         if (this.goldIngotImage == null) {
            this.goldIngotImage = GameUtil.loadImage("/game/goldIngot");
         }

         if (this.numberFont == null) {
            this.numberFont = GameUtil.loadImage("/game/number");
         }

         if (this.titleImage == null) {
            this.titleImage = GameUtil.loadImage("/game/title");
         }

         if (this.cardSprite == null) {
            // Looping is set once here. drawCard and drawHand afterwards only move the sprite and
            // change its action.
            this.cardSprite = new Sprite("/game/card.sprite", "/game/card.png");
            this.cardSprite.setLooping(true);
         }

         if (this.landholderImage == null) {
            this.landholderImage = GameUtil.loadImage("/game/landholder");
         }

         if (this.fingerImage == null) {
            this.fingerImage = GameUtil.loadImage("/game/finger");
         }

         if (this.peopleNameFont == null) {
            this.peopleNameFont = GameUtil.loadImage("/font/peopleName");
         }
         break;
      case 3:
         if (this.winOrLoseImage == null) {
            this.winOrLoseImage = GameUtil.loadImage("/font/winOrLose");
         }

         if (this.anyKeyImage == null) {
            this.anyKeyImage = GameUtil.loadImage("/font/anyKey");
         }

         if (this.passImage == null) {
            this.passImage = GameUtil.loadImage("/font/pass");
         }

         // Unlike the null-guarded fields, the border tiles are replaced on every call. tiles must
         // not be null, and any entry past index 2 must be null, since the size table has three
         // rows.
         this.borderTiles = tiles;
         this.borderWidths = new int[this.borderTiles.length];
         this.borderHeights = new int[this.borderTiles.length];
         // Example: tile 0 is taken as 10 by 20, so drawFrame's corner and edge cells are 10 by
         // 10.
         int[][] tileSizes = new int[][]{{10, 20}, {10, 10}, {10, 5}};

         for(int index = 0; index < this.borderTiles.length; ++index) {
            if (this.borderTiles[index] != null) {
               this.borderWidths[index] = tileSizes[index][0];
               this.borderHeights[index] = tileSizes[index][1];
            }
         }

         if (this.effectImages == null) {
            this.effectImages = new Image[4];
         }

         for(int index = 0; index < 4; ++index) {
            if (this.effectImages[index] == null) {
               // This loads effect0 to effect3, which drawScoreTable uses as result marks (0 and
               // 1) and row corners (2 and 3).
               this.effectImages[index] = GameUtil.loadImage(new StringBuffer().append("/game/effect").append(index).toString());
            }
         }
         break;
      case 4:
         if (this.passSprite == null) {
            // Looping is set here, as for the card and effect sprites.
            this.passSprite = new Sprite("/game/pass.sprite", "/game/pass.png");
            this.passSprite.setLooping(true);
         }

         if (this.pressSkillImage == null) {
            this.pressSkillImage = GameUtil.loadImage("/font/pressSkill");
         }

         // Stage 4 also builds the rocket, pair-straight and bomb sprites that drawPlayScreen
         // draws while effectPlaying is set.
         this.loadEffectSprites();
         break;
      case 5:
         if (this.addImage == null) {
            this.addImage = GameUtil.loadImage("/game/add");
         }
         break;
      case 6:
      case 7:
      default:
         return;
      case 8:
         // Stage 8 loads everything drawSkillMenu draws from the shop and menu folders. reset sets
         // all of it back to null.
         if (this.skillTitleImage == null) {
            this.skillTitleImage = GameUtil.loadImage("/shop/skillTitle");
         }

         if (this.skillIconImage == null) {
            this.skillIconImage = GameUtil.loadImage("/shop/skillIcon");
         }

         if (this.skillNameImage == null) {
            this.skillNameImage = GameUtil.loadImage("/shop/skillName");
         }

         if (this.arrowImage == null) {
            this.arrowImage = GameUtil.loadImage("/menu/arrow");
         }

         if (this.selectBoxImage == null) {
            this.selectBoxImage = GameUtil.loadImage("/shop/selectBox");
         }

         if (this.skillSprite == null) {
            this.skillSprite = new Sprite("/shop/skill.sprite", "/shop/skill.png");
            this.skillSprite.setLooping(true);
         }

         return;
      case 9:
         this.phase = 0;
      }

   }
}
