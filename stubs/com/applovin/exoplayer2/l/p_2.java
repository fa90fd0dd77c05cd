// Stand-in for an obfuscated player library's listener set: a_2 is the event handed to each
// listener.
package com.applovin.exoplayer2.l;

public class p_2 {
    public interface a_2 {
        void invoke(Object listener);
    }
}
