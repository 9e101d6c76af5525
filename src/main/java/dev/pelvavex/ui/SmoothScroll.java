/*
 * Eases a scroll position, measured in rows, towards a target with Motion.spring at frequency 10.
 * target() and wheel() set where to go, position() advances by the wall-clock time since its last
 * call, and jump() and reset() move at once while clearing velocity and timing.
 */
package dev.pelvavex.ui;

/** Velocity spring whose input jumps discretely but whose exposed value is continuous. */
public final class SmoothScroll {
    private float current, target, velocity;
    private long last;

    public void target(float row) { target = Math.max(0, row); }
    public void reset() { jump(0); }

    public void jump(float row) {
        current = target = Math.max(0, row);
        velocity = 0; last = 0;
    }

    /**
     * The amount is clamped to ±2.5 and moves the target 0.22 rows per unit against its sign,
     * within 0 to max: amount 1 from row 3 gives 2.78.
     */
    public static float wheel(float target, double amount, int max) {
        return (float) Math.max(0, Math.min(max, target - Math.max(-2.5, Math.min(2.5, amount)) * .22));
    }

    public float step(double seconds) {
        var next = Motion.spring(current, velocity, target, seconds, 10);
        current = next[0]; velocity = next[1];
        // Snaps once close and slow, so the value settles exactly on the target instead of
        // creeping towards it.
        if (Math.abs(current - target) < .001F && Math.abs(velocity) < .01F) { current = target; velocity = 0; }
        return current;
    }

    /**
     * Reads the value without advancing time.
     */
    public float peek() { return current; }

    public float position() {
        long now = System.nanoTime();
        // The first call after jump or reset assumes a 16 ms step.
        float value = step(last == 0 ? .016 : (now - last) / 1_000_000_000.0);
        last = now;
        return value;
    }
}
