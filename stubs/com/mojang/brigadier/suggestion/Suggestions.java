// Stand-in for Brigadier: the completions offered for a position, sorted without duplicates.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = list; }

    public List<Suggestion> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(new Suggestions(List.of())); }

    /** Sorts by text (ignoring case); the first of equal texts wins. */
    public static Suggestions create(String input, Collection<Suggestion> suggestions) {
        // Unlike Brigadier, this ignores input, which there widens all suggestions to one range,
        // and drops duplicates by text alone.
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion s : suggestions) unique.putIfAbsent(s.getText(), s);
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(sorted);
    }

    public static Suggestions merge(String input, Collection<Suggestions> all) {
        List<Suggestion> joined = new ArrayList<>();
        all.forEach(s -> joined.addAll(s.list));
        return create(input, joined);
    }
}
