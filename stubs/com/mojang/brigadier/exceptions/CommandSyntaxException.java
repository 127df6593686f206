// Stand-in for Brigadier: a command that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, true, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public Message getRawMessage() { return () -> message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** The message, plus the text up to the failing position when known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int at = Math.min(cursor, input.length());
        return message + " at position " + at + ": " + (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
