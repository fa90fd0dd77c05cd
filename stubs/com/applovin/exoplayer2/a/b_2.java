// Stand-in for an obfuscated player library's analytics listener; a_2 is an event's time. The
// listener keeps the last event time it was handed.
package com.applovin.exoplayer2.a;

public class b_2 {
    public static class a_2 {
    }

    public a_2 lastEventTime;

    public void a(a_2 eventTime) {
        lastEventTime = eventTime;
    }
}
