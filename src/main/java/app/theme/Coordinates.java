package app.theme;

/**
 * Helpers for flat int arrays that hold (x, y) pairs: element 2*i is x and 2*i+1 is y of point i.
 */
public final class Coordinates {

    private Coordinates() {
    }

    /** An array of {@code length} ints, every pair set to (x, y). */
    public static int[] newCoordinateArray(int length, int x, int y) {
        int[] coordinates = new int[length];
        for (int i = 0; i + 1 < length; i += 2) {
            coordinates[i] = x;
            coordinates[i + 1] = y;
        }
        return coordinates;
    }

    public static int getX(int[] coordinates) {
        return coordinates[0];
    }

    public static int getY(int[] coordinates) {
        return coordinates[1];
    }
}
