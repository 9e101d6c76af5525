// Stand-in for Mixin's CallbackInfoReturnable: holds the return value an injector reads or replaces.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> {
    private R value;
    public CallbackInfoReturnable(R value) { this.value = value; }
    public R getReturnValue() { return value; }
    /**
     * Only stores the value; Mixin also cancels the target, throwing unless cancellable.
     */
    public void setReturnValue(R value) { this.value = value; }
}
