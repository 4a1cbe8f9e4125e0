/*
 * Layout constants shared by any class that implements this interface: a five-row colour table,
 * eighteen two-value points, four parallel 45-entry offset arrays, and the x and y positions for
 * rows of three or four slots.
 */
package unnamed;

public interface GameLayout {
    public static final int[][] COLOR_TABLE = {{6826527, 6697728, 4266770}, {2049384, 1586515, 1321281}, {5203999, 4018968, 3031314}, {6838815, 5458456, 4472084}, {2713670, 2710581, 1985824}};
    public static final short[][] POINT_TABLE = {{129, 143}, {162, 143}, {182, 134}, {192, 122}, {198, 108}, {193, 95}, {183, 84}, {171, 76}, {155, 73}, {137, 70}, {118, 71}, {104, 76}, {91, 84}, {79, 95}, {75, 108}, {80, 122}, {91, 134}, {110, 143}};
    /**
     * DELTA_A to DELTA_D are meant to be read at the same index; all four are zero at indexes 37
     * to 39 and at 43.
     */
    public static final short[] DELTA_A = {-1, 10, 4, 2, 1, -7, 2, 2, 8, -1, 0, 3, -6, 4, 0, 5, -15, 0, -1, -3, -2, 1, 2, -3, -1, 0, 1, -7, 0, 0, -1, -1, 4, -2, -1, -2, 0, 0, 0, 0, 0, -5, 4, 0, 0};
    public static final short[] DELTA_B = {8, 8, 5, 6, 4, 5, 4, 4, 6, 4, 7, 5, 7, 2, 3, 18, 5, 5, 9, 7, 8, 3, 5, 10, 4, 8, 4, 11, 4, 6, 4, 5, 17, 10, 5, 10, -11, 0, 0, 0, 4, 9, 2, 0, 3};
    public static final short[] DELTA_C = {3, 1, 3, 1, 1, 3, 2, 3, 0, 1, 3, 1, 4, -6, 2, 1, 1, -1, 0, 0, 1, -10, 2, 1, 1, 3, 1, 1, 2, 0, -1, -1, 1, 1, -1, 1, 1, 0, 0, 0, -1, -1, -6, 0, 0};
    public static final short[] DELTA_D = {-36, -33, -35, -28, -37, -34, -31, -34, -34, -39, -36, -39, -40, -45, -38, -43, -33, -56, -24, -40, -40, -53, -35, -37, -38, -41, -35, -41, -34, -39, -23, -31, -32, -36, -31, -36, -24, 0, 0, 0, -40, -34, -45, 0, -42};
    /**
     * The 3-slot arrays have three entries each, the 4-slot arrays four. SLOT is the badge of an
     * empty slot, PICK a picked portrait.
     */
    public static final short[] SLOT3_X = {96, 136, 176};
    public static final short[] SLOT3_Y = {177, 177, 177};
    public static final short[] PICK3_X = {114, 154, 194};
    public static final short[] PICK3_Y = {219, 219, 219};
    /**
     * Entry i of each X array pairs with entry i of the Y array of the same kind; unlike the
     * three-slot row, the four-slot badges alternate between two heights.
     */
    public static final short[] SLOT4_X = {76, 111, 148, 184};
    public static final short[] SLOT4_Y = {171, 181, 171, 182};
    public static final short[] PICK4_X = {96, 132, 168, 204};
    public static final short[] PICK4_Y = {219, 219, 219, 219};
}
