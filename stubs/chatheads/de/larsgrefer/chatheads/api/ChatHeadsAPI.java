// Stand-in for the ChatHeads mod's API (not served), on the test classpath only: a head mark before the player's name.
package de.larsgrefer.chatheads.api;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ChatHeadsAPI {
    private static final ChatHeadsAPI INSTANCE = new ChatHeadsAPI();

    public static ChatHeadsAPI getInstance() {
        return INSTANCE;
    }

    public Component getPlayerNameWithHead(ServerPlayer player) {
        return Component.literal("☻").append(player.getName());
    }
}
