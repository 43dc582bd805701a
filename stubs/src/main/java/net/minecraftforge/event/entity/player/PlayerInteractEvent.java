// Stand-in for Forge 47 (not the real Forge): plain class for the EvteTo example host.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final Level level;
    private final BlockPos pos;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final Direction face;
    /**
     * Starts null here; Forge starts it at PASS behind getCancellationResult.
     */
    public InteractionResult cancellationResult;

    public PlayerInteractEvent(Player player, Level level, BlockPos pos, InteractionHand hand, ItemStack stack, Direction face) {
        super(player);
        this.level = level;
        this.pos = pos;
        this.hand = hand;
        this.stack = stack;
        this.face = face;
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public InteractionHand getHand() { return hand; }

    /**
     * Returns the stack passed in; Forge reads it from the player's hand.
     */
    public ItemStack getItemStack() { return stack; }

    public Direction getFace() { return face; }

    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, Level level, BlockPos pos, InteractionHand hand, ItemStack stack, Direction face, Entity target) {
            super(player, level, pos, hand, stack, face);
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }

    /**
     * No target or local hit position here, unlike Forge.
     */
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Player player, Level level, BlockPos pos, InteractionHand hand, ItemStack stack, Direction face) { super(player, level, pos, hand, stack, face); }
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        private final Action action;

        public LeftClickBlock(Player player, Level level, BlockPos pos, InteractionHand hand, ItemStack stack, Direction face, Action action) {
            super(player, level, pos, hand, stack, face);
            this.action = action;
        }

        public Action getAction() { return action; }

        /**
         * Forge also defines STOP, ABORT and CLIENT_HOLD.
         */
        public enum Action { START }
    }

    /**
     * Lacks Forge's useBlock and useItem results.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, Level level, BlockPos pos, InteractionHand hand, ItemStack stack, Direction face) { super(player, level, pos, hand, stack, face); }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, Level level, BlockPos pos, InteractionHand hand, ItemStack stack, Direction face) { super(player, level, pos, hand, stack, face); }
    }
}
