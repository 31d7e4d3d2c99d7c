/*
 * Drives the tpa command end to end by typing console lines into ExampleServer.handle as players
 * would, then checking each player's last message text, colour and clickable parts, their
 * positions and the saved JSON settings. Every test gets a new server in a JUnit temp folder,
 * seeded with an empty settings file, and three players in fixed places. After each test, requests
 * still pending are cancelled and every received message is checked for an untranslated key.
 */
package tpa.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.ExampleServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Each job as a player runs it on the example server. ChatHeads stands on the test classpath, so every
 * name carries its head mark.
 */
class TpaCommandTest {
    /**
     * Style of the menu choice that is currently active: a colour only, with no click event,
     * unlike the gray clickable alternative.
     */
    private static final Style TPA_COLOUR = Style.EMPTY.withColor(0xB1EAC2);

    /**
     * JUnit gives each test a new empty folder, so settings files never carry over between tests
     * on disk.
     */
    @TempDir
    Path gameDir;
    ExampleServer host;
    /**
     * Captured once at start; a later join with the same name replaces the online object, so tests
     * then look the player up again with player().
     */
    ServerPlayer alice, bob, carol;

    /**
     * An empty settings file makes the start drop the settings that earlier tests left in memory.
     */
    static ExampleServer startWithNoSettings(Path gameDir) throws IOException {
        Files.createDirectories(gameDir.resolve("config/tpa-command"));
        Files.writeString(gameDir.resolve("config/tpa-command/player-configs.json"), "{}");
        return new ExampleServer(gameDir);
    }

    @BeforeEach
    void start() throws IOException {
        host = startWithNoSettings(gameDir);
        // Join arguments are name, level, x, y, z, yaw and pitch; place() prints Alice back as
        // "overworld 1.0 64.0 2.0 90.0 10.0".
        host.handle("join Alice overworld 1 64 2 90 10");
        host.handle("join Bob the_nether 10 70 -5 180 -20");
        host.handle("join Carol overworld 100 64 100 0 0");
        alice = player("Alice");
        bob = player("Bob");
        carol = player("Carol");
    }

    ServerPlayer player(String name) {
        return host.server.getPlayerList().getPlayerByName(name);
    }

    static MutableComponent lastMessage(ServerPlayer player) {
        List<Component> messages = player.getMessages();
        // get fails with an index error if the player received nothing; the cast lets tests read
        // style and siblings.
        return (MutableComponent) messages.get(messages.size() - 1);
    }

    static String last(ServerPlayer player) {
        return lastMessage(player).getString();
    }

    static String place(ServerPlayer player) {
        return player.level() + " " + player.getX() + " " + player.getY() + " " + player.getZ() + " " + player.getYRot() + " " + player.getXRot();
    }

    /**
     * Pending requests stay in memory like on a running server, so each test withdraws what is still pending.
     */
    @AfterEach
    void cancelPendingRequests() {
        // A copy of the player list is walked; a player with nothing pending only gets the
        // no-pending reply.
        List.copyOf(host.server.getPlayerList().getPlayers()).forEach(player -> host.handle(player.getName().getString() + " /tpa _cancel"));
    }

    @AfterEach
    void noRawKeyReachesAPlayer() {
        for (ServerPlayer player : host.server.getPlayerList().getPlayers()) {
            // getString shows a key as is when the language map lacks it, so text still carrying
            // the key prefix marks a missing en_us.json entry.
            player.getMessages().forEach(message -> assertFalse(message.getString().contains("tpa.command."), message.getString()));
        }
    }

    @Test
    void loadingMakesTheConfigFolderAndRegistersTpa() throws IOException {
        // A subfolder with no config folder yet, so the start itself must create it.
        ExampleServer fresh = new ExampleServer(gameDir.resolve("fresh"));
        assertTrue(Files.isDirectory(gameDir.resolve("fresh/config/tpa-command")));
        fresh.handle("join Dan overworld 0 0 0 0 0");
        fresh.handle("Dan /tpa config");
        assertEquals("[TPA] Teleport request settings", fresh.server.getPlayerList().getPlayerByName("Dan").getMessages().get(0).getString());
        // An empty file, not "{}": the next start passes only if it does not throw on it.
        Files.writeString(gameDir.resolve("fresh/config/tpa-command/player-configs.json"), "");
        new ExampleServer(gameDir.resolve("fresh"));
    }

    /**
     * Also the ChatHeads path: both names carry the head mark.
     */
    @Test
    void requestOffersCancelToSenderAndAcceptDenyToTargetNamingBothWithHeads() {
        host.handle("Alice /tpa Bob");
        // clicks() appends each clickable part as "  <text: command>", so text and button commands
        // are checked together.
        assertEquals("[TPA] Teleport request sent to ☻Bob. [取消]  <[取消]: /tpa _cancel>", last(alice) + ExampleServer.clicks(lastMessage(alice)));
        assertEquals("[TPA] ☻Alice asks to teleport to you. [接受|拒绝]  <接受: /tpa _accept>  <拒绝: /tpa _deny>",
                last(bob) + ExampleServer.clicks(lastMessage(bob)));
        // Alice's request to Bob is still pending here; the assertion below expects Carol's
        // request to the same target to leave Alice free to send again.
        host.handle("Carol /tpa Bob");
        host.handle("Alice /tpa Carol");
        assertEquals("[TPA] Teleport request sent to ☻Carol. [取消]", last(alice));
    }

    @Test
    void refusalsComeInTheCodesOrder() {
        // Carol blocks and Alice has a request out, so the trace shows the checks' order: offline
        // before pending, self before pending, pending before the block. Bob, with nothing
        // pending, meets Carol's block yet may still target Alice.
        host.handle("Carol /tpa config blockRequests on");
        host.handle("Alice /tpa Bob");
        host.handle("Alice /tpa Dave");
        assertEquals("[TPA] Player Dave is not online.", last(alice));
        // Refusals carry this colour, as do the deny and cancel notices below.
        assertEquals(Style.EMPTY.withColor(0xF3837A), lastMessage(alice).getStyle());
        host.handle("Alice /tpa Alice");
        assertEquals("[TPA] You cannot send a teleport request to yourself.", last(alice));
        host.handle("Alice /tpa Carol");
        assertEquals("[TPA] You already have a teleport request waiting.", last(alice));
        host.handle("Bob /tpa Carol");
        assertEquals("[TPA] Carol does not accept teleport requests.", last(bob));
        host.handle("Bob /tpa Alice");
        assertEquals("[TPA] Teleport request sent to ☻Alice. [取消]", last(bob));
    }

    @Test
    void autoAcceptTeleportsAtOnceAndLeavesNothingPending() {
        // Alice lands on Bob's exact spot including yaw and pitch; the second request is accepted
        // at once too, so Bob's accept finds nothing.
        host.handle("Bob /tpa config autoAccept on");
        host.handle("Alice /tpa Bob");
        assertEquals("the_nether 10.0 70.0 -5.0 180.0 -20.0", place(alice));
        assertEquals("[TPA] ☻Alice teleported to ☻Bob.", last(alice));
        assertEquals("[TPA] ☻Alice teleported to ☻Bob.", last(bob));
        host.handle("Alice /tpa Bob");
        assertEquals("[TPA] ☻Alice teleported to ☻Bob.", last(alice));
        host.handle("Bob /tpa _accept");
        assertEquals("[TPA] You have no pending teleport request.", last(bob));
    }

    @Test
    void acceptMovesSenderToWhereTargetStandsNow() {
        host.handle("Bob /tpa _accept");
        assertEquals("[TPA] You have no pending teleport request.", last(bob));
        host.handle("Alice /tpa Bob");
        // Bob moves after the request is sent, so the teleport uses where he stands at accept
        // time.
        bob.teleportTo(new ServerLevel("the_end"), 5, 6, 7, 8, 9);
        host.handle("Bob /tpa _accept");
        assertEquals("the_end 5.0 6.0 7.0 8.0 9.0", place(alice));
        assertEquals("[TPA] ☻Alice teleported to ☻Bob.", last(alice));
        assertEquals("[TPA] ☻Alice teleported to ☻Bob.", last(bob));
        host.handle("Bob /tpa _accept");
        assertEquals("[TPA] You have no pending teleport request.", last(bob));
        host.handle("Alice /tpa Bob");
        assertEquals("[TPA] Teleport request sent to ☻Bob. [取消]", last(alice));
        // Re-joining makes a new Alice object with the same name-based UUID; the pending request
        // still moves her, read through player() since alice is stale.
        host.handle("join Alice overworld 1 64 2 90 10");
        host.handle("Bob /tpa _accept");
        assertEquals("the_end 5.0 6.0 7.0 8.0 9.0", place(player("Alice")));
    }

    @Test
    void denyTellsBothAndFreesTheSender() {
        host.handle("Alice /tpa Bob");
        host.handle("Bob /tpa _deny");
        assertEquals("[TPA] ☻Bob denied your teleport request.", last(alice));
        assertEquals(Style.EMPTY.withColor(0xF3837A), lastMessage(alice).getStyle());
        assertEquals("[TPA] You denied the teleport request of ☻Alice.", last(bob));
        // Alice stays where she joined, and her next request goes through, so deny cleared her
        // outgoing one.
        assertEquals("overworld 1.0 64.0 2.0 90.0 10.0", place(alice));
        host.handle("Bob /tpa _deny");
        assertEquals("[TPA] You have no pending teleport request.", last(bob));
        host.handle("Alice /tpa Bob");
        assertEquals("[TPA] Teleport request sent to ☻Bob. [取消]", last(alice));
    }

    @Test
    void cancelIsTheSendersAlone() {
        host.handle("Alice /tpa Bob");
        // The target cannot cancel: Bob only gets the no-pending reply and Alice's request stays.
        host.handle("Bob /tpa _cancel");
        assertEquals("[TPA] You have no pending teleport request.", last(bob));
        host.handle("Alice /tpa _cancel");
        assertEquals("[TPA] You cancelled your teleport request.", last(alice));
        assertEquals("[TPA] ☻Alice cancelled the teleport request.", last(bob));
        assertEquals(Style.EMPTY.withColor(0xF3837A), lastMessage(bob).getStyle());
        host.handle("Bob /tpa _accept");
        assertEquals("[TPA] You have no pending teleport request.", last(bob));
        host.handle("Alice /tpa Bob");
        assertEquals("[TPA] Teleport request sent to ☻Bob. [取消]", last(alice));
        // After re-joining, Alice's request is still on record: a new one is refused and her
        // cancel still reaches Bob.
        host.handle("join Alice overworld 1 64 2 90 10");
        host.handle("Alice /tpa Carol");
        assertEquals("[TPA] You already have a teleport request waiting.", last(player("Alice")));
        host.handle("Alice /tpa _cancel");
        assertEquals("[TPA] ☻Alice cancelled the teleport request.", last(bob));
    }

    @Test
    void menuHighlightsTheActiveStateAndLetsTheOtherBeClicked() {
        host.handle("Alice /tpa config blockRequests on");
        host.handle("Alice /tpa config");
        MutableComponent line = lastMessage(alice);
        assertEquals("Auto-accept [on|off]  Block requests [on|off]", line.getString());
        // Assumes autoAccept's on and off parts at sibling indexes 0 and 2 and the blockRequests
        // group nested at 5, with its own on and off at 0 and 2; changing the menu layout shifts
        // these.
        List<Component> autoAccept = line.getSiblings();
        assertEquals(Style.EMPTY.withColor(ChatFormatting.GRAY)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpa config autoAccept on")), ((MutableComponent) autoAccept.get(0)).getStyle());
        assertEquals(TPA_COLOUR, ((MutableComponent) autoAccept.get(2)).getStyle());
        List<Component> blockRequests = ((MutableComponent) autoAccept.get(5)).getSiblings();
        assertEquals(TPA_COLOUR, ((MutableComponent) blockRequests.get(0)).getStyle());
        assertEquals(Style.EMPTY.withColor(ChatFormatting.GRAY)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpa config blockRequests off")), ((MutableComponent) blockRequests.get(2)).getStyle());
    }

    @ParameterizedTest
    @ValueSource(strings = {"autoAccept", "blockRequests"})
    void settingFlipsOrTakesOnAndIsSavedAtOnce(String setting) throws IOException {
        // A clickable off entry means the setting is on, since only the inactive choice gets a
        // click; the closing > matches the whole entry.
        String offClick = "/tpa config " + setting + " off>";
        // A bare setting name flips it: off to on here, back to off on the second call.
        host.handle("Alice /tpa config " + setting);
        assertTrue(ExampleServer.clicks(lastMessage(alice)).contains(offClick));
        // The file is read right after the command, so the change must be written at once, under
        // the player's UUID string.
        assertTrue(JsonParser.parseString(Files.readString(gameDir.resolve("config/tpa-command/player-configs.json")))
                .getAsJsonObject().getAsJsonObject(alice.getUUID().toString()).get(setting).getAsBoolean());
        host.handle("Alice /tpa config " + setting);
        assertFalse(ExampleServer.clicks(lastMessage(alice)).contains(offClick));
        host.handle("Alice /tpa config " + setting + " on");
        assertTrue(ExampleServer.clicks(lastMessage(alice)).contains(offClick));
        // Uppercase ON is not read as on: from on, the test expects off.
        host.handle("Alice /tpa config " + setting + " ON");
        assertFalse(ExampleServer.clicks(lastMessage(alice)).contains(offClick));
    }

    @Test
    void settingsAreReadBackAtTheNextStart() throws IOException {
        host.handle("Alice /tpa config autoAccept on");
        host.handle("Alice /tpa config blockRequests on");
        JsonObject saved = JsonParser.parseString(Files.readString(gameDir.resolve("config/tpa-command/player-configs.json"))).getAsJsonObject();
        // Gson element equality compares content, so the key order in the file does not matter.
        assertEquals(JsonParser.parseString("{\"autoAccept\": true, \"blockRequests\": true}"), saved.get(alice.getUUID().toString()));
        // A throwaway start elsewhere clears the settings held in memory, so the new host can only
        // know Alice's settings from the file.
        startWithNoSettings(gameDir.resolve("elsewhere"));
        host = new ExampleServer(gameDir);
        host.handle("join Alice the_end 0 0 0 0 0");
        host.handle("Alice /tpa config");
        // Only off entries are clickable, so both settings came back on.
        assertEquals("  <off: /tpa config autoAccept off>  <off: /tpa config blockRequests off>", ExampleServer.clicks(lastMessage(player("Alice"))));
    }

    @Test
    void tabOffersOnlinePlayersAndOnOff() throws CommandSyntaxException {
        CommandSourceStack source = new CommandSourceStack(host.server, alice);
        // Online players first, then the literals in the order the command tree holds them.
        assertEquals(List.of("Alice", "Bob", "Carol", "config", "_accept", "_deny", "_cancel"), host.dispatcher.getCompletionSuggestions("/tpa", source));
        assertEquals(List.of("on", "off"), host.dispatcher.getCompletionSuggestions("/tpa config autoAccept", source));
        assertEquals(List.of("on", "off"), host.dispatcher.getCompletionSuggestions("/tpa config blockRequests", source));
    }
}
