/*
 * Holds one shared Tracker, built with the label GLOBAL when the class first loads.
 */
package app.theme;

public class GlobalConfig {

    public static final Tracker globalTracker = new Tracker("GLOBAL");

}
