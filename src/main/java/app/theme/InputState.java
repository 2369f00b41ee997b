package app.theme;

/**
 * The pointer track of a gesture (batch) input: one x, y and time per sampled point.
 */
public class InputState {

    private static final int DEFAULT_CAPACITY = 48;

    private int size;
    private int[] xCoordinates = new int[DEFAULT_CAPACITY];
    private int[] yCoordinates = new int[DEFAULT_CAPACITY];
    private int[] times = new int[DEFAULT_CAPACITY];

    public void addPointer(int x, int y, int time) {
        if (size == xCoordinates.length) {
            int n = size * 2;
            xCoordinates = java.util.Arrays.copyOf(xCoordinates, n);
            yCoordinates = java.util.Arrays.copyOf(yCoordinates, n);
            times = java.util.Arrays.copyOf(times, n);
        }
        xCoordinates[size] = x;
        yCoordinates[size] = y;
        times[size] = time;
        size++;
    }

    public void set(InputState other) {
        size = other.size;
        xCoordinates = other.xCoordinates.clone();
        yCoordinates = other.yCoordinates.clone();
        times = other.times.clone();
    }

    public void reset() {
        size = 0;
    }

    public int getPointerSize() {
        return size;
    }

    /** The x values; only the first getPointerSize() entries are valid. */
    public int[] getXCoordinates() {
        return xCoordinates;
    }

    public int[] getYCoordinates() {
        return yCoordinates;
    }

    public int[] getTimes() {
        return times;
    }
}
