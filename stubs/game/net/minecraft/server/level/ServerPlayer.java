// Stand-in for an online player (the game is not served): name, UUID, level, place and rotation, and the messages it received.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;

/**
 * Holds a player's name, UUID, level, position and rotation as plain fields that teleportTo
 * overwrites in one step, and adds each system message to a list that getMessages hands out
 * directly rather than sending it to a client.
 */
public class ServerPlayer {
    private final String name;
    private final UUID uuid;
    private final List<Component> messages = new ArrayList<>();
    private ServerLevel level;
    private double x, y, z;
    private float yRot, xRot;

    public ServerPlayer(String name, UUID uuid, ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.name = name;
        this.uuid = uuid;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Keeps the message for the host to show.
     */
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public ServerLevel level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
