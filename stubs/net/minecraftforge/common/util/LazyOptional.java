// Stand-in for Forge's LazyOptional: an optional value as capability lookups return it.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final T value;

    private LazyOptional(T value) { this.value = value; }

    /**
     * Takes the value itself rather than Forge's supplier, so nothing is deferred, and null gives
     * the empty instance.
     */
    public static <T> LazyOptional<T> of(T value) { return value == null ? empty() : new LazyOptional<>(value); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    public void ifPresent(Consumer<? super T> action) { if (value != null) action.accept(value); }
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> f) { return value == null ? empty() : of(f.apply(value)); }
    public Optional<T> filter(Predicate<? super T> p) { return resolve().filter(p); }
    public Optional<T> resolve() { return Optional.ofNullable(value); }
    public T orElse(T other) { return value != null ? value : other; }
}
