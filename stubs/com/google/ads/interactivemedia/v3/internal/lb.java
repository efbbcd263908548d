// Stand-in for an obfuscated IMA internal: an ll ordering that wraps a plain Comparator.
package com.google.ads.interactivemedia.v3.internal;

import java.util.Comparator;

final class lb<T> extends ll<T> {
    private final Comparator<T> comparator;

    lb(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int compare(T a, T b) {
        return comparator.compare(a, b);
    }
}
