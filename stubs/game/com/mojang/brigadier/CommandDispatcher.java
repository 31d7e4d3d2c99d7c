// Stand-in for Mojang's Brigadier (not served): keeps the command tree and runs typed input through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", true);

    /**
     * Adds a command to the tree. A literal that is already there is merged with the new one.
     */
    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * Runs input such as "/tpa config autoAccept on" as typed by the given source.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = walk(input, arguments).getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * What tab offers for the word after the given input: the literals and the argument suggestions of the node where it ends.
     */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        return walk(input, arguments).suggest(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S> walk(String input, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        for (String word : input.trim().replaceFirst("^/", "").split(" +")) {
            node = node.child(word, arguments);
            if (node == null) {
                throw new CommandSyntaxException("Unknown or incorrect command at '" + word + "': " + input);
            }
        }
        return node;
    }
}
