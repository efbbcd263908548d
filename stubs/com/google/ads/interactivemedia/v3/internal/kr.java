// Stand-in for an obfuscated IMA internal: a key function, F to T.
package com.google.ads.interactivemedia.v3.internal;

public interface kr<F, T> {
    T a(F from);
}
