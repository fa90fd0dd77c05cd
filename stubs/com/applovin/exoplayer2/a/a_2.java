// Stand-in for an obfuscated player library's analytics collector: P hands an event time to a
// listener.
package com.applovin.exoplayer2.a;

public class a_2 {
    public static void P(b_2.a_2 eventTime, b_2 listener) {
        listener.a(eventTime);
    }
}
