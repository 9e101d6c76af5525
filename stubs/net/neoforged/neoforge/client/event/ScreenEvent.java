// Stand-in for NeoForge's ScreenEvent: Init.Post is posted after a screen's init and adds widgets to it.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public abstract class ScreenEvent {
    private final Screen screen;
    protected ScreenEvent(Screen screen) { this.screen = screen; }
    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<AbstractWidget> add;
        protected Init(Screen screen, Consumer<AbstractWidget> add) { super(screen); this.add = add; }
        /**
         * Widgets are only added, through the given consumer; NeoForge's Init can also remove
         * listeners and list them.
         */
        public void addListener(AbstractWidget widget) { add.accept(widget); }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<AbstractWidget> add) { super(screen, add); }
        }
    }
}
