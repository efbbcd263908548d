package com.google.ads.interactivemedia.v3.internal;

import com.google.common.base.Function;

import java.util.Comparator;

public abstract class Ordering<T> implements Comparator<T> {
    @Override
    public abstract int compare(T t, T t2);

    /**
     * Returns the comparator itself when it is already an Ordering, so it is never wrapped twice.
     */
    public static <T> Ordering<T> from(Comparator<T> comparator) {
        return comparator instanceof Ordering
                ? (Ordering) comparator : new ComparatorOrdering<>(comparator);
    }

    /**
     * The result is built from keyExtractor and this ordering.
     */
    public <F> Ordering<F> onResultOf(Function<F, ? extends T> keyExtractor) {
        return new ByFunctionOrdering<>(keyExtractor, this);
    }
}
