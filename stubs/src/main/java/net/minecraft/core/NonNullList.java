// Stand-in for Minecraft 1.20.1 (not the real game): plain class for the EvteTo example host.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        Object[] items = new Object[size];
        Arrays.fill(items, fill);
        return new NonNullList<>((List<E>) Arrays.asList(items));
    }

    @SafeVarargs
    public static <E> NonNullList<E> m_122783_(E fill, E... items) {
        return new NonNullList<>(Arrays.asList(items));
    }

    @Override
    public E get(int i) {
        return list.get(i);
    }

    @Override
    public E set(int i, E e) {
        // Stores null here; the game's list rejects null elements.
        return list.set(i, e);
    }

    @Override
    public int size() {
        return list.size();
    }
}
