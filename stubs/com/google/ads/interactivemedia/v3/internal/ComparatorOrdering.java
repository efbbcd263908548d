// Stand-in for an IMA internal (a shaded Guava class): an Ordering that wraps a plain Comparator.
package com.google.ads.interactivemedia.v3.internal;

import java.util.Comparator;

final class ComparatorOrdering<T> extends Ordering<T> {
    private final Comparator<T> comparator;

    ComparatorOrdering(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public int compare(T a, T b) {
        return comparator.compare(a, b);
    }
}
