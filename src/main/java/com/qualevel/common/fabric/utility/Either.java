/*
 * A value of one of two types: exactly one of left and right is set, and fold applies the function for the side
 * that is held.
 */
package com.qualevel.common.fabric.utility;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @NotNull
    public static <L, R> Either<L, R> left(@NotNull L value) {
        return new Either<>(value, null);
    }

    @NotNull
    public static <L, R> Either<L, R> right(@NotNull R value) {
        return new Either<>(null, value);
    }

    public <T> T fold(@NotNull Function<? super L, ? extends T> onLeft, @NotNull Function<? super R, ? extends T> onRight) {
        return left != null ? onLeft.apply(left) : onRight.apply(right);
    }
}
