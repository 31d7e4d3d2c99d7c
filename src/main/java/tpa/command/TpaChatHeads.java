/*
 * Adds a player head to a player's name through the ChatHeads API, reached only by reflection so
 * the code runs whether or not that API is on the classpath. init must run first to set the
 * availability flag. Until then, or when the API class is absent, getPlayerNameWithHead returns
 * the plain name.
 */
package tpa.command;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * ChatHeads 兼容性类，负责处理玩家头像显示功能
 */
public class TpaChatHeads {
    /**
     * Set only by init, so it stays false if init is never called.
     */
    private static boolean chatHeadsAvailable = false;

    /**
     * 检测 ChatHeads API 是否可用
     */
    public static void init() {
        try {
            // 尝试加载 ChatHeads API 的核心类
            Class.forName("de.larsgrefer.chatheads.api.ChatHeadsAPI");
            chatHeadsAvailable = true;
        } catch (ClassNotFoundException e) {
            // ChatHeads 不可用，使用默认处理
        }
    }

    /**
     * 获取带有头像的玩家名字
     * 如果 ChatHeads 可用，则返回带有头像的名字；否则返回普通的玩家名字
     */
    public static Component getPlayerNameWithHead(ServerPlayer player) {
        if (chatHeadsAvailable) {
            try {
                // 使用反射调用 ChatHeads API
                Class<?> chatHeadsApiClass = Class.forName("de.larsgrefer.chatheads.api.ChatHeadsAPI");
                Object chatHeadsApi = chatHeadsApiClass.getMethod("getInstance").invoke(null);
                // getInstance is invoked with a null receiver, so it must be static. Any failure
                // here, including a result that is not a Component, lands in the catch and yields
                // the plain name.
                return (Component) chatHeadsApiClass.getMethod("getPlayerNameWithHead", ServerPlayer.class).invoke(chatHeadsApi, player);
            } catch (Exception e) {
                // 发生异常，返回普通的玩家名字
                return player.getName();
            }
        } else {
            // ChatHeads 不可用，返回普通的玩家名字
            return player.getName();
        }
    }
}
