/*
 * Registers the /tpa command tree and runs teleport requests between online players. Pending
 * requests sit in a static map from target to requester, so each target holds at most one.
 * Per-player state comes from TpaConfig: the has-sent flag is kept in memory, while auto-accept
 * and block settings are saved through TpaConfigManager. A request either teleports at once when
 * the target auto-accepts, or sends both players clickable buttons that run the _accept, _deny and
 * _cancel subcommands. Each of these removes the map entry and clears the sender's flag. The
 * config subcommands change a setting and then redraw the settings panel.
 */
package tpa.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TpaCommand {
    public static final String MOD_ID = "tpa-command";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Key is the target player object and value is the requester. put replaces any earlier request
     * to the same target.
     */
    private static final Map<ServerPlayer, ServerPlayer> tpaRequests = new HashMap<>();

    // 颜色定义
    private static final int COLOR_TPA = 0xB1EAC2; // 浅绿色
    /**
     * Used for the error prefix, the cancel and deny buttons and unselected styling, while
     * COLOR_TPA marks the normal prefix, the accept button and the currently selected setting.
     */
    private static final int COLOR_CANCEL = 0xF3837A; // 橙红色

    // 玩家名字补全的SuggestionProvider
    private static final SuggestionProvider<CommandSourceStack> PLAYER_SUGGESTIONS = (context, builder) -> {
        // Lists every online player, the caller included, although naming yourself is rejected
        // later as a self-request.
        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            builder.suggest(player.getName().getString());
        }
        return builder.buildFuture();
    };

    /**
     * Brigadier prefers a literal child over the word argument when the typed word matches it. So
     * /tpa config, _accept, _deny and _cancel run those subcommands, never a request to a player
     * with that name. The underscored literals are what the chat buttons run.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("target", StringArgumentType.word())
                        .suggests(PLAYER_SUGGESTIONS)
                        .executes(TpaCommand::executeTpa))
                .then(Commands.literal("config")
                        .executes(TpaCommand::executeTpaConfig)
                        .then(Commands.literal("autoAccept")
                                .executes(TpaCommand::executeTpaConfigAutoAccept)
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Only hints: any single word is accepted, and the
                                            // value handlers treat everything except "on" as off.
                                            builder.suggest("on").suggest("off");
                                            return builder.buildFuture();
                                        })
                                        .executes(TpaCommand::executeTpaConfigAutoAcceptValue)))
                        .then(Commands.literal("blockRequests")
                                .executes(TpaCommand::executeTpaConfigBlockRequests)
                                .then(Commands.argument("value", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            builder.suggest("on").suggest("off");
                                            return builder.buildFuture();
                                        })
                                        .executes(TpaCommand::executeTpaConfigBlockRequestsValue))))
                .then(Commands.literal("_accept")
                        .executes(TpaCommand::executeTpaAccept))
                .then(Commands.literal("_deny")
                        .executes(TpaCommand::executeTpaDeny))
                .then(Commands.literal("_cancel")
                        .executes(TpaCommand::executeTpaCancel))
        );
    }

    /**
     * A new component is built on each call because append mutates and returns the same
     * MutableComponent, so a shared instance would pile up text from earlier messages.
     */
    private static MutableComponent getTpaPrefix() {
        return Component.literal("[TPA] ")
                .setStyle(Style.EMPTY.withColor(COLOR_TPA));
    }

    private static MutableComponent getErrorPrefix() {
        return Component.literal("[TPA] ")
                .setStyle(Style.EMPTY.withColor(COLOR_CANCEL));
    }

    /**
     * Checks run in order: target online, not self, sender has no pending request, target not
     * blocking. Each failure returns 0 before any state changes. getPlayerOrException throws for
     * sources that are not players, such as the console.
     */
    private static int executeTpa(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().getPlayerOrException();
        String targetName = StringArgumentType.getString(context, "target");
        // Null when no online player has that name.
        ServerPlayer target = context.getSource().getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            context.getSource().sendFailure(getErrorPrefix().append(Component.translatable("tpa.command.error.player.not.found", targetName)));
            return 0;
        }

        // Identity comparison of the two live player objects from the server's player list.
        if (sender == target) {
            context.getSource().sendFailure(getErrorPrefix().append(Component.translatable("tpa.command.error.self.request")));
            return 0;
        }

        // 检查发送者是否已有待处理请求
        var senderConfig = TpaConfig.getPlayerConfig(sender);
        // A sender may have only one outstanding request. The flag is cleared on accept, deny or
        // cancel, right after an auto-accept teleport, or when a request from another player to the
        // same target replaces it.
        if (senderConfig.hasSentRequest()) {
            context.getSource().sendFailure(getErrorPrefix().append(Component.translatable("tpa.command.error.already.sent.request")));
            return 0;
        }

        // 检查目标玩家是否开启了拒绝请求
        var targetConfig = TpaConfig.getPlayerConfig(target);
        // Checked after the sender's own pending check, so a blocked attempt leaves the sender's
        // flag untouched.
        if (targetConfig.isBlockRequests()) {
            context.getSource().sendFailure(getErrorPrefix().append(Component.translatable("tpa.command.error.request.blocked", targetName)));
            return 0;
        }

        // The request is recorded before the auto-accept branch. The auto-accept path removes it
        // again right after teleporting. A replaced request frees its sender to send again.
        ServerPlayer replacedSender = tpaRequests.put(target, sender);
        if (replacedSender != null) {
            TpaConfig.getPlayerConfig(replacedSender).setHasSentRequest(false);
        }
        // Set before the auto-accept branch so that both branches start from the same recorded
        // state. The auto-accept branch undoes it at once.
        senderConfig.setHasSentRequest(true);

        // 检查是否开启了自动接受
        if (targetConfig.isAutoAccept()) {
            // 立即传送
            sender.teleportTo((ServerLevel) target.level(), target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
            
            // 发送成功消息
            sender.sendSystemMessage(getTpaPrefix().append(Component.translatable("tpa.command.request.teleported",
                    TpaChatHeads.getPlayerNameWithHead(sender), TpaChatHeads.getPlayerNameWithHead(target))));
            // Both players get the same text, with the sender's and the target's names as its two
            // arguments.
            target.sendSystemMessage(getTpaPrefix().append(Component.translatable("tpa.command.request.teleported",
                    TpaChatHeads.getPlayerNameWithHead(sender), TpaChatHeads.getPlayerNameWithHead(target))));
            
            // 清理请求
            tpaRequests.remove(target);
            // After an auto-accept nothing is left pending, so the sender can send another request
            // right away.
            senderConfig.setHasSentRequest(false);
        } else {
            // 为发送者创建可点击取消按钮
            Component cancelButton = Component.literal("[取消]")
                    .setStyle(Style.EMPTY
                            .withColor(COLOR_CANCEL)
                            .withClickEvent(new ClickEvent(
                                    ClickEvent.Action.RUN_COMMAND,
                                    "/tpa _cancel")));

            // 发送带有取消按钮的消息给发送者
            sender.sendSystemMessage(getTpaPrefix().append(Component.translatable("tpa.command.request.sent", 
                    TpaChatHeads.getPlayerNameWithHead(target))).append(Component.literal(" ")).append(cancelButton));

            // 为目标玩家创建可点击按钮
            Component acceptButton = Component.literal("接受")
                    .setStyle(Style.EMPTY
                            .withColor(COLOR_TPA)
                            .withClickEvent(new ClickEvent(
                                    ClickEvent.Action.RUN_COMMAND,
                                    "/tpa _accept")));

            // A click runs /tpa _deny as the clicking player, whom the deny handler treats as the
            // target.
            Component denyButton = Component.literal("拒绝")
                    .setStyle(Style.EMPTY
                            .withColor(COLOR_CANCEL)
                            .withClickEvent(new ClickEvent(
                                    ClickEvent.Action.RUN_COMMAND,
                                    "/tpa _deny")));

            // 组合目标玩家的消息
            MutableComponent message = getTpaPrefix().append(Component.translatable("tpa.command.request.received", 
                    TpaChatHeads.getPlayerNameWithHead(sender)))
                    .append(Component.literal(" ["))
                    .append(acceptButton)
                    .append(Component.literal("|").setStyle(Style.EMPTY.withColor(ChatFormatting.WHITE)))
                    .append(denyButton)
                    .append(Component.literal("]"));

            // The buttons name no player. _accept and _deny act on whatever request the clicker
            // holds when clicking, so if a newer request replaced this one, the click applies to
            // the newer sender.
            target.sendSystemMessage(message);
        }

        // Returned for both the auto-accepted and the pending path.
        return 1;
    }

    /**
     * For each setting, the current option is drawn in COLOR_TPA with no click action. The other
     * option is gray and runs the explicit on/off command. For example, with autoAccept true, "on"
     * is green and inert, while "off" is gray and runs /tpa config autoAccept off.
     */
    private static int executeTpaConfig(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        var config = TpaConfig.getPlayerConfig(player);

        player.sendSystemMessage(getTpaPrefix().append(Component.translatable("tpa.command.config.title")));

        // 自动接受配置
        boolean autoAccept = config.isAutoAccept();
        Component autoAcceptOff = autoAccept 
            ? Component.translatable("tpa.command.config.off").setStyle(Style.EMPTY
                .withColor(ChatFormatting.GRAY)
                .withClickEvent(new ClickEvent(
                    ClickEvent.Action.RUN_COMMAND,
                    "/tpa config autoAccept off")))
            : Component.translatable("tpa.command.config.off").setStyle(Style.EMPTY.withColor(COLOR_TPA));
        
        Component autoAcceptOn = autoAccept
            ? Component.translatable("tpa.command.config.on").setStyle(Style.EMPTY.withColor(COLOR_TPA))
            : Component.translatable("tpa.command.config.on").setStyle(Style.EMPTY
                .withColor(ChatFormatting.GRAY)
                .withClickEvent(new ClickEvent(
                    ClickEvent.Action.RUN_COMMAND,
                    "/tpa config autoAccept on")));
        
        MutableComponent autoAcceptText = Component.translatable("tpa.command.config.auto_accept")
                .append(autoAcceptOn)
                .append(Component.literal("|").setStyle(Style.EMPTY.withColor(ChatFormatting.WHITE)))
                .append(autoAcceptOff)
                .append(Component.literal("]"));

        // 拒绝请求配置
        boolean blockRequests = config.isBlockRequests();
        Component blockRequestsOff = blockRequests
            ? Component.translatable("tpa.command.config.off").setStyle(Style.EMPTY
                .withColor(ChatFormatting.GRAY)
                .withClickEvent(new ClickEvent(
                    ClickEvent.Action.RUN_COMMAND,
                    "/tpa config blockRequests off")))
            : Component.translatable("tpa.command.config.off").setStyle(Style.EMPTY.withColor(COLOR_TPA));
        
        Component blockRequestsOn = blockRequests
            ? Component.translatable("tpa.command.config.on").setStyle(Style.EMPTY.withColor(COLOR_TPA))
            : Component.translatable("tpa.command.config.on").setStyle(Style.EMPTY
                .withColor(ChatFormatting.GRAY)
                .withClickEvent(new ClickEvent(
                    ClickEvent.Action.RUN_COMMAND,
                    "/tpa config blockRequests on")));
        
        MutableComponent blockRequestsText = Component.translatable("tpa.command.config.block_requests")
                .append(blockRequestsOn)
                .append(Component.literal("|").setStyle(Style.EMPTY.withColor(ChatFormatting.WHITE)))
                .append(blockRequestsOff)
                .append(Component.literal("]"));

        // 将两项配置组合到同一行
        player.sendSystemMessage(autoAcceptText.append(Component.literal("  ")).append(blockRequestsText));

        // Returns 1 whenever the caller is a player, since the panel only displays state.
        return 1;
    }

    private static int executeTpaConfigAutoAccept(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Reads then writes the setting; the setter saves the whole player config file via
        // TpaConfigManager before the panel is redrawn. The panel's return value is discarded.
        TpaConfig.getPlayerConfig(player).setAutoAccept(!TpaConfig.getPlayerConfig(player).isAutoAccept());
        // 显示更新后的配置
        executeTpaConfig(context);
        return 1;
    }

    private static int executeTpaConfigAutoAcceptValue(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String value = context.getArgument("value", String.class);
        // Case-sensitive: "on" enables, while "ON", "yes" or any other word disables.
        boolean autoAccept = "on".equals(value);
        TpaConfig.getPlayerConfig(player).setAutoAccept(autoAccept);
        // 显示更新后的配置
        executeTpaConfig(context);
        return 1;
    }

    private static int executeTpaConfigBlockRequests(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Toggling only affects later /tpa attempts, because blocking is checked only when a
        // request is made; requests already pending can still be accepted.
        TpaConfig.getPlayerConfig(player).setBlockRequests(!TpaConfig.getPlayerConfig(player).isBlockRequests());
        // 显示更新后的配置
        executeTpaConfig(context);
        return 1;
    }

    private static int executeTpaConfigBlockRequestsValue(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String value = context.getArgument("value", String.class);
        // Same rule as for autoAccept: only the exact word "on" turns blocking on.
        boolean blockRequests = "on".equals(value);
        TpaConfig.getPlayerConfig(player).setBlockRequests(blockRequests);
        // 显示更新后的配置
        executeTpaConfig(context);
        return 1;
    }

    private static int executeTpaAccept(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The clicker is the target; the map is looked up by this player object.
        ServerPlayer target = context.getSource().getPlayerOrException();
        ServerPlayer sender = tpaRequests.get(target);
        // The sender as online now, since rejoining or respawning makes a new player object.
        if (sender != null) {
            sender = context.getSource().getServer().getPlayerList().getPlayer(sender.getUUID());
        }
        // null means no request is pending for this player, or its sender is offline.
        if (sender == null) {
            target.sendSystemMessage(getErrorPrefix().append(Component.translatable("tpa.command.error.no.pending.request")));
            return 0;
        }
        // Moves the sender to the target's current level, position and facing at the moment of
        // accepting.
        sender.teleportTo((ServerLevel) target.level(), target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
        
        // 发送成功消息
        sender.sendSystemMessage(getTpaPrefix().append(Component.translatable("tpa.command.request.teleported",
                TpaChatHeads.getPlayerNameWithHead(sender), TpaChatHeads.getPlayerNameWithHead(target))));
        target.sendSystemMessage(getTpaPrefix().append(Component.translatable("tpa.command.request.teleported",
                TpaChatHeads.getPlayerNameWithHead(sender), TpaChatHeads.getPlayerNameWithHead(target))));
        
        // 清理请求
        tpaRequests.remove(target);
        // On the early return above, the map entry and the sender's flag are left as they were.
        // Here both are cleared after the messages go out.
        TpaConfig.getPlayerConfig(sender).setHasSentRequest(false);
        return 1;
    }

    private static int executeTpaDeny(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = context.getSource().getPlayerOrException();
        // Returns 0 with a message when the clicker has no pending request.
        ServerPlayer sender = tpaRequests.get(target);
        if (sender == null) {
            target.sendSystemMessage(getErrorPrefix().append(Component.translatable("tpa.command.error.no.pending.request")));
            return 0;
        }

        // 发送拒绝消息给双方
        sender.sendSystemMessage(getErrorPrefix().append(Component.translatable("tpa.command.request.denied", 
                TpaChatHeads.getPlayerNameWithHead(target))));
        // The sender's message names the target, and the target's confirmation names the sender.
        target.sendSystemMessage(getTpaPrefix().append(Component.translatable("tpa.command.request.denied.target", 
                TpaChatHeads.getPlayerNameWithHead(sender))));
        
        // 清理请求
        tpaRequests.remove(target);
        // TpaConfig finds the config by UUID, so this clears the same flag that executeTpa set for
        // that player.
        TpaConfig.getPlayerConfig(sender).setHasSentRequest(false);
        
        return 1;
    }

    private static int executeTpaCancel(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer sender = context.getSource().getPlayerOrException();
        
        // 查找该发送者的待处理请求
        ServerPlayer target = null;
        // The map is keyed by target, so finding a sender's request takes a linear scan over the
        // values by UUID, which stays the same when the sender rejoins or respawns. The first match
        // is used.
        for (var entry : tpaRequests.entrySet()) {
            // Compares UUIDs rather than objects so a request still matches this sender after the
            // player object changes.
            if (entry.getValue().getUUID().equals(sender.getUUID())) {
                target = entry.getKey();
                break;
            }
        }

        if (target == null) {
            sender.sendSystemMessage(getErrorPrefix().append(Component.translatable("tpa.command.error.no.pending.request")));
            return 0;
        }

        // 发送取消消息给双方
        sender.sendSystemMessage(getTpaPrefix().append(Component.translatable("tpa.command.request.cancelled")));
        // The target sees the cancellation with the error-colored prefix, while the sender gets
        // the normal prefix.
        target.sendSystemMessage(getErrorPrefix().append(Component.translatable("tpa.command.request.cancelled.by.sender", 
                TpaChatHeads.getPlayerNameWithHead(sender))));
        
        // 清理请求
        tpaRequests.remove(target);
        // Clears the flag so the sender can send a new request; the removed entry frees the target
        // for others.
        TpaConfig.getPlayerConfig(sender).setHasSentRequest(false);

        return 1;
    }
}
