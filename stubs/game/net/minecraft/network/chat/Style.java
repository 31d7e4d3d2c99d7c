// Stand-in for the game's text style (the game is not served): a colour (an RGB int or a ChatFormatting) and a click action.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Object color, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int color) {
        return new Style(color, clickEvent);
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, clickEvent);
    }
}
