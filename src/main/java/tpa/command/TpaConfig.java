package tpa.command;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * TPA配置管理类，通过TpaConfigManager以JSON持久化玩家配置
 */
public class TpaConfig {
    // 玩家配置缓存：每个玩家只有一个配置对象
    private static final Map<UUID, PlayerConfig> playerConfigs = new HashMap<>();

    /**
     * Returns the configuration for the given player, creating and caching a default PlayerConfig if none exists.
     *
     * @param player the player whose configuration is requested
     * @return the PlayerConfig associated with the player
     */
    public static PlayerConfig getPlayerConfig(ServerPlayer player) {
        // Creates one PlayerConfig per player UUID on first use, so a player who rejoins or respawns
        // as a new ServerPlayer object keeps it, and the map holds one entry per player. Only
        // hasSentRequest is stored here, and only in memory. autoAccept and blockRequests are read
        // and written through TpaConfigManager by UUID on every call.
        return playerConfigs.computeIfAbsent(player.getUUID(), k -> new PlayerConfig(player));
    }

    /**
     * 玩家配置类，从JSON加载配置
     */
    public static class PlayerConfig {
        private final ServerPlayer player; // 关联的玩家
        private boolean hasSentRequest = false; // 是否已发送请求

        /**
         * Creating this also creates the player's stored entry with both flags off if none exists.
         * That entry reaches disk only on the next save.
         */
        public PlayerConfig(ServerPlayer player) {
            this.player = player;
            // 确保该玩家的配置数据存在
            TpaConfigManager.getPlayerConfig(player);
        }

        // 从JSON读取配置值
        /**
         * Get whether the player has automatic acceptance of TPA requests enabled.
         *
         * @return `true` if automatic acceptance is enabled, `false` otherwise.
         */
        public boolean isAutoAccept() {
            return TpaConfigManager.getPlayerConfig(player).autoAccept;
        }

        /**
         * Sets whether automatic teleportation acceptance is enabled for the player.
         *
         * @param autoAccept true to enable automatic acceptance, false to disable
         */
        public void setAutoAccept(boolean autoAccept) {
            // Reads, modifies and stores back the shared data object. setPlayerConfig then saves
            // the whole file, so each change rewrites every player's settings.
            TpaConfigManager.PlayerConfigData data = TpaConfigManager.getPlayerConfig(player);
            data.autoAccept = autoAccept;
            TpaConfigManager.setPlayerConfig(player, data);
        }

        /**
         * Returns whether the player blocks incoming TPA requests.
         *
         * @return `true` if incoming TPA requests are blocked, `false` otherwise.
         */
        public boolean isBlockRequests() {
            return TpaConfigManager.getPlayerConfig(player).blockRequests;
        }

        /**
         * Sets whether the player blocks incoming TPA requests.
         *
         * @param blockRequests true to block incoming TPA requests for this player, false to allow them
         */
        public void setBlockRequests(boolean blockRequests) {
            TpaConfigManager.PlayerConfigData data = TpaConfigManager.getPlayerConfig(player);
            data.blockRequests = blockRequests;
            TpaConfigManager.setPlayerConfig(player, data);
        }

        /**
         * Checks whether the player has sent a pending TPA request.
         *
         * @return true if the player has sent a pending TPA request, false otherwise.
         */
        public boolean hasSentRequest() {
            return hasSentRequest;
        }

        /**
         * Sets whether the player has a pending outgoing TPA request.
         *
         * @param hasSentRequest true if the player has a pending outgoing TPA request, false otherwise
         */
        public void setHasSentRequest(boolean hasSentRequest) {
            // This flag is not persisted, and a newly created PlayerConfig starts with it false.
            this.hasSentRequest = hasSentRequest;
        }
    }
}
