// Stand-in for Mojang's Brigadier (not served): one class serves as the literal and argument builders and as the tree node they build.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArgumentBuilder<S> {
    private final String name;
    private final boolean literal;
    private final Map<String, ArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private SuggestionProvider<S> suggestions;

    public ArgumentBuilder(String name, boolean literal) {
        this.name = name;
        this.literal = literal;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        ArgumentBuilder<S> same = children.putIfAbsent(child.name, child);
        if (same != null) {
            if (child.command != null) {
                same.command = child.command;
            }
            if (child.suggestions != null) {
                same.suggestions = child.suggestions;
            }
            child.children.values().forEach(same::then);
        }
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder<S> suggests(SuggestionProvider<S> suggestions) {
        this.suggestions = suggestions;
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * The child that takes the typed word: the literal of that name, else the argument child, which records the word.
     * Null when neither is there.
     */
    public ArgumentBuilder<S> child(String word, Map<String, Object> arguments) {
        ArgumentBuilder<S> child = children.get(word);
        if (child != null && child.literal) {
            return child;
        }
        // Only the first argument child takes an unmatched word, stored as a raw string; Brigadier
        // instead tries each argument child and parses the word with that argument's type.
        for (ArgumentBuilder<S> argument : children.values()) {
            if (!argument.literal) {
                arguments.put(argument.name, word);
                return argument;
            }
        }
        return null;
    }

    public List<String> suggest(CommandContext<S> context) throws CommandSyntaxException {
        SuggestionsBuilder builder = new SuggestionsBuilder();
        for (ArgumentBuilder<S> child : children.values()) {
            if (child.literal) {
                builder.suggest(child.name);
            } else if (child.suggestions != null) {
                child.suggestions.getSuggestions(context, builder);
            }
        }
        return builder.buildFuture().join();
    }
}
