/*
 * Provides the stateless easing maths behind Mannequin, SmoothScroll and the Atelier painters.
 * Callers keep their own positions, velocities and nanosecond start stamps and pass elapsed time
 * in.
 */
package dev.pelvavex.ui;

/** Framerate-independent animation curves. */
public final class Motion {
    /**
     * Covers the fraction 1 - e^(-18·dt) of the remaining distance, with dt clamped to 0 to 0.1 s;
     * at 16 ms that is about 25%.
     */
    public static float approach(float value, float target, double seconds) {
        return (float)(value + (target - value) * (1 - Math.exp(-Math.max(0, Math.min(.1, seconds)) * 18)));
    }

    /** Brief press envelope: a single half-sine rise and fall over 180 ms. */
    public static float press(long started, long now) {
        // A start stamp of zero means no press.
        if (started == 0) return 0;
        double t = (now - started) / 180_000_000.0;
        return t <= 0 || t >= 1 ? 0 : (float) Math.sin(Math.PI * t);
    }

    /**
     * Cubic ease-out over 260 ms, clamped to 0 to 1; at 130 ms it returns 0.875.
     */
    public static float enter(long started, long now) {
        double t = Math.max(0, Math.min(1, (now - started) / 260_000_000.0));
        return (float)(1 - Math.pow(1 - t, 3));
    }

    /** Critically damped spring step; returns {position, velocity}. */
    public static float[] spring(float value, float velocity, float target, double seconds, float frequency) {
        // Advances the exact critically damped solution over the step, so motion starting from
        // rest never overshoots. At rest 10 units away, with frequency 10 and dt 0.1, about 7.4
        // units remain.
        double dt = Math.max(0, Math.min(.1, seconds)), difference = value - target;
        double decay = Math.exp(-frequency * dt);
        double term = (velocity + frequency * difference) * dt;
        return new float[]{ (float)(target + (difference + term) * decay),
                (float)((velocity - frequency * term) * decay) };
    }

    /**
     * Blends each 8-bit ARGB channel separately after clamping t, truncating the result: halfway
     * between 0x00 and 0xFF gives 0x7F.
     */
    public static int mix(int from, int to, float t) {
        t = Math.max(0, Math.min(1, t));
        int out = 0;
        for (int shift : new int[]{24, 16, 8, 0}) {
            int a = from >>> shift & 255, b = to >>> shift & 255;
            out |= (int)(a * (1 - t) + b * t) << shift;
        }
        return out;
    }
}
