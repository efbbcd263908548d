package com.google.ads.interactivemedia.v3.internal;

import java.util.Comparator;

public abstract class ll<T> implements Comparator<T> {
    @Override
    public abstract int compare(T t, T t2);

    /**
     * Returns the comparator itself when it is already an ll, so it is never wrapped twice.
     */
    public static <T> ll<T> a(Comparator<T> comparator) {
        return comparator instanceof ll ? (ll) comparator : new lb<>(comparator);
    }

    /**
     * The result is built from keyExtractor and this ordering.
     */
    public <F> ll<F> a(kr<F, ? extends T> keyExtractor) {
        return new ky<>(keyExtractor, this);
    }
}
