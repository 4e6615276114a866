// Stand-in for Minecraft's client: one in-process client with a player, a level, a screen and the renderers
// that the mods register. start() joins it to a stand-in server through ClientBridge.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.ClientBridge;

public class Minecraft {
    /** The GUI size screens are opened with. */
    public static final int WIDTH = 1280, HEIGHT = 720;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Font f_91062_ = new Font();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderers = new EntityRenderDispatcher(f_91063_.m_109153_());
    private final BlockEntityRenderDispatcher blockEntityRenderers = new BlockEntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private Screen screen;

    public static Minecraft m_91087_() { return INSTANCE; }

    /**
     * Joins the client to the server as this player (after ModLoader.load(Dist.CLIENT)): posts the renderer and key
     * registration events on the mod buses, builds the client level, connects, and copies the world around the player.
     */
    public static Minecraft start(MinecraftServer server, ServerPlayer player) {
        Minecraft mc = INSTANCE;
        mc.screen = null;
        mc.entityRenderers.clear();
        mc.blockEntityRenderers.clear();
        mc.keyMappings.clear();
        ModLoader.postModBusEvent(new EntityRenderersEvent.RegisterRenderers(mc.entityRenderers, mc.blockEntityRenderers));
        ModLoader.postModBusEvent(new RegisterKeyMappingsEvent(mc.keyMappings));
        mc.f_91073_ = new ClientLevel(player.m_9236_().m_46472_());
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, player.m_36316_());
        mc.f_91074_.m_20234_(player.m_19879_());
        mc.f_91073_.m_7967_(mc.f_91074_);
        mc.f_91063_.m_109153_().follow(mc.f_91074_);
        ClientPacketListener connection = new ClientPacketListener(mc, player.m_20148_());
        ClientBridge.connect(server, connection);
        connection.sync(server);
        return mc;
    }

    public RenderBuffers m_91269_() { return renderBuffers; }
    public EntityRenderDispatcher m_91290_() { return entityRenderers; }
    public BlockEntityRenderDispatcher blockEntityRenderers() { return blockEntityRenderers; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public Screen screen() { return screen; }

    /** Opens a screen (null closes it); opening builds its widgets. */
    public void m_91152_(Screen next) {
        // Minecraft also calls removed() on the old screen; this stub does not.
        screen = next;
        // A fixed 1280x720 size, not the window's scaled size as in Minecraft.
        if (next != null) next.m_6575_(this, WIDTH, HEIGHT);
    }

    /** A key press: counted on every mapping bound to the key; client tick handlers consume it. */
    public void pressKey(int key) {
        for (KeyMapping mapping : keyMappings) if (mapping.key() == key) mapping.click();
    }

    /** One frame of the level: posts each drawing stage on the game bus with the given pose. */
    public void renderLevel(PoseStack pose, float partialTick) {
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, partialTick));
    }
}
