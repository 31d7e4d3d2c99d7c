// Stand-in for NeoForge's game paths (NeoForge is not served): the config folder under the game directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /**
     * The working directory unless the host sets another.
     */
    public static Path gameDir = Path.of("");

    public Path get() {
        return gameDir.resolve("config");
    }
}
