// Stand-in for Brigadier: what a parse found (source, arguments, nodes walked and the command to run).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    /** A node walked by the parse and the text range [start, end) it took. */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {}

    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source, String input) { this.source = source; this.input = input; }

    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    public List<ParsedNode<S>> getNodes() { return nodes; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!clazz.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        return clazz.cast(value);
    }

    /** plumbing for the dispatcher: a copy that one parse branch extends */
    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source, input);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    /** plumbing for the dispatcher: records a parsed node (and its value when it is an argument) */
    public void withNode(CommandNode<S> node, int start, int end, Object value) {
        nodes.add(new ParsedNode<>(node, start, end));
        if (!node.isLiteral()) arguments.put(node.getName(), value);
        command = node.getCommand();
    }
}
