// Stand-in for an obfuscated IMA internal: an ll ordering that compares the keys kr gives through another ordering.
package com.google.ads.interactivemedia.v3.internal;

final class ky<F, T> extends ll<F> {
    private final kr<F, ? extends T> function;
    private final ll<T> ordering;

    ky(kr<F, ? extends T> function, ll<T> ordering) {
        this.function = function;
        this.ordering = ordering;
    }

    @Override
    public int compare(F a, F b) {
        return ordering.compare(function.a(a), function.a(b));
    }
}
