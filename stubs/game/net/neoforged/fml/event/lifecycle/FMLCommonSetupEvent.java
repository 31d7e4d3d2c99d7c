// Stand-in for NeoForge's common setup event (NeoForge is not served), posted by the host on the mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
