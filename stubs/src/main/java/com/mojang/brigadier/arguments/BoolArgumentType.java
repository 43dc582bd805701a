// Stand-in for brigadier (not the real library): plain class for the EvteTo example host.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.cursor;
        // Reads only unquoted text; brigadier goes through readString, which also accepts a quoted
        // "true".
        String value = reader.readUnquotedString();
        if (value.isEmpty()) throw reader.error("Expected boolean");
        if (value.equals("true") || value.equals("false")) return value.equals("true");
        reader.cursor = start;
        throw reader.error("Invalid boolean, expected true or false but found " + value);
    }
}
