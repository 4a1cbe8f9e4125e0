package unnamed;

/**
 * The rules of the current battle: 3 seats play one 54-card deck and keep 3 bottom cards, 4 seats
 * play two decks and keep 8.
 */
public final class Board {
    public static int seatCount = 3;
    public static int deckSize = 54;
    public static int bottomCount = 3;

    public Board(int seats) {
        seatCount = seats;
        deckSize = seats == 3 ? 54 : 108;
        bottomCount = seats == 3 ? 3 : 8;
    }
}
