package dev.pelvavex;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

import java.util.Objects;

/**
 * Renders the local player with a 64x64 model, wide or slim after the active
 * skin, with quarter-pixel overlay layers. The variant is read fresh each
 * frame, so switching skins takes effect immediately.
 */
public final class ModernPlayerRenderer extends RenderPlayer {
    private final ModelBiped vanilla;
    private final ModelBiped wide = new ModernModel(false);
    private final ModelBiped slim = new ModernModel(true);

    public ModernPlayerRenderer() {
        // Kept so every player other than the local account with an active skin is drawn as
        // before.
        this.vanilla = this.field_77109_a;
        // Put into the map by hand, so the manager is set here.
        func_76976_a(RenderManager.field_78727_a);
    }

    public static void install() {
        // Needs Host.adapter already set, since configure() compares against its accountId.
        RenderManager.field_78727_a.field_78729_o.put(EntityClientPlayerMP.class, new ModernPlayerRenderer());
    }

    private void configure(EntityPlayer player) {
        // Only the local account with an active skin gets our model.
        Library.Skin active = Library.get().active();
        // Compared every frame, so a change of active skin shows on the next frame.
        boolean ours = player.func_146103_bH().getId().toString().equals(Host.adapter.accountId());
        // Both model fields get the same model, so every drawing path for this player uses the
        // chosen one.
        this.field_77109_a = this.field_77045_g = ours && active != null
                ? (active.slim ? slim : wide) : vanilla;
    }

    @Override
    public void func_76986_a(AbstractClientPlayer player, double x, double y, double z,
            float yaw, float partial) {
        configure(player);
        super.func_76986_a(player, x, y, z, yaw, partial);
    }

    @Override
    protected ResourceLocation func_110775_a(AbstractClientPlayer player) {
        if (player.func_146103_bH().getId().toString().equals(Host.adapter.accountId())) {
            // Maps a null override to null and anything else to its string form.
            String override = Objects.toString(Library.overrideTexture(), null);
            if (override != null) {
                return new ResourceLocation(override);
            }
        }
        return super.func_110775_a(player);
    }

    @Override
    public void func_82441_a(EntityPlayer player) {
        configure(player);
        // Our model is only chosen for the local account, so the override
        // texture is bound for that player alone.
        if (this.field_77109_a != vanilla) {
            String override = Objects.toString(Library.overrideTexture(), null);
            if (override != null) {
                func_110776_a(new ResourceLocation(override));
            }
        }
        super.func_82441_a(player);
    }

    public static final class ModernModel extends ModelBiped {
        ModernModel(boolean slim) {
            super(0, 0, 64, 64);
            // This part keeps a 64x32 texture size while the rest of the model uses 64x64.
            this.field_78122_k = new ModelRenderer(this, 0, 0).func_78787_b(64, 32);
            this.field_78122_k.func_78790_a(-5, 0, -1, 10, 16, 1, 0);
            // Slim arms are 3 wide instead of 4. The right arm starts at -2 instead of -3, so its
            // inner edge stays at 1 (-3+4 = -2+3).
            int arm = slim ? 3 : 4;
            float outerArm = slim ? -2 : -3;
            this.field_78112_f = new ModelRenderer(this, 40, 16);
            this.field_78112_f.func_78790_a(outerArm, -2, -2, arm, 12, 4, 0);
            this.field_78112_f.func_78793_a(-5, 2, 0);
            // The left arm and left leg read their own texture areas at row 48 instead of
            // mirroring the right side.
            this.field_78113_g = new ModelRenderer(this, 32, 48);
            this.field_78113_g.func_78790_a(-1, -2, -2, arm, 12, 4, 0);
            this.field_78113_g.func_78793_a(5, 2, 0);
            this.field_78124_i = new ModelRenderer(this, 16, 48);
            this.field_78124_i.func_78790_a(-2, 0, -2, 4, 12, 4, 0);
            this.field_78124_i.func_78793_a(1.9f, 12, 0);
            // Overlay layers over the body, arms and legs.
            layer(this.field_78115_e, 16, 32, -4, 0, -2, 8, 12, 4);
            layer(this.field_78112_f, 40, 32, outerArm, -2, -2, arm, 12, 4);
            layer(this.field_78113_g, 48, 48, -1, -2, -2, arm, 12, 4);
            layer(this.field_78123_h, 0, 32, -2, 0, -2, 4, 12, 4);
            layer(this.field_78124_i, 0, 48, -2, 0, -2, 4, 12, 4);
        }

        private void layer(ModelRenderer parent, int u, int v,
                float x, float y, float z, int w, int h, int d) {
            ModelRenderer overlay = new ModelRenderer(this, u, v);
            // Inflated by 0.25 on every side, so the layer sits a quarter pixel outside the part.
            overlay.func_78790_a(x, y, z, w, h, d, 0.25f);
            // Added as a child, so it follows the parent's position and rotation.
            parent.func_78792_a(overlay);
        }
    }
}
