// Stand-in for Brigadier: holds the command tree; parses, runs and completes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw new CommandSyntaxException(context.getNodes().isEmpty() ? "Unknown or incomplete command" : "Incorrect argument for command", reader.getString(), reader.getCursor());
        }
        if (context.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) { return parseNodes(root, new StringReader(input), new CommandContext<>(source, input)); }

    /** Tries every usable child at the reader and keeps the branch that reads furthest with the fewest errors. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int start = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(context.getSource())) continue;
            StringReader reader = new StringReader(original);
            CommandContext<S> branch = context.copy();
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
                branch.withNode(child, start, reader.getCursor(), value);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, branch));
            } else {
                potentials.add(new ParseResults<>(branch, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) return new ParseResults<>(context, original, errors);
        // When branches tie on the first two criteria, this stub prefers the one whose reader got
        // furthest, then the first listed; Brigadier's own parser has no cursor criterion and
        // keeps the first listed branch.
        return potentials.stream().min(Comparator.<ParseResults<S>>comparingInt(p -> p.getReader().canRead() ? 1 : 0)
                .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1)
                .thenComparingInt(p -> -p.getReader().getCursor())).get();
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /** Offers what may stand at the word under the cursor: matching literals, or the argument's own suggestions. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContext<S> context = parse.getContext();
        CommandNode<S> parent = root;
        int start = 0;
        for (CommandContext.ParsedNode<S> parsed : context.getNodes()) {
            if (parsed.end() >= cursor) break;
            parent = parsed.node();
            start = parsed.end() + 1;
        }
        String input = parse.getReader().getString().substring(0, cursor);
        if (start > cursor) return Suggestions.empty();
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            try {
                if (child.isLiteral()) {
                    if (child.getName().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(child.getName());
                    all.add(builder.build());
                } else if (child.getCustomSuggestions() != null) {
                    all.add(child.getCustomSuggestions().getSuggestions(context, builder).join());
                } else {
                    all.add(child.getType().listSuggestions(context, builder).join());
                }
            } catch (CommandSyntaxException ignored) {
                // an argument whose suggestions fail offers nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(input, all));
    }
}
