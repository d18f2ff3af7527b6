package com.parse;

/**
 * Parse keeps its plugins in statics; each test's new application initialises it again.
 */
public class ParseTestHelper {

    public static void reset() {
        if (Parse.eventuallyQueue != null) {
            Parse.eventuallyQueue.pause();
        }
        Parse.destroy();
    }
}
