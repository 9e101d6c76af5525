/*
 * Drops mostly blank skins from catalogue results and ranks the rest. improve downloads and scores
 * up to the first 24 entries on at most three workers within about five seconds, score rates one
 * image's visible detail, and order removes entries scored -1 and sorts the others by relevance,
 * votes and score.
 */
package dev.pelvavex;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Detects only mostly empty or single-colour files; good-looking random skins are allowed. */
public final class SkinQuality {
    /**
     * With a SynchronousQueue and AbortPolicy, a task is rejected rather than queued whenever all
     * three threads are busy, for example during an overlapping improve call.
     */
    private static final ExecutorService CHECKS = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> { Thread t = new Thread(r, "Wardrobe skin detail checks"); t.setDaemon(true); return t; }, new ThreadPoolExecutor.AbortPolicy());
    /** Higher is more likely to be textured rather than blank. */
    public static int score(byte[] png) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        // Each row gives base x, base y, overlay x, overlay y, width and height, 328 pixels in
        // all; reads reach x 54 and y 63, so a smaller image makes getRGB throw.
        int[][] faces = {{8,8,40,8,8,8}, {20,20,20,36,8,12}, {44,20,44,36,3,12}, {36,52,52,52,3,12}, {4,20,4,36,4,12}, {20,52,4,52,4,12}};
        Map<Integer, Integer> bins = new HashMap<>();
        int total = 0, painted = 0, edges = 0, overlay = 0;
        for (int[] f : faces) for (int y = 0; y < f[5]; y++) {
            int prev = -1; for (int x = 0; x < f[4]; x++) {
                int base = image.getRGB(f[0]+x,f[1]+y), over = image.getRGB(f[2]+x,f[3]+y); int p = (over >>> 24) >= 128 ? over : base; total++; if ((over >>> 24) >= 128) overlay++;
                if ((p >>> 24) < 128) continue; painted++; int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
                // Each channel is cut into 11 levels of 24, so r 200, g 100, b 50 falls in cell
                // 8*121+4*11+2 = 1014. An edge is a channel difference sum over 60 between painted
                // pixels in the same row.
                bins.merge((r / 24) * 121 + (g / 24) * 11 + b / 24, 1, Integer::sum); if (prev != -1 && Math.abs(((prev >> 16) & 255) - r) + Math.abs(((prev >> 8) & 255) - g) + Math.abs((prev & 255) - b) > 60) edges++; prev = p; }
        }
        // Of 328 pixels, fewer than 115 painted counts as blank.
        if (painted < total * .35 || bins.isEmpty()) return -1; int dominant = Collections.max(bins.values());
        if (bins.size() < 3 && dominant > painted * .97) return -1;
        // A fully painted image with 50 colour cells, 100 edges and 40 overlay pixels scores
        // 35+40+30+2 = 107.
        return (int) (35f * painted / total) + Math.min(40, bins.size()) + Math.min(30, edges / 2) + Math.min(8, overlay / 20);
    }

    public static List<SkinCatalogue.Entry> order(List<SkinCatalogue.Entry> entries, Map<String, Integer> scores, String query) {
        // Entries with no score count as 0 and stay, so only -1 results drop out.
        return entries.stream().filter(e -> scores.getOrDefault(e.id(), 0) >= 0)
                .sorted(Comparator.comparingInt((SkinCatalogue.Entry e) -> SkinCatalogue.relevance(e, query)).reversed()
                        .thenComparing(Comparator.comparingLong(SkinCatalogue.Entry::votes).reversed())
                        .thenComparing(Comparator.comparingInt((SkinCatalogue.Entry e) -> scores.getOrDefault(e.id(), 0)).reversed()))
                .toList();
    }

    public static List<SkinCatalogue.Entry> improve(List<SkinCatalogue.Entry> entries, String query) {
        Map<String, Integer> scores = new ConcurrentHashMap<>();
        List<CompletableFuture<Void>> jobs = new ArrayList<>();
        AtomicInteger cursor = new AtomicInteger();
        int limit = Math.min(24, entries.size()); long deadline = System.nanoTime() + 5_000_000_000L;
        // A worker whose submission is rejected is skipped; if none is accepted, allOf completes
        // at once and every entry keeps score 0.
        for (int worker = 0; worker < 3; worker++) try { jobs.add(CompletableFuture.runAsync(() -> {
            // The shared cursor hands out each index once, and the deadline is checked only before
            // each claim; a failed download or decode just leaves that entry unscored.
            while (System.nanoTime() < deadline) { int index = cursor.getAndIncrement(); if (index >= limit) break; SkinCatalogue.Entry entry = entries.get(index); try { scores.put(entry.id(), score(SkinDownloads.pixels(entry.image()))); } catch (Exception ignored) {} }
        }, CHECKS)); } catch (RejectedExecutionException ignored) {}
        // Waits at most five more seconds, and Map.copyOf then takes a snapshot, so scores that
        // arrive later are ignored.
        try { CompletableFuture.allOf(jobs.toArray(CompletableFuture[]::new)).get(5, TimeUnit.SECONDS); } catch (Exception ignored) {}
        return order(entries, Map.copyOf(scores), query);
    }
}
