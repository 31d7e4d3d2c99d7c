// Stand-in for the game's chat colours (the game is not served).
package net.minecraft;

public enum ChatFormatting {
    GRAY, WHITE
}
