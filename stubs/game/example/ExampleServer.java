// Example server: a stand-in for the NeoForge loader and the game server. It loads the mod as they do and lets
// console lines join players and type their commands.
package example;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import tpa.command.neoforge.TpaCommandNeoForge;

public class ExampleServer {
    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Loads the mod with its language file, runs its setup and lets it register its commands, with the game directory at gameDir.
     */
    public ExampleServer(Path gameDir) throws IOException {
        FMLPaths.gameDir = gameDir;
        String modId = TpaCommandNeoForge.class.getAnnotation(Mod.class).value();
        try (Reader lang = new InputStreamReader(
                ExampleServer.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json"), StandardCharsets.UTF_8)) {
            MutableComponent.LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(lang, new TypeToken<Map<String, String>>() {}.getType()));
        }
        IEventBus modBus = BusBuilder.builder().build();
        new TpaCommandNeoForge(modBus);
        modBus.post(new FMLCommonSetupEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static void main(String[] args) throws IOException {
        ExampleServer host = new ExampleServer(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                host.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Use: join NAME LEVEL X Y Z YAW PITCH | NAME /COMMAND ... | NAME tab /PARTIAL (" + e + ")");
            }
        }
    }

    /**
     * One console line: "join NAME LEVEL X Y Z YAW PITCH", "NAME /COMMAND ..." or "NAME tab /PARTIAL".
     */
    public void handle(String line) {
        String[] words = line.trim().split(" +", 2);
        if (words[0].equals("join")) {
            join(words[1].split(" +"));
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayerByName(words[0]);
        CommandSourceStack source = new CommandSourceStack(server, player);
        try {
            if (words[1].startsWith("tab ")) {
                System.out.println("[" + words[0] + "] tab: " + String.join(" ", dispatcher.getCompletionSuggestions(words[1].substring(4), source)));
            } else {
                dispatcher.execute(words[1], source);
            }
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    /**
     * Brings a player online with an offline-mode UUID, replacing one of the same name, and shows what it receives.
     */
    private void join(String[] args) {
        String name = args[0];
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(name, uuid, new ServerLevel(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]),
                Double.parseDouble(args[4]), Float.parseFloat(args[5]), Float.parseFloat(args[6])) {
            @Override
            public void sendSystemMessage(Component message) {
                super.sendSystemMessage(message);
                System.out.println("[" + name + "] " + message.getString() + clicks(message));
            }

            @Override
            public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
                super.teleportTo(level, x, y, z, yRot, xRot);
                System.out.println("[" + name + "] teleported to " + level + " " + x + " " + y + " " + z + " " + yRot + " " + xRot);
            }
        };
        server.getPlayerList().getPlayers().removeIf(online -> online.getName().getString().equals(name));
        server.getPlayerList().getPlayers().add(player);
    }

    /**
     * The parts of a message that run a command when clicked, as "  <text: command>", since a console shows no buttons or colours.
     */
    public static String clicks(Component message) {
        StringBuilder out = new StringBuilder();
        if (message instanceof MutableComponent component) {
            ClickEvent click = component.getStyle().clickEvent();
            if (click != null) {
                out.append("  <").append(component.getString()).append(": ").append(click.value()).append(">");
            }
            component.getSiblings().forEach(sibling -> out.append(clicks(sibling)));
        }
        return out.toString();
    }
}
