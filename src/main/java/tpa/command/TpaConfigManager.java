package tpa.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置管理器，负责JSON配置文件的读写
 * 配置文件路径: <配置目录>/tpa-command/player-configs.json
 */
public class TpaConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TpaCommand.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until init() runs. Loading or saving before then throws IllegalStateException.
     */
    private static Path configDir;
    /**
     * Keyed by UUID, so stored settings are found again for the same player in later sessions.
     */
    private static Map<UUID, PlayerConfigData> playerConfigs = new HashMap<>();

    /**
     * 使用给定的配置目录初始化配置管理器并加载配置
     */
    public static void init(Path configDir) {
        TpaConfigManager.configDir = configDir;
        loadConfig();
    }

    /**
     * Return the path to the config file "player-configs.json" stored under the tpa-command config directory.
     *
     * @return The path to the "player-configs.json" file within the tpa-command config directory
     */
    private static Path getPlayerConfigFile() {
        if (configDir == null) {
            throw new IllegalStateException("TpaConfigManager has not been initialized; call TpaConfigManager.init(Path) first.");
        }
        // Example: with configDir "config", the file is config/tpa-command/player-configs.json.
        return configDir.resolve("tpa-command").resolve("player-configs.json");
    }

    /**
     * 加载配置文件
     */
    public static void loadConfig() {
        Path configFile = getPlayerConfigFile();
        try {
            // 确保配置目录存在
            if (!Files.exists(configFile.getParent())) {
                // Creates the tpa-command directory on first run. A missing file is not an error
                // and leaves the in-memory map unchanged.
                Files.createDirectories(configFile.getParent());
            }

            if (Files.exists(configFile)) {
                String content = Files.readString(configFile);
                JsonObject jsonObject = GSON.fromJson(content, JsonObject.class);
                // Existing entries are dropped only after the file has been read and parsed. A
                // read failure leaves them in place.
                playerConfigs.clear();

                for (String uuidStr : jsonObject.keySet()) {
                    // Each key is parsed as a UUID string, and each entry is expected to hold both
                    // boolean fields.
                    UUID uuid = UUID.fromString(uuidStr);
                    JsonObject playerData = jsonObject.getAsJsonObject(uuidStr);
                    PlayerConfigData config = new PlayerConfigData();
                    config.autoAccept = playerData.get("autoAccept").getAsBoolean();
                    config.blockRequests = playerData.get("blockRequests").getAsBoolean();
                    playerConfigs.put(uuid, config);
                }

                LOGGER.info("Loaded {} player configs", playerConfigs.size());
            }
        } catch (IOException | RuntimeException e) {
            // An empty or cut-off file parses to null or throws. Either is logged so that setup
            // still completes.
            LOGGER.error("Failed to load config", e);
        }
    }

    /**
     * 保存配置文件
     */
    public static void saveConfig() {
        Path configFile = getPlayerConfigFile();
        try {
            if (!Files.exists(configFile.getParent())) {
                Files.createDirectories(configFile.getParent());
            }

            // Rebuilds the whole document from memory. The file is overwritten with every known
            // player, not merged with what is on disk.
            JsonObject jsonObject = new JsonObject();
            for (var entry : playerConfigs.entrySet()) {
                JsonObject playerData = new JsonObject();
                playerData.addProperty("autoAccept", entry.getValue().autoAccept);
                playerData.addProperty("blockRequests", entry.getValue().blockRequests);
                jsonObject.add(entry.getKey().toString(), playerData);
            }

            String content = GSON.toJson(jsonObject);
            Files.writeString(configFile, content);
            LOGGER.info("Saved {} player configs", playerConfigs.size());
        } catch (IOException e) {
            LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Retrieve the stored configuration for the given player, creating and caching a new default PlayerConfigData if none exists.
     *
     * @param player the player whose configuration is requested
     * @return the PlayerConfigData for the given player; a new default instance is returned if no configuration existed
     */
    public static PlayerConfigData getPlayerConfig(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // A player with no entry gets a default one in memory only. It reaches disk with the next
        // save.
        if (!playerConfigs.containsKey(uuid)) {
            playerConfigs.put(uuid, new PlayerConfigData());
        }
        return playerConfigs.get(uuid);
    }

    /**
     * Stores a player's config and persists all player configurations to disk.
     *
     * @param player the player whose configuration will be updated
     * @param config the configuration data for the player
     */
    public static void setPlayerConfig(ServerPlayer player, PlayerConfigData config) {
        // Every change is persisted immediately. If the write fails, the error is logged and the
        // in-memory value is kept.
        playerConfigs.put(player.getUUID(), config);
        saveConfig();
    }

    /**
     * 玩家配置数据类
     */
    public static class PlayerConfigData {
        public boolean autoAccept = false;    // 自动接受
        public boolean blockRequests = false; // 拒绝请求
    }
}
