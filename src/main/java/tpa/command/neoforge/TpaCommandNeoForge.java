/*
 * Hooks the shared command code into NeoForge: the constructor adds a setup listener on the mod
 * bus and registers this instance on the game bus, so setup initialises config and chat heads, and
 * the command tree is added whenever commands are registered.
 */
package tpa.command.neoforge;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

import tpa.command.TpaChatHeads;
import tpa.command.TpaCommand;
import tpa.command.TpaConfigManager;

@Mod(TpaCommandNeoForge.MOD_ID)
public class TpaCommandNeoForge {
	public static final String MOD_ID = "tpacommand";
	private static final Logger LOGGER = LogUtils.getLogger();

	public TpaCommandNeoForge(IEventBus modEventBus) {
		modEventBus.addListener(this::commonSetup);
		// Registering the instance lets the bus find the @SubscribeEvent method; without it
		// onRegisterCommands never runs.
		NeoForge.EVENT_BUS.register(this);
	}

	// Setup method for mod loading
	private void commonSetup(final FMLCommonSetupEvent event) {
		LOGGER.info("Hello NeoForge world!");
		TpaConfigManager.init(FMLPaths.CONFIGDIR.get());
		TpaChatHeads.init();
	}

	// Register the mod's commands
	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		// Commands go on the dispatcher the event supplies.
		TpaCommand.register(event.getDispatcher());
	}
}
