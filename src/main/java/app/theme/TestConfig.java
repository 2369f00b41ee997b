/*
 * Global test-mode flag; when set, report alarms use two-minute intervals.
 */
package app.theme;

public class TestConfig {

    public static boolean testMode = false;

}
