// Stand-in for an IMA internal (a shaded Guava class): an Ordering that compares the keys a Function gives through another ordering.
package com.google.ads.interactivemedia.v3.internal;

import com.google.common.base.Function;

final class ByFunctionOrdering<F, T> extends Ordering<F> {
    private final Function<F, ? extends T> function;
    private final Ordering<T> ordering;

    ByFunctionOrdering(Function<F, ? extends T> function, Ordering<T> ordering) {
        this.function = function;
        this.ordering = ordering;
    }

    @Override
    public int compare(F a, F b) {
        return ordering.compare(function.apply(a), function.apply(b));
    }
}
