// Stand-in for brigadier (not the real library): plain class for the EvteTo example host.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    public final String string;
    public int cursor;

    /**
     * Real brigadier's StringReader has no constructor that takes a start cursor; this stub lets
     * parsing begin partway into the string.
     */
    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public boolean canRead(int length) {
        return cursor + length <= string.length();
    }

    public boolean canRead() {
        return canRead(1);
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(() -> message, string, cursor);
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) cursor++;
        return string.substring(start, cursor);
    }

    public double readNumber(String kind, boolean integer) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) cursor++;
        String text = string.substring(start, cursor);
        if (text.isEmpty()) throw error("Expected " + kind);
        try {
            return integer ? Integer.parseInt(text) : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid " + kind + " '" + text + "'");
        }
    }

    public <T extends Comparable<T>> T range(int start, String kind, T value, T min, T max) throws CommandSyntaxException {
        String bad = value.compareTo(min) < 0 ? "less than " + min : value.compareTo(max) > 0 ? "more than " + max : null;
        if (bad == null) return value;
        cursor = start;
        throw error(kind + " must not be " + bad + ", found " + value);
    }
}
