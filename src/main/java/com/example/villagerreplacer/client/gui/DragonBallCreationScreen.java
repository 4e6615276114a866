/*
 * Builds a client screen for configuring a dragon ball set and sends the choices to the server as
 * a CreateDragonBallSetPacket. Setup reads the player's race: any race not containing "namek"
 * turns on stable mode, which fixes the dragon to white_shenron, blocks the god toggle and caps
 * count and size. Each button changes a field, then refresh rewrites every value label and the
 * create button's cost text, and makePreview rebuilds the dragon entity. Every frame draws the
 * panels, a scaled ball item and a rotating, tinted dragon. create checks both hex colors, sends
 * the packet and closes the screen.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.init.entities.dragon.DragonWishEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.CreateDragonBallSetPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;

public final class DragonBallCreationScreen extends Screen {
    /**
     * The index fields select from these arrays, and the chosen drain and effect strings are sent
     * in the packet exactly as written here.
     */
    private final String[] effects = {"Lightning", "Clear Sky", "Fire Aura", "Particles"}; private final String[] drains = {"Strength Drain", "Energy Drain", "Ki Drain", "Health Drain", "No Drain"}; private final String[] dragons = {"Shenron", "Porunga", "Raga Dragon"};
    /**
     * count and wishes cycle through 1..7 and scale through 1..12. The value buttons are kept so
     * that refresh can relabel them.
     */
    private int count = 3, scale = 3, wishes = 3, effectIndex, drainIndex, dragonIndex; private boolean godMode, stableMode; private int panelX, panelY, panelW, panelH, columnW; private Button countValue, sizeValue, dragonValue, wishValue, drainValue, effectValue, classValue;
    /**
     * lastSelectorValue passes each selector's middle button back to init, which copies it into a
     * named field right after the call, so each selector call must be followed by that copy.
     */
    private EditBox setName, starColor, dragonColor, wishList; private LivingEntity preview; private Button lastSelectorValue;

    public DragonBallCreationScreen() { super(Component.m_237113_("Dragon Ball Creation")); }
    @Override protected void m_7856_() {
        // The race is empty when there is no player or no stats capability, and an empty race
        // therefore gives stable mode.
        String race = f_96541_.f_91074_ == null ? "" : f_96541_.f_91074_.getCapability(StatsCapability.INSTANCE).map(stats -> VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName())).orElse("");
        // Clamps values carried over from an earlier init. For example, a scale of 12 with a limit
        // of 10 becomes 10.
        stableMode = !race.contains("namek"); if (stableMode) { godMode = false; count = Math.min(7, count); scale = Math.min(stableScaleLimit(), scale); }
        // For a screen 1000 wide, panelW is 976 and columnW is (976-64)/3 = 304. The three columns
        // sit 12 px apart inside a 20 px margin.
        panelW = Math.min(1050, f_96543_ - 24); panelH = Math.min(540, f_96544_ - 20); panelX = (f_96543_ - panelW) / 2; panelY = (f_96544_ - panelH) / 2; columnW = (panelW - 64) / 3;
        int left = panelX + 20, middle = left + columnW + 12, right = middle + columnW + 12, y = panelY + 82;
        // Both arrows wrap around: previous from 1 gives 7, and next from 7 gives 1.
        selector(left, y, columnW, "COUNT", () -> count = count <= 1 ? 7 : count - 1, () -> count = count >= 7 ? 1 : count + 1); countValue = lastSelectorValue;
        selector(left, y + 50, columnW, "SIZE", () -> scale = scale <= 1 ? 12 : scale - 1, () -> scale = scale >= 12 ? 1 : scale + 1); sizeValue = lastSelectorValue;
        setName = box(left, y + 123, columnW, "My Dragon Balls", 40); starColor = box(left, y + 168, columnW, "#FFFF00", 7);
        // The label starts empty and refresh fills it in. In stable mode a click changes nothing
        // but still relabels.
        classValue = m_142416_(NpcGuiTheme.builder(Component.m_237119_(), button -> { if (!stableMode) godMode = !godMode; refresh(); }).bounds(left, y + 215, columnW, 23).build());
        // Adding length - 1 before the modulo keeps the index non-negative: from 0, (0+3-1)%3 = 2.
        // Both arrows do nothing in stable mode.
        selector(middle, y, columnW, "DRAGON TYPE", () -> { if (!stableMode) dragonIndex = (dragonIndex + dragons.length - 1) % dragons.length; }, () -> { if (!stableMode) dragonIndex = (dragonIndex + 1) % dragons.length; }); dragonValue = lastSelectorValue;
        dragonColor = box(middle, y + 73, columnW, "#FFFFFF", 7);
        selector(right, y, columnW, "WISH COUNT", () -> wishes = wishes <= 1 ? 7 : wishes - 1, () -> wishes = wishes >= 7 ? 1 : wishes + 1); wishValue = lastSelectorValue;
        selector(right, y + 50, columnW, "PERSONAL EFFECT", () -> drainIndex = (drainIndex + drains.length - 1) % drains.length, () -> drainIndex = (drainIndex + 1) % drains.length); drainValue = lastSelectorValue;
        selector(right, y + 100, columnW, "WORLD EFFECT", () -> effectIndex = (effectIndex + effects.length - 1) % effects.length, () -> effectIndex = (effectIndex + 1) % effects.length); effectValue = lastSelectorValue;
        // Free text of up to 512 characters, sent to the server without being parsed.
        wishList = box(right, y + 173, columnW, "revive, stats, tp, race, form", 512);
        // The create button starts with an empty label. refresh finds it by these exact bounds, so
        // the coordinates here and in refresh's filter must change together.
        m_142416_(NpcGuiTheme.builder(Component.m_237119_(), button -> create()).bounds(panelX + panelW / 2 - 220, panelY + panelH - 58, 440, 25).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CANCEL"), button -> m_7379_()).bounds(panelX + panelW / 2 - 75, panelY + panelH - 28, 150, 20).build());
        // Runs after every widget exists, because refresh uses the stored value buttons.
        refresh(); makePreview();
    }
    /**
     * Adds three buttons: a previous arrow, a middle value button that steps forward like next,
     * and a next arrow. Each one runs its action, then refresh and makePreview, so the labels and
     * preview follow every change.
     */
    private void selector(int x, int y, int w, String label, Runnable previous, Runnable next) {
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("<"), button -> { previous.run(); refresh(); makePreview(); }).bounds(x, y + 17, 24, 23).build());
        lastSelectorValue = m_142416_(NpcGuiTheme.builder(Component.m_237119_(), button -> { next.run(); refresh(); makePreview(); }).bounds(x + 28, y + 17, w - 56, 23).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(">"), button -> { next.run(); refresh(); makePreview(); }).bounds(x + w - 24, y + 17, 24, 23).build());
    }
    /**
     * Each box is 22 px tall. The length limit is set before the initial text so that text is held
     * to the same limit.
     */
    private EditBox box(int x, int y, int w, String value, int max) { EditBox box = new EditBox(f_96547_, x, y, w, 22, Component.m_237119_()); box.m_94199_(max); box.m_94144_(value); return m_142416_(box); }
    private void refresh() {
        // Returns early if the widgets are not built yet. Counts are pluralized, for example "1
        // BALL" and "3 BALLS".
        if (countValue == null) return; countValue.m_93666_(Component.m_237113_(count + " BALL" + (count == 1 ? "" : "S")));
        // Indexed directly by scale (1..12), so slot 0 is unused. The two modes share only some
        // tier names.
        String[] tiers = stableMode ? new String[]{"", "PEARL", "MEDIUM PEARL", "LARGE PEARL", "TINY", "SMALL", "MEDIUM", "LARGE", "HUGE", "MASSIVE", "SUPER", "DIVINE", "GODLIKE"} : new String[]{"", "PEARL", "ORB", "TINY", "SMALL", "MEDIUM", "LARGE", "HUGE", "MASSIVE", "DIVINE", "SUPER", "GOD", "GODLIKE"};
        // For example, stable scale 5 reads "SMALL  (5/12)" and scale 12 reads "GODLIKE  (1000
        // BLOCKS)". God mode replaces the text entirely.
        sizeValue.m_93666_(Component.m_237113_(godMode ? "GOD  (50 x 50 x 50)" : tiers[scale] + (scale == 12 ? "  (1000 BLOCKS)" : "  (" + scale + "/12)")));
        classValue.m_93666_(Component.m_237113_(stableMode ? "STABLE WHITE BALLS" : godMode ? "GOD BALLS" : "NAMEKIAN BALLS"));
        dragonValue.m_93666_(Component.m_237113_(stableMode ? "WHITE SHENRON" : dragons[dragonIndex].toUpperCase())); wishValue.m_93666_(Component.m_237113_(wishes + " WISH" + (wishes == 1 ? "" : "ES"))); drainValue.m_93666_(Component.m_237113_(drains[drainIndex].toUpperCase())); effectValue.m_93666_(Component.m_237113_(effects[effectIndex].toUpperCase()));
        // The create button is found by its position so its cost label can be updated.
        m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast).filter(b -> b.m_252754_() == panelX + panelW / 2 - 220 && b.m_252907_() == panelY + panelH - 58).findFirst().ifPresent(b -> b.m_93666_(Component.m_237113_(godMode ? "CREATE GOD BALLS  -  SACRIFICES 90% OF STATS" : "CREATE  -  COSTS " + (scale * 10) + "% ENE + " + (scale * 10) + "% TP")));
    }
    /**
     * The stable size cap is 11 when either mod is loaded and 10 otherwise.
     */
    private int stableScaleLimit() { return ModList.get().isLoaded("noeabosses") || ModList.get().isLoaded("dmzplus") ? 11 : 10; }
    /**
     * Leaves preview null when there is no world or the entity type is not registered. Any id
     * containing "porunga" uses the porunga type, and every other id (shenron, raga_dragon,
     * white_shenron) uses the shenron type. The chosen id is then set as the dragon definition on
     * the entity.
     */
    private void makePreview() {
        preview = null; if (f_96541_ == null || f_96541_.f_91073_ == null) return;
        String selected = stableMode ? "white_shenron" : dragonId();
        String registry = selected.contains("porunga") ? "porunga" : "shenron";
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez", registry));
        Entity entity = type == null ? null : type.m_20615_(f_96541_.f_91073_);
        if (entity instanceof DragonWishEntity dragon) { dragon.setDragonDefinitionId(selected); preview = dragon; }
        else if (entity instanceof LivingEntity living) preview = living;
    }
    private void create() {
        String star = normalized(starColor.m_94155_(), "#FFFF00"), dragon = normalized(dragonColor.m_94155_(), "#FFFFFF");
        // God mode sends scale 11 in place of the selected one. The class string is Stable, God or
        // Namekian, and stable mode always sends white_shenron.
        NetworkHandler.CHANNEL.sendToServer(new CreateDragonBallSetPacket(count, godMode ? 11 : scale, stableMode ? "Stable" : godMode ? "God" : "Namekian", wishes, wishList.m_94155_(), star, dragon, setName.m_94155_(), drains[drainIndex], effects[effectIndex], stableMode ? "white_shenron" : dragonId()));
        m_7379_();
    }
    private String dragonId() { return dragonIndex == 1 ? "porunga" : dragonIndex == 2 ? "raga_dragon" : "shenron"; }
    /**
     * Adds a missing '#' and accepts exactly six hex digits: "ff0000" becomes "#ff0000", while
     * "#fff" falls back.
     */
    private String normalized(String value, String fallback) { String v = value.startsWith("#") ? value : "#" + value; return v.matches("#[0-9a-fA-F]{6}") ? v : fallback; }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Colors are signed ARGB ints. The third fill is the header band behind the two titles.
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, -989190604); g.m_280637_(panelX, panelY, panelW, panelH, -11145217); g.m_280509_(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + 58, -1341646039);
        g.m_280137_(f_96547_, "DRAGON BALL CREATION", f_96543_ / 2, panelY + 16, -1); g.m_280137_(f_96547_, "NAMEKIAN DIVINE CRAFTING", f_96543_ / 2, panelY + 36, -8980243);
        int left = panelX + 20, middle = left + columnW + 12, right = middle + columnW + 12, y = panelY + 82;
        panel(g, left, panelY + 66, columnW, panelH - 140, "BALL DESIGN"); panel(g, middle, panelY + 66, columnW, panelH - 140, "DRAGON DESIGN"); panel(g, right, panelY + 66, columnW, panelH - 140, "WISHES & EFFECTS");
        label(g, "COUNT", left, y); label(g, "SIZE", left, y + 50); label(g, "SET NAME", left, y + 105); label(g, "STAR COLOR", left, y + 150); label(g, "BALL CLASS", left, y + 198);
        label(g, "DRAGON TYPE", middle, y); label(g, "DRAGON COLOR", middle, y + 55); label(g, "WISH COUNT", right, y); label(g, "PERSONAL EFFECT", right, y + 50); label(g, "WORLD EFFECT", right, y + 100); label(g, "WISH LIST", right, y + 155);
        // super is called last so the widgets draw on top of the panels and previews.
        renderBallPreview(g, left + columnW / 2, panelY + 310); renderDragonPreview(g, middle + columnW / 2, panelY + 365); super.m_88315_(g, mouseX, mouseY, pt);
    }
    private void panel(GuiGraphics g, int x, int y, int w, int h, String title) { g.m_280509_(x, y, x + w, y + h, 2047022369); g.m_280637_(x, y, w, h, -1439704844); g.m_280137_(f_96547_, title, x + w / 2, y + 8, 0xFFFFFF55); }
    private void label(GuiGraphics g, String text, int x, int y) { g.m_280488_(f_96547_, text, x + 4, y + 4, -7475457); }
    private void renderBallPreview(GuiGraphics g, int x, int y) {
        g.m_280137_(f_96547_, "LIVE BALL PREVIEW", x, y - 76, 0xFFFFFF55); g.m_280509_(x - 58, y - 60, x + 58, y + 58, 1510083862);
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez", "dball" + count + "_namek"));
        // s = min(5, 1.8 + 0.28*scale): scale 3 gives 2.64, and scale 12 would give 5.16 but is
        // capped at 5. Shifting by 8*s centres the 16 px item, and z 120 lifts it above the panel
        // fill.
        if (item != null) { float s = Math.min(5.0F, 1.8F + scale * 0.28F); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x - 8.0F * s, y - 8.0F * s, 120.0F); g.m_280168_().m_85841_(s, s, s); g.m_280480_(new ItemStack(item), 0, 0); g.m_280168_().m_85849_(); }
        // Reads the box text on every frame, so the star swatch follows typing before create is
        // pressed.
        int color = parseColor(starColor == null ? "#FFFF00" : starColor.m_94155_(), 0xFFFFFF00); g.m_280509_(x - 14, y + 40, x + 14, y + 45, color);
        g.m_280137_(f_96547_, "ORANGE SHELL LOCKED  -  " + count + " STAR" + (count == 1 ? "" : "S"), x, y + 49, -7475457);
    }
    private void renderDragonPreview(GuiGraphics g, int x, int y) {
        g.m_280137_(f_96547_, "LIVE " + dragons[dragonIndex].toUpperCase() + " PREVIEW", x, y - 132, 0xFFFFFF55); g.m_280509_(x - columnW / 2 + 12, y - 118, x + columnW / 2 - 12, y + 62, 1510083862);
        int tint = parseColor(dragonColor == null ? "#FFFFFF" : dragonColor.m_94155_(), 0xFFFFFFFF);
        if (preview != null) {
            // Makes one full turn every 8000 ms, so 2000 ms gives 90 degrees. Body, yaw and head
            // get the same angle so the model turns as a whole.
            float rotation = (System.currentTimeMillis() % 8000L) * 360.0F / 8000.0F; preview.f_20883_ = rotation; preview.m_146922_(rotation); preview.f_20885_ = rotation;
            // Splits the tint into RGB channels for the shader colour. It is reset to white after
            // the draw so later drawing is not tinted.
            g.m_280246_(((tint >> 16) & 255) / 255.0F, ((tint >> 8) & 255) / 255.0F, (tint & 255) / 255.0F, 1.0F);
            g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0.0F, 0.0F, 150.0F);
            // Draws at size 3. Rotating 180 degrees about Z gives the orientation the inventory
            // entity renderer expects.
            InventoryScreen.m_280432_(g, x, y + 42, 3, new Quaternionf().rotateZ((float) Math.PI), new Quaternionf(), preview);
            g.m_280168_().m_85849_(); g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        } else g.m_280137_(f_96547_, "PREVIEW UNAVAILABLE", x, y - 20, 0xFFFF7777);
        // The colour bar is drawn even when no preview entity exists.
        g.m_280509_(x - 28, y + 48, x + 28, y + 55, tint);
    }
    /**
     * Strips '#', requires six characters and forces full alpha, so "00FF00" becomes 0xFF00FF00.
     * Non-hex text throws and returns the fallback.
     */
    private int parseColor(String value, int fallback) { try { String s = value.startsWith("#") ? value.substring(1) : value; return s.length() == 6 ? 0xFF000000 | Integer.parseInt(s, 16) : fallback; } catch (Exception ignored) { return fallback; } }
    @Override public boolean m_7043_() { return false; }
}
