// Stand-in for a game world such as the overworld (the game is not served): only its name.
package net.minecraft.server.level;

public class ServerLevel {
    private final String name;

    public ServerLevel(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
