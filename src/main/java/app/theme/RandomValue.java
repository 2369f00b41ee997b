/*
 * Holds a numeric range parsed from text, either a single value or a random(low,high) form, and
 * returns a value from that range on each getValue call. RandomInt parses numbers through
 * ValueParser and draws them with ValueParser.randomInt. RandomFloat uses Float.valueOf and
 * ValueParser.randomFloat. Both constructors swap the bounds when needed so that low is not above
 * high.
 */
package app.theme;

public abstract class RandomValue<T> {

    /**
     * Set by the subclass constructors. A plain value sets both bounds to the same number, and a
     * random form with other than two parts leaves both null.
     */
    T low;
    T high;

    @Override
    public String toString() {
        return "RandomValue{" +
                "low=" + low +
                ", high=" + high +
                '}';
    }

    public abstract T getValue();

    static class RandomInt extends RandomValue<Integer> {

        @Override
        public Integer getValue() {
            return nextInt();
        }

        RandomInt(String value) {
            boolean containsRandom = ValueParser.containsRandom(value);
            if (containsRandom) {
                // Strips the leading random( and the last character, so "random(5,2)" gives "5,2"
                // and the parts 5 and 2; the swap below turns them into low 2 and high 5.
                String valueCore = value.substring("random(".length(), value.length() - 1);
                String[] parts = valueCore.split(",");
                if (parts.length == 2) {
                    low = ValueParser.parseValue(parts[0]);
                    high = ValueParser.parseValue(parts[1]);
                    if (low > high) {
                        int temp = low;
                        low = high;
                        high = temp;
                    }
                }
            } else {
                low = high = ValueParser.parseSimpleValue(value);
            }
        }

        public Integer nextInt() {
            return ValueParser.randomInt(low, high);
        }
    }

    static class RandomFloat extends RandomValue<Float> {

        @Override
        public Float getValue() {
            return nextFloat();
        }

        RandomFloat(String value) {
            boolean containsRandom = ValueParser.containsRandom(value);
            if (containsRandom) {
                String valueCore = value.substring("random(".length(), value.length() - 1);
                String[] parts = valueCore.split(",");
                if (parts.length == 2) {
                    // Float.valueOf throws NumberFormatException on text that is not a float, and
                    // this constructor does not catch it.
                    low = Float.valueOf(parts[0]);
                    high = Float.valueOf(parts[1]);
                    if (low > high) {
                        float temp = low;
                        low = high;
                        high = temp;
                    }
                }
            } else {
                low = high = ValueParser.parseFloatSafe(value);
            }
        }

        public Float nextFloat() {
            return ValueParser.randomFloat(low, high);
        }
    }
}
