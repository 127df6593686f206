// Stand-in for Minecraft: a set of registry holders (a direct list or a named tag).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** Plumbing: the holders in order. */
    List<Holder<T>> holders();

    default Stream<Holder<T>> m_203614_() { return holders().stream(); }
    default boolean m_203333_(Holder<T> holder) { return holders().contains(holder); }
    default Iterator<Holder<T>> iterator() { return holders().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> m_205809_(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return () -> list;
    }

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) { this.key = key; this.contents = contents; }
        public List<Holder<T>> holders() { return contents; }
    }
}
