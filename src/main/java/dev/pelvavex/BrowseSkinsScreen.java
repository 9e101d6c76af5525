/*
 * Shows a searchable, paged skin catalogue as a scrolling grid of cards beside a large rotating
 * preview, and lets the player save the chosen skin to the local library. Searches go through
 * SkinCatalogue, and their results are applied on the client thread via minecraft.execute. While
 * one search runs, a newer query waits in pendingQuery and is sent when the first finishes.
 * Preview images download through SkinDownloads, at most two at a time, and become textures kept
 * in an access-ordered cache. render calls refresh every frame, which maps the smoothed scroll
 * position onto a fixed pool of ResultCard widgets.
 */
package dev.pelvavex;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import dev.pelvavex.ui.Atelier;
import dev.pelvavex.ui.CurrentLook;
import dev.pelvavex.ui.Mannequin;
import dev.pelvavex.ui.SmoothScroll;
import dev.pelvavex.ui.StudioLayout;
import dev.pelvavex.ui.TailoredButton;
import dev.pelvavex.ui.UiFont;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class BrowseSkinsScreen extends Screen {
    /**
     * Once a download completes and the cache holds more images than this, the least recently used
     * entries are removed and their textures released.
     */
    private static final int PREVIEW_CACHE_LIMIT = 64;

    private final WardrobeScreen parent;
    private final Mannequin mannequin = new Mannequin();
    private StudioLayout layout;

    private EditBox search;
    private TailoredButton find;
    private TailoredButton save;
    private TailoredButton spin;
    private final List<ResultCard> cards = new ArrayList<>();

    /**
     * Results in display order. Appended pages are merged without duplicate ids.
     */
    private List<SkinCatalogue.Entry> results = List.of();
    private SkinCatalogue.Entry selected;
    private String query = "";
    /**
     * The query whose results are shown. Load-more requests reuse it, and the "Trending" captions
     * depend on whether it is blank.
     */
    private String activeQuery = "";
    private String message = "Search a character, outfit or theme.";
    /**
     * The query currently being fetched. It lets request ignore a repeat of the same text while
     * loading.
     */
    private String inFlightQuery = "";
    /**
     * The latest query typed while a search was running. It is sent when that search completes,
     * and the finished result is then discarded.
     */
    private String pendingQuery;
    private final SmoothScroll scrolling = new SmoothScroll();
    private final CurrentLook current = new CurrentLook();
    /**
     * Catalogue page of the latest results. Load more asks for serverPage + 1.
     */
    private int serverPage = 1;
    /**
     * Number of preview downloads in progress. image() starts no new download while two are
     * running.
     */
    private int activeDownloads;
    /**
     * Target scroll position, measured in grid rows and clamped to layout.maxScroll. SmoothScroll
     * eases the drawn position towards it.
     */
    private float scroll;
    private boolean hasNext;
    private boolean loading;
    private boolean loaded;
    /**
     * Set in removed() so late search and download callbacks do nothing after the screen is gone.
     */
    private boolean closed;
    private boolean dragBar;

    /**
     * Cache slot for one entry's preview: downloaded PNG bytes, registered texture, slim-arm flag,
     * and either a loading flag or a sticky error message.
     */
    private static final class Image {
        ResourceLocation texture;
        byte[] png;
        String error;
        boolean slim;
        boolean loading;
    }
    /**
     * The third argument true puts the map in access order, so every get moves an entry to the end
     * and the first key is the least recently used one.
     */
    private final LinkedHashMap<String, Image> images = new LinkedHashMap<>(32, .75f, true);

    public BrowseSkinsScreen(WardrobeScreen parent) {
        super(Atelier.text("Discover skins"));
        this.parent = parent;
    }

    private TailoredButton button(String label, Atelier.Icon icon, int x, int y, int w, int h,
                                  TailoredButton.Style style, Runnable action, String tip) {
        return addRenderableWidget(new TailoredButton(label, icon, x, y, w, h, style, action, tip));
    }

    @Override
    protected void init() {
        font = UiFont.get();
        current.begin(minecraft);
        // The layout and every widget are rebuilt on each init, including on resize. query,
        // results and scroll live in fields and survive the rebuild.
        layout = StudioLayout.fit(width, height);
        cards.clear();
        var hero = layout.hero();
        var gallery = layout.grid();
        int x = layout.x(), y = layout.y(), bottom = y + layout.height();

        // Galleries narrower than 240 px get a 22 px icon-only Saved button instead of a 55 px
        // labelled one.
        int actionW = gallery.width() < 240 ? 22 : 55;
        button(gallery.width() < 240 ? "" : "Saved", Atelier.Icon.HANGER, gallery.right() - actionW - 54,
                y + 8, actionW, 20, TailoredButton.Style.SOFT, () -> minecraft.setScreen(parent),
                "Your saved skins and recently worn looks");
        button("", Atelier.Icon.PLUS, gallery.right() - 48, y + 8, 20, 20, TailoredButton.Style.QUIET,
                () -> { minecraft.setScreen(parent); parent.chooseFile(); },
                "Upload your own PNG");
        button("", Atelier.Icon.CLOSE, gallery.right() - 22, y + 8, 22, 20, TailoredButton.Style.QUIET,
                parent::onClose, "Close wardrobe");

        search = addRenderableWidget(new EditBox(font, gallery.x() + 26, y + 39,
                gallery.width() - 57, 16, Atelier.text("Search skin themes")));
        search.setBordered(false); search.setTextColor(Atelier.INK); search.setMaxLength(64);
        search.setHint(Atelier.text("Search a theme or character...").withStyle(style -> style.withColor(Atelier.MUTED)));
        // The box is refilled from query, and the responder keeps query in sync, so typed text
        // survives a resize.
        search.setValue(query); search.setResponder(value -> query = value);

        find = button("", Atelier.Icon.SEARCH, gallery.right() - 24, y + 34, 24, 22,
                TailoredButton.Style.PRIMARY, () -> request(query, 1, false),
                "Search skins. Enter also searches.");

        // One row of cards beyond layout.count() lets a partly scrolled-in row appear at the
        // bottom, since card i shows result offset * columns + i.
        for (int i = 0; i < layout.count() + layout.columns(); i++) {
            var card = layout.card(i);
            cards.add(addRenderableWidget(new ResultCard(card.x(), card.y(), card.width(), card.height())));
        }

        // Three toolbar buttons share the hero width with two 3 px gaps. For example, a hero 150
        // px wide gives 48 px buttons at x, x + 51 and x + 102.
        int actionWidth = (hero.width() - 6) / 3;
        button("", Atelier.Icon.TURN, hero.x(), layout.toolbar(), actionWidth, 18, TailoredButton.Style.DARK,
                mannequin::turn, "Turn around");
        spin = button("", mannequin.spinning() ? Atelier.Icon.PAUSE : Atelier.Icon.PLAY,
                hero.x() + actionWidth + 3, layout.toolbar(), actionWidth, 18, TailoredButton.Style.DARK,
                () -> { mannequin.toggle(); spin.setIcon(mannequin.spinning() ? Atelier.Icon.PAUSE : Atelier.Icon.PLAY); },
                "Pause / resume rotation");
        button("", Atelier.Icon.UNDO, hero.x() + (actionWidth + 3) * 2, layout.toolbar(), actionWidth, 18,
                TailoredButton.Style.DARK, mannequin::reset, "Reset view and zoom");
        save = button(hero.width() < 150 ? "Save skin" : "Save to wardrobe", Atelier.Icon.PLUS,
                hero.x(), layout.actions(), hero.width(), 22, TailoredButton.Style.PRIMARY, this::save,
                "Save locally without changing your account skin");

        refresh();
        // The catalogue is fetched only once. A resize or a re-init while results exist or a
        // request is running does not search again.
        if (!loaded && !loading) request("", 1, false);
    }

    /**
     * Number of grid slots: one per result, plus one for the "Load more" card when another page
     * exists.
     */
    private int total() { return results.size() + (hasNext ? 1 : 0); }

    private void refresh() {
        if (layout == null) return;
        // The target is re-clamped each call because total() and the layout can change between
        // frames.
        scroll = Math.max(0, Math.min(scroll, layout.maxScroll(total())));
        scrolling.target(scroll);
        float fractional = scrolling.position();
        int offset = (int) Math.floor(fractional);
        // Splits the smoothed row position into whole rows and a pixel shift within one row pitch
        // (cardHeight + 8). For example, position 2.26 with cardHeight 52 gives offset 2 and a
        // shift of floor(0.26 × 60) = 15 px.
        int subpixel = (int) Math.floor((fractional - offset) * (layout.cardHeight() + 8));
        var viewport = layout.grid();
        for (int card = 0; card < cards.size(); card++) {
            int result = offset * layout.columns() + card;
            var widget = cards.get(card);
            var previous = widget.visible ? widget.entry : null;
            boolean previousMore = widget.visible && widget.more;
            widget.setY(layout.card(card).y() - subpixel);
            // The leftover sub-pixel fraction, here 15 − 15.6 = −0.6, is applied later as a pose
            // translation in renderWidget.
            widget.subpixel = subpixel - (fractional - offset) * (layout.cardHeight() + 8);
            // Only the slot right after the last result becomes the "more" card, and only when
            // hasNext is set.
            widget.more = hasNext && result == results.size();
            widget.entry = result < results.size() ? results.get(result) : null;
            // A card is shown only when it has content and overlaps the grid viewport vertically.
            widget.visible = (widget.more || widget.entry != null)
                    && widget.getY() < viewport.bottom() && widget.getY() + widget.getHeight() > viewport.y();
            widget.active = !loading;
            // Label and tooltip are rebuilt only when a card's content changes, because refresh
            // runs every frame. A card that was hidden counts as changed.
            if (widget.visible && (previous != widget.entry || previousMore != widget.more)) {
                widget.setMessage(Atelier.text(widget.more ? "Load more skins" : widget.entry.name()));
                // The tooltip lists votes whenever they are 0 or more, while the card badge
                // appears only for votes above 0.
                widget.setTooltip(Tooltip.create(Atelier.text(widget.more ? "Next catalogue page"
                        : widget.entry.name() + (widget.entry.votes() >= 0 ? " · " + widget.entry.votes()
                                + " community votes" : "") + (widget.entry.description().isEmpty() ? ""
                                : "\n" + widget.entry.description()))));
            }
        }
        // During a search the button stays usable only if the typed text differs from the one
        // being fetched.
        if (find != null) find.active = !loading || !query.equals(inFlightQuery);
    }

    private void request(String value, int page, boolean append) {
        // SkinCatalogue.query serves as a check on the text. If it throws, its message is shown
        // and nothing is requested.
        try { SkinCatalogue.query(value); }
        catch (Exception exception) { message = exception.getMessage(); return; }
        if (loading) {
            // While loading, load-more requests are dropped. A new search is remembered to run
            // next, unless it repeats the in-flight text.
            if (!append) {
                pendingQuery = value.equals(inFlightQuery) ? null : value;
                if (pendingQuery != null) message = "Searching for “" + value + "”…";
            }
            return;
        }
        inFlightQuery = value; loading = true;
        message = "Finding your next look..."; refresh();
        // Both the result and the error are handled on the client thread through
        // minecraft.execute.
        SkinCatalogue.search(value, page).whenComplete((result, error) -> minecraft.execute(() -> {
            if (closed) return;
            loading = false;
            if (pendingQuery != null) {
                String next = pendingQuery; pendingQuery = null;
                // A newer query supersedes this response, so the result or error just received is
                // discarded and the new query starts from page 1.
                request(next, 1, false); return;
            }
            if (error != null) { message = explain(error); refresh(); return; }
            loaded = true; activeQuery = value; serverPage = page; hasNext = result.next();
            if (append) {
                var values = new ArrayList<>(results);
                Set<String> seen = new HashSet<>();
                for (var entry : values) seen.add(entry.id());
                // Merging keeps existing order and skips ids already seen. For example, a, b plus
                // a page with b, c gives a, b, c.
                for (var entry : result.entries()) if (seen.add(entry.id())) values.add(entry);
                results = List.copyOf(values);
            } else {
                results = result.entries(); scroll = 0; scrolling.reset();
                // A fresh search resets scrolling. It preselects the first result only when
                // CurrentLook.chooseFirstResult allows it and results exist, and otherwise clears
                // the selection.
                selected = CurrentLook.chooseFirstResult(value) && !results.isEmpty() ? results.get(0) : null;
                mannequin.select();
            }
            message = results.isEmpty() ? "No matches. Try another theme."
                    : results.size() + " skins · "
                            + (activeQuery.isBlank() ? "Trending & more" : "Matches for “" + activeQuery + "”");
            refresh();
        }));
    }

    private Image image(SkinCatalogue.Entry entry) {
        // This get also refreshes the entry's position in the LRU order. Because cards call
        // image() every frame, visible entries stay recent.
        var image = images.get(entry.id());
        if (image == null) images.put(entry.id(), image = new Image());
        // Returns the placeholder without downloading when a download is running, has succeeded,
        // or has failed (errors are never retried), or when two downloads are already active. A
        // later call, such as the next frame, tries again.
        if (image.loading || image.png != null || image.error != null || activeDownloads >= 2) return image;
        image.loading = true; ++activeDownloads; final var target = image;
        SkinDownloads.image(entry.image(), entry.name()).whenComplete((download, error) -> minecraft.execute(() -> {
            // The counter drops even when the screen has closed, so a reopened screen's cache can
            // still start downloads.
            --activeDownloads;
            // Ignores the result if the screen closed, or if this slot was evicted or replaced
            // while the download ran.
            if (closed || images.get(entry.id()) != target) return;
            target.loading = false;
            if (error != null) { target.error = explain(error); return; }
            try {
                target.png = download.png();
                target.slim = SkinImages.slim(target.png);
                try (var input = new ByteArrayInputStream(target.png)) {
                    // The texture is registered under a path built from the entry id, so each
                    // catalogue entry gets its own location.
                    target.texture = minecraft.getTextureManager().register(
                            "pelvavex/catalogue/" + entry.id(), new DynamicTexture(NativeImage.read(input)));
                }
                // Notifies the mannequin again so the selected entry picks up its newly available
                // texture.
                if (entry.equals(selected)) mannequin.select();
                // Eviction runs only after a successful download and removes the first keys in
                // access order. It can include the entry just loaded if it was not accessed
                // recently.
                while (images.size() > PREVIEW_CACHE_LIMIT) {
                    String oldestId = images.keySet().iterator().next();
                    Image old = images.remove(oldestId);
                    if (old != null && old.texture != null) {
                        minecraft.getTextureManager().release(old.texture);
                    }
                }
            } catch (Exception exception) { target.error = explain(exception); }
        }));
        return image;
    }

    private void save() {
        // With nothing selected, Save (shown as "Search skins") moves focus to the search box
        // instead.
        if (selected == null) { setFocused(search); search.setFocused(true); return; }
        // Calling image() may start the download, but saving happens only once PNG bytes are
        // present and no error is recorded.
        Image image = image(selected);
        if (image.png == null || image.error != null) return;
        try {
            Library.Skin skin = Library.get().add(image.png, selected.name(), image.slim);
            // Storing the catalogue image as source is what lets render and the cards detect an
            // already-saved skin.
            skin.source = selected.image();
            Library.get().save();
            parent.selectSaved(skin);
            message = "Saved to your wardrobe. Find it again under Saved.";
            save.setMessage(Atelier.text("Saved"));
        }
        catch (Exception exception) { message = explain(exception); }
    }

    private static String explain(Throwable error) {
        while (error.getCause() != null) error = error.getCause();
        return Objects.toString(error.getMessage(), "Couldn't load skins. Please try again.");
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Enter searches only while the search box has focus. Otherwise the key goes to the
        // default screen handling.
        if (key == InputConstants.KEY_RETURN && search.isFocused()) { request(query, 1, false); return true; }
        return super.keyPressed(key, scan, mods);
    }

    public void onFilesDrop(List<Path> paths) { minecraft.setScreen(parent); parent.importFiles(paths); }
    @Override public void tick() {}

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double amount) {
        var hero = layout.hero();
        // Wheel input over the hero column, plus a 5 px margin, zooms the preview. Elsewhere it
        // scrolls the grid, clamped to layout.maxScroll.
        if (x < hero.right() + 5) { mannequin.zoom(amount); return true; }
        scroll = SmoothScroll.wheel(scroll, amount, layout.maxScroll(total())); refresh();
        return true;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        var gallery = layout.grid();
        // A click in the strip 2 to 11 px right of the gallery grabs the scrollbar. jump moves
        // there without easing.
        if (button == 0 && x >= gallery.right() + 2 && x <= gallery.right() + 11
                && y >= gallery.y() && y <= gallery.bottom()) {
            dragBar = true; scroll = layout.scrollFor(y, total());
            scrolling.jump(scroll);
            refresh(); return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override public boolean mouseReleased(double x, double y, int button) { dragBar = false; return super.mouseReleased(x, y, button); }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        // While the scrollbar is held, any drag follows it. Otherwise, a left-button drag inside
        // the hero rotates the preview, and the spin button is set to its play icon.
        if (dragBar) { scroll = layout.scrollFor(y, total()); scrolling.jump(scroll); refresh(); return true; }
        var hero = layout.hero();
        if (button == 0 && x >= hero.x() && x < hero.right() && y >= hero.y() && y < hero.bottom()) {
            mannequin.drag(dx); spin.setIcon(Atelier.Icon.PLAY); return true;
        }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Refreshing every frame lets the smooth scroll animation advance and keeps the cards in
        // step with it.
        refresh();
        var hero = layout.hero();
        var gallery = layout.grid();
        int x = layout.x(), y = layout.y(), bottom = y + layout.height();
        Atelier.shell(g, layout, width, height);
        Atelier.title(g, font, "Discover", gallery.x(), y + 12, 1.15f, Atelier.INK);
        if (gallery.width() > 330) g.drawString(font, Atelier.text(activeQuery.isBlank() ? "Trending & more" : "Best match"),
                gallery.x() + 80, y + 14, Atelier.MUTED, false);
        g.drawString(font, Atelier.fit(font, selected == null ? "Your current skin" : selected.name(), hero.width()),
                hero.x(), y + 14, Atelier.LIGHT, false);
        g.drawString(font, Atelier.fit(font, "Drag to rotate · Scroll to zoom", hero.width()),
                hero.x(), y + 29, Atelier.FAINT, false);
        Atelier.panel(g, gallery.x(), y + 34, gallery.width() - 29, 22, Atelier.CARD);
        Atelier.icon(g, Atelier.Icon.SEARCH, gallery.x() + 6, y + 38, Atelier.MUTED);
        Atelier.studio(g, hero);
        Atelier.shadow(g, hero.x() + hero.width() / 2, hero.bottom() - 9, hero.width() / 2);
        g.enableScissor(hero.x(), hero.y(), hero.right(), hero.bottom());
        if (selected != null) {
            Image image = image(selected);
            // Whether the selection counts as saved is re-derived each frame by matching its image
            // against each library skin's source.
            boolean saved = Library.get().data.skins.stream()
                    .anyMatch(skin -> selected.image().equals(skin.source));
            save.setIcon(saved ? Atelier.Icon.CHECK : Atelier.Icon.PLUS);
            save.setMessage(Atelier.text(saved ? "Saved" : hero.width() < 150 ? "Save skin" : "Save to wardrobe"));
            // Save is enabled only while no search runs and the preview downloaded without error.
            save.active = !loading && image.png != null && image.error == null;
            if (image.texture != null) {
                try { mannequin.render(g, image.texture, hero.x() + hero.width() / 2, hero.y() + 5,
                        hero.height() - 10, image.slim); }
                catch (Exception exception) { g.drawCenteredString(font, Atelier.text("Preview unavailable"),
                        hero.x() + hero.width() / 2, hero.y() + hero.height() / 2, Atelier.LIGHT); }
            } else if (image.error != null) g.drawWordWrap(font, Atelier.text(image.error), hero.x() + 8,
                    hero.y() + 15, hero.width() - 16, 0xFFE4A482);
            else g.drawCenteredString(font, Atelier.text("Loading" + ".".repeat((int) ((System.currentTimeMillis() / 350) % 4))),
                    hero.x() + hero.width() / 2, hero.y() + hero.height() / 2, Atelier.LIGHT);
        } else {
            save.active = true; save.setIcon(Atelier.Icon.SEARCH); save.setMessage(Atelier.text("Search skins"));
            // With no selection, the player's current skin is previewed. A render failure shows a
            // loading notice instead of breaking the frame.
            try { mannequin.render(g, current.texture(minecraft), hero.x() + hero.width() / 2, hero.y() + 5,
                    hero.height() - 10, current.slim(minecraft)); }
            catch (Exception exception) { g.drawCenteredString(font, Atelier.text("Loading current skin..."),
                    hero.x() + hero.width() / 2, hero.y() + hero.height() / 2, Atelier.LIGHT); }
        }
        g.disableScissor();
        if (loading && results.isEmpty()) g.drawString(font, Atelier.text("Finding skins..."),
                gallery.x() + 10, gallery.y() + 15, Atelier.MUTED, false);
        if (!loading && loaded && results.isEmpty()) g.drawWordWrap(font,
                Atelier.text("No matches. Try Naruto, knight or hoodie."), gallery.x() + 10, gallery.y() + 15,
                gallery.width() - 20, Atelier.MUTED);
        Atelier.scrollBar(g, layout, total(), scrolling.peek());
        g.drawString(font, Atelier.fit(font, message, gallery.width() - 6), gallery.x(), bottom - 13, Atelier.MUTED, false);
        super.render(g, mouseX, mouseY, delta);
        // Hovering the title row above the hero shows the full, possibly truncated, skin name, and
        // the bottom strip shows the full status message.
        if (mouseX >= hero.x() && mouseX <= hero.right() && mouseY >= y + 8 && mouseY <= y + 26)
            g.renderTooltip(font, Atelier.text(selected == null ? "Your current skin" : selected.name()), mouseX, mouseY);
        if (mouseY >= bottom - 17) g.renderTooltip(font, Atelier.text(message), mouseX, mouseY);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public void removed() {
        // Textures are released here, and closed makes any in-flight callbacks return without
        // touching the cleared cache.
        closed = true;
        for (Image image : images.values()) {
            if (image.texture != null) {
                minecraft.getTextureManager().release(image.texture);
            }
        }
        images.clear();
    }

    /** The whole card is the Discover action. Labels, icons and tooltips are only feedback. */
    private final class ResultCard extends TailoredButton {
        private SkinCatalogue.Entry entry;
        private boolean more;
        private float subpixel;

        ResultCard(int x, int y, int width, int height) {
            super("", Atelier.Icon.TAG, x, y, width, height, TailoredButton.Style.QUIET, () -> {}, "");
        }

        /**
         * Clicking the "more" card appends the next page of the active query. Clicking a result
         * selects it and starts its preview download.
         */
        @Override public void onPress() {
            markPressed();
            if (more) { request(activeQuery, serverPage + 1, true); return; }
            if (entry == null) return;
            selected = entry; mannequin.select();
            save.setMessage(Atelier.text("Save skin")); image(entry);
        }

        /**
         * Cards can extend past the grid while scrolled, so clicks and hovers count only inside
         * the visible grid area.
         */
        private boolean inGrid(double x, double y) {
            var gallery = layout.grid();
            return x >= gallery.x() && x < gallery.right() && y >= gallery.y() && y < gallery.bottom();
        }

        @Override protected boolean clicked(double x, double y) { return inGrid(x, y) && super.clicked(x, y); }
        @Override public boolean isMouseOver(double x, double y) { return inGrid(x, y) && super.isMouseOver(x, y); }

        @Override
        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float delta) {
            float focus = animate();
            int x = getX(), y = getY(), width = getWidth(), height = getHeight();
            boolean chosen = entry != null && entry.equals(selected);
            var gallery = layout.grid();
            g.pose().pushPose();
            // Adds the fractional offset computed in refresh so scrolling moves smoothly between
            // whole pixels.
            g.pose().translate(0, subpixel, 0);
            g.enableScissor(gallery.x(), gallery.y(), gallery.right(), gallery.bottom());
            try {
                Atelier.card(g, x, y, width, height, hover, focus, chosen, isFocused());
                if (more) {
                    Atelier.icon(g, Atelier.Icon.PLUS, x + width / 2 - 7, y + (height - 18) / 2 - 7, Atelier.OLIVE);
                    g.drawCenteredString(font, Atelier.fit(font, loading ? "Loading..." : "More skins", width - 10),
                            x + width / 2, y + height - 15, Atelier.INK);
                } else if (entry != null) {
                    Image image = image(entry);
                    int previewTop = y + 1;
                    int previewBottom = y + height - 19;
                    // The preview area is clamped to the grid and skipped when nothing of it is
                    // visible. A failing thumbnail is ignored, so the name and badges still draw.
                    int visibleTop = Math.max(previewTop, gallery.y());
                    int visibleBottom = Math.min(previewBottom, gallery.bottom());
                    if (visibleBottom > visibleTop) {
                        g.enableScissor(x + 1, visibleTop, x + width - 1, visibleBottom);
                        try {
                            Atelier.shadow(g, x + width / 2, y + height - 23, width / 3);
                            if (image.texture != null) mannequin.thumbnail(g, image.texture, x + width / 2,
                                    y + 3 - (int) (hover * 2), height - 26, image.slim, -hover * 14);
                            else Atelier.icon(g, image.error == null ? Atelier.Icon.HANGER : Atelier.Icon.CLOSE,
                                    x + width / 2 - 7, y + 17, Atelier.MUTED);
                        } catch (Exception ignored) {}
                        finally { g.disableScissor(); }
                    }
                    g.drawString(font, Atelier.fit(font, entry.name(), width - 12), x + 6, y + height - 15,
                            Atelier.INK, false);
                    if (Library.get().data.skins.stream().anyMatch(skin -> entry.image().equals(skin.source)))
                        Atelier.icon(g, Atelier.Icon.CHECK, x + width - 18, y + 3, Atelier.SAGE);
                    if (entry.votes() > 0) {
                        String label = Long.toString(entry.votes());
                        // The vote badge is sized to the label width plus 23 px for the heart and
                        // padding, capped at the card width minus 6.
                        Atelier.panel(g, x + 3, y + 3, Math.min(width - 6,
                                font.width(Atelier.text(label)) + 23), 17, Atelier.CAPTION);
                        Atelier.icon(g, Atelier.Icon.HEART, x + 5, y + 4, Atelier.OLIVE);
                        g.drawString(font, Atelier.text(label), x + 22, y + 6, Atelier.OLIVE, false);
                    }
                }
                // Drawn after the saved check at the same spot, so a selected card's olive check
                // covers the sage one.
                if (chosen) Atelier.icon(g, Atelier.Icon.CHECK, x + width - 18, y + 3, Atelier.OLIVE);
            } finally {
                g.disableScissor();
                g.pose().popPose();
            }
        }
    }
}
