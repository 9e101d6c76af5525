/*
 * Shows the player's saved skin collection as a scrolling grid of cards beside a 3D mannequin
 * preview, with actions to try a skin on locally, upload it to the account after confirmation,
 * import PNGs and edit a look. init builds every widget from a StudioLayout, and refresh maps the
 * filtered, sorted list onto a fixed pool of card widgets; render calls refresh each frame so the
 * animated scroll position moves the cards smoothly. The screen's selected skin, filter flags,
 * query and scroll state are shared by these methods. The nested Sheet dialogs change this
 * screen's fields and library, then hand control back to it.
 */
package dev.pelvavex;

import dev.pelvavex.ui.Atelier;
import dev.pelvavex.ui.CurrentLook;
import dev.pelvavex.ui.Mannequin;
import dev.pelvavex.ui.SmoothScroll;
import dev.pelvavex.ui.StudioLayout;
import dev.pelvavex.ui.TailoredButton;
import dev.pelvavex.ui.UiFont;
import dev.pelvavex.ui.WardrobeLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public final class WardrobeScreen extends Screen {
/**
 * The parent screen is restored by onClose.
 */
private final Screen parent; private final Library lib=Library.get();
private Library.Skin selected; private StudioLayout layout; private EditBox search;
private final Mannequin mannequin=new Mannequin(); private final List<SkinCard> cards=new ArrayList<>();
/**
 * scroll is the target position in rows, clamped in refresh, while scrolling animates toward it;
 * dragBar stays true from a click on the scroll bar until mouse release.
 */
private final SmoothScroll scrolling=new SmoothScroll(); private boolean recent,favourites,dragBar; private float scroll;
private final CurrentLook current=new CurrentLook(); private String query="",status="Your collection. Your style.";
private TailoredButton wear,online,heart,more,spin,filter,recentButton;
/**
 * Opens with the library's active skin preselected; a library load error replaces the default
 * status line.
 */
public WardrobeScreen(Screen parent){super(Atelier.text("Skin Wardrobe")); this.parent=parent; selected=lib.active(); if(lib.loadError!=null)status=lib.loadError;}
private TailoredButton button(String text,Atelier.Icon icon,int x,int y,int width,int height,TailoredButton.Style style,Runnable action,String hint){return addRenderableWidget(new TailoredButton(text,icon,x,y,width,height,style,action,hint));}
/**
 * cards is cleared because init runs again on every resize and the pool must hold only the widgets
 * built now. Query, filters and scroll live in fields, so they survive the rebuild.
 */
@Override protected void init(){font=UiFont.get(); current.begin(minecraft); layout=StudioLayout.fit(width,height); cards.clear();
WardrobeLayout.Rect hero=layout.hero(),grid=layout.grid(); int x=layout.x(),y=layout.y();
// A grid narrower than 240 px gets a 22 px icon-only Discover button instead of the 66 px labelled
// one.
int actionW=grid.width()<240?22:66; button(grid.width()<240?"":"Discover",Atelier.Icon.GLOBE,grid.right()-actionW-30,y+8,actionW,20,TailoredButton.Style.SOFT,()->minecraft.setScreen(new BrowseSkinsScreen(this)),"Find community skins");
button("",Atelier.Icon.CLOSE,grid.right()-22,y+8,22,20,TailoredButton.Style.QUIET,this::onClose,"Close wardrobe");
// The width leaves 118 px for the Recent, heart and plus buttons to its right. Restoring query
// keeps the search after a resize, and each edit jumps the grid back to the top.
search=addRenderableWidget(new EditBox(font,grid.x()+7,y+39,grid.width()-118,16,Atelier.text("Search saved skins"))); search.setBordered(false); search.setTextColor(Atelier.INK); search.setHint(Atelier.text("Search saved...").withStyle(s->s.withColor(Atelier.MUTED))); search.setMaxLength(48); search.setValue(query); search.setResponder(v->{query=v;scroll=0;scrolling.reset();refresh();});
recentButton=button("Recent",Atelier.Icon.NONE,grid.right()-98,y+34,48,22,TailoredButton.Style.QUIET,()->{recent=!recent;scroll=0;scrolling.reset();refresh();},"Recently worn / all saved skins");
filter=button("",Atelier.Icon.HEART,grid.right()-46,y+34,20,22,TailoredButton.Style.QUIET,()->{favourites=!favourites;scroll=0;scrolling.reset();refresh();},"Show favourites / all skins");
button("",Atelier.Icon.PLUS,grid.right()-22,y+34,22,22,TailoredButton.Style.SOFT,this::chooseFile,"Upload your skin PNG");
// one extra row of cards so a partly scrolled grid stays filled
for(int i=0;i<layout.count()+layout.columns();i++){WardrobeLayout.Rect r=layout.card(i);cards.add(addRenderableWidget(new SkinCard(r.x(),r.y(),r.width(),r.height())));}
// The favourite flag is saved at once, and a save failure is reported in the status line through
// attempt.
heart=button("",Atelier.Icon.HEART,x+layout.pane()-31,y+9,20,20,TailoredButton.Style.DARK,()->attempt(()->{selected.favourite=!selected.favourite;lib.save();refresh();}),"Favourite this skin");
// The four toolbar buttons each get a quarter of the hero width after three 3 px gaps; for a 169
// px hero each is 40 px wide, at offsets 0, 43, 86 and 129, so the last ends at 169.
int third=(hero.width()-9)/4; button("",Atelier.Icon.TURN,hero.x(),layout.toolbar(),third,18,TailoredButton.Style.DARK,mannequin::turn,"Turn around");
spin=button("",mannequin.spinning()?Atelier.Icon.PAUSE:Atelier.Icon.PLAY,hero.x()+third+3,layout.toolbar(),third,18,TailoredButton.Style.DARK,()->{mannequin.toggle();spin.setIcon(mannequin.spinning()?Atelier.Icon.PAUSE:Atelier.Icon.PLAY);},"Pause / resume rotation");
button("",Atelier.Icon.UNDO,hero.x()+2*(third+3),layout.toolbar(),third,18,TailoredButton.Style.DARK,mannequin::reset,"Reset camera and zoom");
// This opens even with nothing selected; the edit sheet then shows only the tools that need no
// skin.
more=button("",Atelier.Icon.MORE,hero.x()+3*(third+3),layout.toolbar(),third,18,TailoredButton.Style.DARK,()->minecraft.setScreen(new EditSkinScreen(this,selected)),"Name, arm style, clear try-on and account undo");
// Two action buttons share the hero width with a 5 px gap: a 169 px hero gives 82 px each, the
// second starting at 87.
int split=(hero.width()-5)/2; wear=button(hero.width()<180?"Try":"Try on",Atelier.Icon.SHIRT,hero.x(),layout.actions(),split,22,TailoredButton.Style.DARK,()->attempt(()->{lib.apply(selected);status="Local try-on active. Only you see this change.";}),"Try this skin locally");
// The refresh at the end sets the enabled and chosen states of the buttons just built.
online=button("Apply",Atelier.Icon.CHECK,hero.x()+split+5,layout.actions(),split,22,TailoredButton.Style.PRIMARY,this::confirmAccount,"Apply to your public Minecraft account after confirmation"); refresh();}
/**
 * recent keeps only skins worn at least once (lastWorn above zero). The name match is a
 * case-insensitive substring test, so an empty query keeps everything.
 */
private List<Library.Skin> filtered(){var stream=lib.data.skins.stream().filter(s->!recent||s.lastWorn>0).filter(s->!favourites||s.favourite).filter(s->s.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)));
// Recent view puts the most recently worn first. Otherwise sorting on !favourite puts favourites
// first, because false orders before true, then orders by name ignoring case.
return stream.sorted(recent?Comparator.comparingLong((Library.Skin s)->s.lastWorn).reversed():Comparator.comparing((Library.Skin s)->!s.favourite).thenComparing(s->s.name.toLowerCase(Locale.ROOT))).toList();}
/**
 * Does nothing before init has built a layout. The animated position is in fractional rows: the
 * whole part picks the first row and the fraction becomes pixels at a row pitch of cardHeight+8,
 * so position 2.25 with 56 px cards gives row 2 and floor(0.25×64)=16 px.
 */
private void refresh(){if(layout==null)return; List<Library.Skin> items=filtered(); scroll=Math.max(0,Math.min(scroll,layout.maxScroll(items.size()))); scrolling.target(scroll); float value=scrolling.position(); int firstRow=(int)Math.floor(value); int pixels=(int)Math.floor((value-firstRow)*(layout.cardHeight()+8));
WardrobeLayout.Rect grid=layout.grid();
// Slot i shows item firstRow×columns+i, raised by the whole pixels. subpixel keeps the dropped
// fraction (16.4 gives 16 and −0.4), which renderWidget applies as a translation. A card is
// visible only if it has a skin and overlaps the grid vertically. Label and tooltip are rebuilt
// only when the slot's skin changes, and a card that was hidden counts as changed.
for(int i=0;i<cards.size();i++){int index=firstRow*layout.columns()+i; SkinCard card=cards.get(i); Library.Skin before=card.visible?card.skin:null; WardrobeLayout.Rect r=layout.card(i); card.setY(r.y()-pixels); card.subpixel=pixels-(value-firstRow)*(layout.cardHeight()+8); card.skin=index<items.size()?items.get(index):null; card.visible=card.skin!=null&&card.getY()<grid.bottom()&&card.getY()+card.getHeight()>grid.y(); if(card.visible&&before!=card.skin){card.setMessage(Atelier.text(card.skin.name)); card.setTooltip(Tooltip.create(Atelier.text(card.skin.name+(card.skin.lastWorn>0?" · Worn before":" · Saved"))));}}
// Skipped until the action buttons exist. Try, Apply and heart need a selection; the tools button
// is always usable.
if(wear!=null){wear.active=online.active=heart.active=selected!=null; more.active=true; heart.chosen=selected!=null&&selected.favourite; filter.chosen=favourites; recentButton.chosen=recent;}}
/**
 * Turns any exception into the status text, with a generic message when the exception has none.
 */
private void attempt(Action action){try{action.run();}catch(Exception e){status=Objects.toString(e.getMessage(),"Couldn't finish this action.");}}
/**
 * Opens a native PNG dialog in the library's import folder; a null result means the dialog was
 * cancelled.
 */
void chooseFile(){
    // The stack frame holds the UTF-8 filter pattern only for the dialog call.
    try(MemoryStack stack=MemoryStack.stackPush()){
        String file=TinyFileDialogs.tinyfd_openFileDialog(
            "Add a Minecraft skin",
            lib.root.resolve("import").toAbsolutePath()+File.separator,
            stack.pointers(stack.UTF8("*.png")),
            "Minecraft skin PNG",
            false
        );

        if(file!=null)importFiles(List.of(Path.of(file)));
    } catch(Exception | LinkageError e){
        minecraft.setScreen(new ImportScreen(this));
    }
}
/**
 * Failures don't stop the loop; only the last error message is kept. The last added file becomes
 * selected, and filters, search and scroll are reset so it is in view. Three files with one
 * failing report "Added 2 skin(s)"; an empty list reports no skin added, with no reason.
 */
public void importFiles(List<Path> files){int added=0;String problem="";for(Path file:files){try{selected=lib.add(file);added++;}catch(Exception e){problem=e.getMessage();}}query="";favourites=recent=false;if(search!=null)search.setValue("");scroll=0;scrolling.reset();mannequin.select();refresh();status=added>0?"Added "+added+" skin(s). Select Try or Apply to wear one.":"No skin added. "+problem;}
/**
 * Only the import folder's top level is read, taking names ending in .png in any case. The try
 * closes the directory stream, and a listing error goes to the status line.
 */
public void importFolder(){attempt(()->{try(Stream<Path> files=Files.list(lib.root.resolve("import"))){importFiles(files.filter(p->p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png")).toList());}});}
/**
 * chosen is fixed now, so changing the selection during the upload can't change what gets applied.
 * Nothing happens while an account upload is busy. A success message also applies the skin
 * locally, and every message becomes the status.
 */
private void confirmAccount(){Library.Skin chosen=selected; if(chosen==null||AccountSkins.BUSY.get())return; confirm("Apply this skin?","Apply '"+chosen.name+"' to your Minecraft account? Rejoining may be needed for other players to see it.","Apply",()->AccountSkins.apply(chosen,message->{if(message.startsWith("Account skin updated"))attempt(()->lib.apply(chosen)); status=message;}));}
private void confirm(String title,String message,String yes,Runnable action){minecraft.setScreen(new Confirm(this,title,message,yes,action));}
/**
 * Clears filters and search so the skin just saved is visible in the grid.
 */
void selectSaved(Library.Skin skin){selected=skin;query="";favourites=recent=false;if(search!=null)search.setValue("");scroll=0;scrolling.reset();mannequin.select();refresh();status="Saved to your collection.";}
@Override public void onFilesDrop(List<Path> files){importFiles(files);}
/**
 * Unlike Runnable, this lets actions throw checked exceptions for attempt to report.
 */
private interface Action{void run()throws Exception;}
/**
 * Clicks and hover count only inside the grid rectangle, so the part of an extra-row card sticking
 * past the grid edge stays inert.
 */
private final class SkinCard extends TailoredButton{private Library.Skin skin;private float subpixel;SkinCard(int x,int y,int w,int h){super("",Atelier.Icon.TAG,x,y,w,h,Style.QUIET,()->{},"");}@Override protected boolean clicked(double x,double y){return inGrid(x,y)&&super.clicked(x,y);}@Override public boolean isMouseOver(double x,double y){return inGrid(x,y)&&super.isMouseOver(x,y);}
private boolean inGrid(double x,double y){WardrobeLayout.Rect r=layout.grid();return x>=r.x()&&x<r.right()&&y>=r.y()&&y<r.bottom();}
/**
 * An empty slot only plays the press animation.
 */
@Override public void onPress(){markPressed();if(skin!=null){selected=skin;mannequin.select();refresh();}}
/**
 * The whole card is shifted by subpixel and clipped to the grid. A second scissor limits the
 * thumbnail to the card above its 19 px name strip and inside the grid, and is skipped when that
 * area is empty. Hover raises the thumbnail up to 2 px and turns it. A texture failure draws a
 * shirt icon instead, and the finally blocks pop both scissors and the pose.
 */
@Override public void renderWidget(GuiGraphics g,int mx,int my,float d){float p=animate();int x=getX(),y=getY(),w=getWidth(),h=getHeight();boolean chosen=skin!=null&&skin==selected;WardrobeLayout.Rect grid=layout.grid();g.pose().pushPose();g.pose().translate(0,subpixel,0);g.enableScissor(grid.x(),grid.y(),grid.right(),grid.bottom());try{Atelier.card(g,x,y,w,h,hover,p,chosen,isFocused());if(skin!=null){int clipTop=Math.max(y+1,grid.y()),clipBottom=Math.min(y+h-19,grid.bottom());if(clipBottom>clipTop){g.enableScissor(x+1,clipTop,x+w-1,clipBottom);try{Atelier.shadow(g,x+w/2,y+h-23,w/3);mannequin.thumbnail(g,lib.texture(skin),x+w/2,y+3-(int)(hover*2),h-26,skin.slim,-hover*14F);}catch(Exception e){Atelier.icon(g,Atelier.Icon.SHIRT,x+w/2-7,y+15,Atelier.MUTED);}finally{g.disableScissor();}}g.drawString(font,Atelier.fit(font,skin.name,w-12),x+6,y+h-15,Atelier.INK,false);if(skin.favourite)Atelier.icon(g,Atelier.Icon.HEART,x+w-18,y+4,Atelier.OLIVE);}if(chosen)Atelier.icon(g,Atelier.Icon.CHECK,x+w-18,y+3,Atelier.OLIVE);}finally{g.disableScissor();g.pose().popPose();}}
}
/**
 * The wheel zooms the mannequin anywhere left of the hero's right edge plus 5 px, and scrolls the
 * grid everywhere else.
 */
@Override public boolean mouseScrolled(double x,double y,double h,double v){WardrobeLayout.Rect hero=layout.hero();if(x<hero.right()+5){mannequin.zoom(v);return true;}scroll=SmoothScroll.wheel(scroll,v,layout.maxScroll(filtered().size()));refresh();return true;}
/**
 * A left click in the 9 px strip just right of the grid grabs the scroll bar and jumps there
 * without animation.
 */
@Override public boolean mouseClicked(double x,double y,int button){WardrobeLayout.Rect grid=layout.grid();if(button==0&&x>=grid.right()+2&&x<=grid.right()+11&&y>=grid.y()&&y<=grid.bottom()){dragBar=true;scroll=layout.scrollFor(y,filtered().size());scrolling.jump(scroll);refresh();return true;}return super.mouseClicked(x,y,button);}
@Override public boolean mouseReleased(double x,double y,int button){dragBar=false;return super.mouseReleased(x,y,button);}
/**
 * While the bar is held, dragging anywhere keeps setting the position. Otherwise a left drag over
 * the hero rotates the mannequin and sets the spin button to its play icon.
 */
@Override public boolean mouseDragged(double x,double y,int button,double dx,double dy){if(dragBar){scroll=layout.scrollFor(y,filtered().size());scrolling.jump(scroll);refresh();return true;}WardrobeLayout.Rect hero=layout.hero();if(button==0&&x>=hero.x()&&x<hero.right()&&y>=hero.y()&&y<hero.bottom()){mannequin.drag(dx);spin.setIcon(Atelier.Icon.PLAY);return true;}return super.mouseDragged(x,y,button,dx,dy);}
@Override public void tick(){}
/**
 * With no selection the preview falls back to the player's current skin and arm model.
 */
private ResourceLocation previewTexture()throws IOException{return selected!=null?lib.texture(selected):current.texture(minecraft);}private boolean previewSlim(){return selected!=null?selected.slim:current.slim(minecraft);}
/**
 * Refreshing first lets the animated scroll advance and moves the cards before they draw.
 */
@Override public void render(GuiGraphics g,int mx,int my,float delta){refresh();WardrobeLayout.Rect hero=layout.hero(),grid=layout.grid();int y=layout.y(),bottom=y+layout.height();Atelier.shell(g,layout,width,height);
Atelier.title(g,font,recent?"Recently worn":"Saved skins",grid.x(),y+12,1.15F,Atelier.INK);g.drawString(font,Atelier.fit(font,selected==null?"Your current skin":selected.name,layout.pane()-49),hero.x(),y+14,Atelier.LIGHT,false);g.drawString(font,Atelier.fit(font,"Drag to rotate · Scroll to zoom",hero.width()),hero.x(),y+29,Atelier.FAINT,false);
Atelier.panel(g,grid.x(),y+34,grid.width()-104,22,Atelier.CARD);
Atelier.studio(g,hero);Atelier.shadow(g,hero.x()+hero.width()/2,hero.bottom()-9,hero.width()/2);
g.enableScissor(hero.x(),hero.y(),hero.right(),hero.bottom());try{mannequin.render(g,previewTexture(),hero.x()+hero.width()/2,hero.y()+5,hero.height()-10,previewSlim());}catch(Exception e){g.drawCenteredString(font,Atelier.text("Preview unavailable"),hero.x()+hero.width()/2,hero.y()+hero.height()/2,Atelier.LIGHT);}finally{g.disableScissor();}
// An empty result shows a hint that fits the current view instead of cards.
Atelier.scrollBar(g,layout,filtered().size(),scrolling.peek());if(filtered().isEmpty())g.drawWordWrap(font,Atelier.text(recent?"Try on a saved skin to add it here.":"Save skins from Discover, or use the small + button to upload your own."),grid.x()+6,grid.y()+12,grid.width()-12,Atelier.MUTED);
// Apply is also disabled each frame while an account update runs. The status line may be shortened
// to the grid width, so hovering the footer shows it in full.
online.active=selected!=null&&!AccountSkins.BUSY.get(); String banner=AccountSkins.BUSY.get()?"Updating account skin...":status; g.drawString(font,Atelier.fit(font,banner,grid.width()),grid.x(),bottom-13,Atelier.MUTED,false);super.render(g,mx,my,delta);if(my>=bottom-17&&my<=bottom)g.renderTooltip(font,Atelier.text(banner),mx,my);}
@Override public void onClose(){Minecraft.getInstance().setScreen(parent);}
/**
 * A centred dialog at most 340×248, shrunk to leave 12 px on each side of small windows.
 * Subclasses place widgets in layout() using x, y, w and h, and any error shows shortened in the
 * footer with a full tooltip.
 */
private abstract static class Sheet extends Screen {int x,y,w,h;String error="";Sheet(String title){super(Atelier.text(title));}@Override protected void init(){font=UiFont.get();w=Math.min(340,width-24);h=Math.min(248,height-24);x=(width-w)/2;y=(height-h)/2;layout();}abstract void layout();TailoredButton add(String text,Atelier.Icon icon,int px,int py,int pw,TailoredButton.Style style,Runnable action,String hint){return addRenderableWidget(new TailoredButton(text,icon,px,py,pw,23,style,action,hint));}EditBox field(String initial,int px,int py,int pw,int max){EditBox box=addRenderableWidget(new EditBox(font,px,py,pw,18,Atelier.text("Skin name or file path")));box.setBordered(false);box.setTextColor(Atelier.INK);box.setMaxLength(max);box.setValue(initial);return box;}@Override public void render(GuiGraphics g,int mx,int my,float d){Atelier.backdrop(g,width,height);Atelier.panel(g,x+3,y+4,w,h,0x66000000);Atelier.panel(g,x,y,w,h,Atelier.PAPER);Atelier.icon(g,Atelier.Icon.HANGER,x+16,y+14,Atelier.OLIVE);Atelier.title(g,font,title.getString(),x+40,y+16,1.15F,Atelier.INK);g.hLine(x+16,x+w-17,y+36,Atelier.LINE);drawContent(g);super.render(g,mx,my,d);if(!error.isEmpty()){g.drawString(font,font.plainSubstrByWidth(error,w-24),x+12,y+h-12,0xFFE4A482,false);if(my>=y+h-17)g.renderTooltip(font,Atelier.text(error),mx,my);}}void drawContent(GuiGraphics g){}}
/**
 * Confirming returns to the wardrobe before running the action, so a screen the action opens is
 * not replaced afterwards.
 */
private static final class Confirm extends Sheet{private final WardrobeScreen parent;private final String message;private final String yes;private final Runnable action;Confirm(WardrobeScreen p,String title,String msg,String yes,Runnable run){super(title);parent=p;message=msg;this.yes=yes;action=run;}@Override void layout(){add("Go back",Atelier.Icon.LEFT,x+16,y+h-44,(w-38)/2,TailoredButton.Style.SOFT,this::onClose,"");add(yes,Atelier.Icon.CHECK,x+22+(w-38)/2,y+h-44,(w-38)/2,TailoredButton.Style.PRIMARY,()->{minecraft.setScreen(parent);action.run();},"");}@Override void drawContent(GuiGraphics g){g.drawWordWrap(font,Atelier.text(message),x+20,y+54,w-40,Atelier.INK);}@Override public void onClose(){Minecraft.getInstance().setScreen(parent);}}
/**
 * Arm style and favourite are edited on local copies and reach the skin only through Save look.
 */
private static final class EditSkinScreen extends Sheet{private final WardrobeScreen parent;private final Library.Skin skin;private EditBox name;private boolean slim,favourite;EditSkinScreen(WardrobeScreen p,Library.Skin skin){super(skin==null?"Wardrobe tools":"Style this look");parent=p;this.skin=skin;if(skin!=null){slim=skin.slim;favourite=skin.favourite;}}
/**
 * The two toggles find themselves among the children by position to update their labels. Clear
 * try-on applies null, which returns the player to the account skin locally. Undo is enabled only
 * when a backup file exists and no upload is busy, and a successful restore also clears the
 * try-on. Remove drops the skin and every active entry with its id, then selects the first
 * remaining skin or null. Save keeps the old name when the field is blank.
 */
@Override void layout(){name=field(skin==null?"":skin.name,x+22,y+53,w-44,48);name.setEditable(skin!=null);int half=(w-38)/2;addRenderableWidget(new TailoredButton(slim?"Slim arms":"Classic arms",Atelier.Icon.SHIRT,x+16,y+79,half,23,TailoredButton.Style.SOFT,()->{slim=!slim;for(var c:children())if(c instanceof TailoredButton b&&b.getY()==y+79&&b.getX()==x+16)b.setMessage(Atelier.text(slim?"Slim arms":"Classic arms"));},"Classic: 4-pixel arms. Slim: 3-pixel arms."));addRenderableWidget(new TailoredButton(favourite?"Favourited":"Favourite",Atelier.Icon.HEART,x+22+half,y+79,half,23,TailoredButton.Style.SOFT,()->{favourite=!favourite;for(var c:children())if(c instanceof TailoredButton b&&b.getY()==y+79&&b.getX()>x+16)b.setMessage(Atelier.text(favourite?"Favourited":"Favourite"));},"Keep this look in your favourites"));add("Clear try-on",Atelier.Icon.UNDO,x+16,y+108,half,TailoredButton.Style.QUIET,()->{try{parent.lib.apply(null);parent.status="Local try-on cleared.";onClose();}catch(Exception e){error=e.getMessage();}},"Return to your account skin locally");TailoredButton undo=add("Undo online",Atelier.Icon.GLOBE,x+22+half,y+108,half,TailoredButton.Style.QUIET,()->parent.confirm("Restore your account skin?","Restore the public account skin saved before your last successful wardrobe upload?","Restore",()->AccountSkins.undo(m->{if(m.startsWith("Previous account skin restored"))parent.attempt(()->parent.lib.apply(null));parent.status=m;})),"Restore the account skin saved before your last upload");undo.active=Files.exists(AccountSkins.backup())&&!AccountSkins.BUSY.get();TailoredButton remove=add("Remove look",Atelier.Icon.TRASH,x+16,y+137,w-32,TailoredButton.Style.DANGER,()->parent.confirm("Remove this saved look?","Remove '"+skin.name+"' from your wardrobe? Your public account skin will stay the same.","Remove",()->parent.attempt(()->{parent.lib.data.skins.remove(skin);parent.lib.data.active.values().removeIf(id->id.equals(skin.id));parent.lib.save();parent.selected=parent.lib.data.skins.isEmpty()?null:parent.lib.data.skins.get(0);parent.refresh();parent.status="Look removed. Original PNG retained for recovery.";})),"Remove from your saved wardrobe");remove.active=skin!=null;add("Cancel",Atelier.Icon.LEFT,x+16,y+h-42,half,TailoredButton.Style.SOFT,this::onClose,"");add("Save look",Atelier.Icon.CHECK,x+22+half,y+h-42,half,TailoredButton.Style.PRIMARY,()->{try{if(skin!=null){if(!name.getValue().isBlank())skin.name=name.getValue().strip();skin.slim=slim;skin.favourite=favourite;parent.lib.save();}onClose();}catch(Exception e){error=e.getMessage();}},"");}@Override void drawContent(GuiGraphics g){Atelier.panel(g,x+16,y+46,w-32,24,Atelier.CARD);}@Override public void tick(){}@Override public void onClose(){Minecraft.getInstance().setScreen(parent);}}
private static final class AddSkinScreen extends Sheet{private final WardrobeScreen parent;AddSkinScreen(WardrobeScreen p){super("Add a new look");parent=p;}
/**
 * From computer switches back to the wardrobe before opening the file dialog, so the wardrobe is
 * current when it runs.
 */
@Override void layout(){add("From computer",Atelier.Icon.FOLDER,x+16,y+54,w-32,TailoredButton.Style.SOFT,()->{minecraft.setScreen(parent);parent.chooseFile();},"Choose a skin PNG from your computer");add("Discover skins",Atelier.Icon.GLOBE,x+16,y+88,w-32,TailoredButton.Style.PRIMARY,()->minecraft.setScreen(new BrowseSkinsScreen(parent)),"Search, preview and save skins without leaving Minecraft");add("Back",Atelier.Icon.LEFT,x+16,y+h-42,w-32,TailoredButton.Style.QUIET,this::onClose,"");}
@Override void drawContent(GuiGraphics g){g.drawWordWrap(font,Atelier.text("You can also drop skin PNG files directly onto the wardrobe."),x+20,y+132,w-40,Atelier.MUTED);}
/**
 * Files dropped on this sheet are imported by the wardrobe after switching back to it.
 */
@Override public void onFilesDrop(List<Path> files){minecraft.setScreen(parent);parent.importFiles(files);}
@Override public void onClose(){Minecraft.getInstance().setScreen(parent);}}

/**
 * Add file rejects files over 1,048,576 bytes and checks the bytes with SkinImages.normalise while
 * still in the sheet, so a bad file shows its error here. Only then does it return and import the
 * path. The path field allows 4096 characters.
 */
private static final class ImportScreen extends Sheet{private final WardrobeScreen parent;private EditBox path;ImportScreen(WardrobeScreen p){super("Add your next look");parent=p;}@Override void layout(){path=field("",x+22,y+100,w-44,4096);path.setHint(Atelier.text("Full path to your skin PNG"));add("Open skin folder",Atelier.Icon.FOLDER,x+16,y+132,w-32,TailoredButton.Style.SOFT,()->Util.getPlatform().openFile(parent.lib.root.resolve("import").toFile()),"Put PNGs in this folder, then choose Import folder");add("Import folder",Atelier.Icon.PLUS,x+16,y+h-42,(w-38)/2,TailoredButton.Style.SOFT,()->{minecraft.setScreen(parent);parent.importFolder();},"");add("Add file",Atelier.Icon.CHECK,x+22+(w-38)/2,y+h-42,(w-38)/2,TailoredButton.Style.PRIMARY,()->{try{Path file=Path.of(path.getValue());if(Files.size(file)>1_048_576)throw new IOException("Skin exceeds 1 MB");SkinImages.normalise(Files.readAllBytes(file));minecraft.setScreen(parent);parent.importFiles(List.of(file));}catch(Exception e){error=Objects.toString(e.getMessage(),"Choose a valid PNG");}},"");}@Override void drawContent(GuiGraphics g){g.drawWordWrap(font,Atelier.text("Drop skin PNGs onto this window, or paste a file path below. Supports modern and legacy Minecraft skins."),x+20,y+51,w-40,Atelier.INK);Atelier.panel(g,x+16,y+94,w-32,24,Atelier.CARD);}@Override public void tick(){}@Override public void onFilesDrop(List<Path> files){minecraft.setScreen(parent);parent.importFiles(files);}@Override public void onClose(){Minecraft.getInstance().setScreen(parent);}}
}
