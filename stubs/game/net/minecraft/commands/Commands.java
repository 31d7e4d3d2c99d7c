// Stand-in for the game's command helpers (the game is not served): the builders of command nodes.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public class Commands {
    public static ArgumentBuilder<CommandSourceStack> literal(String name) {
        return new ArgumentBuilder<>(name, true);
    }

    public static ArgumentBuilder<CommandSourceStack> argument(String name, StringArgumentType type) {
        return new ArgumentBuilder<>(name, false);
    }
}
