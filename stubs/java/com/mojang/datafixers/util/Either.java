/*
 * Only left, right and map exist here; DataFixerUpper's Either offers more.
 */
package com.mojang.datafixers.util;

import java.util.function.Function;

/** Stand-in for DataFixerUpper's Either: a value of one of two types. */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    public <T> T map(Function<? super L, ? extends T> leftMap, Function<? super R, ? extends T> rightMap) {
        return isLeft ? leftMap.apply(left) : rightMap.apply(right);
    }
}
