// Stand-in for Minecraft's ClientLevel: the client's copy of the level its player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    public Iterable<Entity> m_104735_() { return allEntities(); }

    /** Time and weather as the server sent them. */
    public void setTimes(long gameTime, long dayTime, boolean raining, boolean thundering) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
        this.raining = raining;
        this.thundering = thundering;
    }
}
