// Stand-in for an obfuscated remote-config library class; a_3 is its settings.
package com.google.firebase.remoteconfig.internal;

public class a_2 {
    public static class a_3 {
    }
}
