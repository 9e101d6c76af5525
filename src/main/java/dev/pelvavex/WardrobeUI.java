/*
 * Draws and drives a skin wardrobe screen that switches between browsing a remote catalogue and a
 * locally saved library. Each render call recomputes the layout, advances eased scroll, zoom and
 * rotation, draws the preview, the card grid and any open dialog, and rebuilds the list of
 * clickable regions. click walks that list from last to first, so controls drawn later win.
 * Catalogue searches and thumbnail downloads finish through Host.post callbacks, which return
 * early once the closed flag is set. Keyboard input edits one shared buffer, and sync copies it
 * into whichever field has focus.
 */
package dev.pelvavex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Rendering and input state machine for the wardrobe screen. */
public final class WardrobeUI {
    private final Library lib = Library.get();
    /**
     * Starts in catalogue mode; recent and favourites only affect the saved-skin view.
     */
    private boolean discover = true;
    private boolean recent;
    private boolean favourites;
    /**
     * Only one search runs at a time; a request made meanwhile is parked in pending.
     */
    private boolean loading;
    /**
     * Set by close so late download and search callbacks leave state alone.
     */
    private boolean closed;
    private boolean spinning = true;
    private boolean dragging;
    private boolean dragBar;
    /**
     * True when the last catalogue page reported more results, which adds a trailing "More skins"
     * card.
     */
    private boolean next;
    /**
     * pending keeps only the newest query asked for during a search. downloads counts thumbnail
     * fetches in flight and is capped at two by image.
     */
    private String query = "", searched = "", status = "Search a character, outfit or theme.", pending; private int page = 1, downloads;
    private List<SkinCatalogue.Entry> results = new ArrayList<>(); private SkinCatalogue.Entry selected;
    /**
     * The skin highlighted in the saved view, seeded from the library's active skin.
     */
    private Library.Skin saved = lib.active();
    /**
     * The access-order flag (true) moves an entry to the end on each get, so the first key is
     * always the least recently used and is the one evicted.
     */
    private final LinkedHashMap<String, Image> images = new LinkedHashMap<>(64, .75f, true);
    /**
     * hits is rebuilt every frame. hovers keeps each control's eased hover amount by id, so it
     * survives between frames.
     */
    private final List<Hit> hits = new ArrayList<>(); private final Map<String, Float> hovers = new HashMap<>();
    /**
     * scroll and targetScroll count rows, not pixels; vel is the spring velocity and last is the
     * previous frame's nanoTime.
     */
    private float scroll, targetScroll, vel, angle = -20, zoom = 1, targetZoom = 1; private long last;
    /**
     * Layout values are recomputed in render and reused by click, wheel and the scrollbar. pressed
     * and pressedAt drive the button press animation.
     */
    private int w, h, gx, gy, gw, gh, pane, cols, rows, cw, ch, mx, my; private String pressed = ""; private long pressedAt;
    /**
     * modal is "", "import", "confirm" or "tools"; field names the focused input. name holds
     * either the skin name being edited or the confirmation text.
     */
    private String modal = "", field = "", input = "", name = ""; private boolean editSlim, editFavourite; private Runnable confirmation;
    /**
     * Colours are packed ARGB ints, with alpha in the top byte.
     */
    private static final int INK=0xFF292218, MUTED=0xFF5B5144, LIGHT=0xFFFFFBF2, JADE=0xFF285B48, CREAM=0xEBFFF6E7, WOOD=0xB82D2018;
    public WardrobeUI(){ this(true); }
    /**
     * Passing false skips the initial trending fetch. A library load error replaces the default
     * prompt.
     */
    WardrobeUI(boolean search){ if(lib.loadError!=null) status=lib.loadError; if(search) request("",1,false); }
    /**
     * SkinCatalogue.query validates the text first; if it throws, its message becomes the status
     * and nothing is sent.
     */
    private void request(String q,int p,boolean append){ try { SkinCatalogue.query(q); } catch(Exception e){ status=e.getMessage(); return; }
        // While loading, a fresh search overwrites pending, while a "More skins" append is simply
        // dropped.
        if(loading){ if(!append){pending=q; status="Your search is queued...";} return; } loading=true; status="Finding your next look...";
        // A queued query wins: the finished result is discarded and the pending one restarts from
        // page 1.
        SkinCatalogue.search(q,p).whenComplete((res,err)->Host.post(()->{ if(closed)return; loading=false; if(pending!=null){String x=pending;pending=null; request(x,1,false); return;}
            if(err!=null){status=message(err);return;}
            // Appending keeps existing order and skips any id already shown, so overlapping pages
            // add no duplicates.
            if(append){ Set<String> seen=new HashSet<>(); for(SkinCatalogue.Entry e:results) seen.add(e.id()); for(SkinCatalogue.Entry e:res.entries()) if(seen.add(e.id())) results.add(e); }
            else{ results=new ArrayList<>(res.entries()); scroll=targetScroll=0; selected=q.trim().isEmpty()||results.isEmpty()?null:results.get(0); }
            // The count covers every result loaded so far, not just the newest page.
            page=p; searched=q; next=res.next(); status=results.size()+" skins · "+(q.trim().isEmpty()?"Trending & more":"Best matches for "+q);
        }));}
    /**
     * Unwraps to the root cause, so an IOException wrapped in a CompletionException reports its
     * own message; a null message falls back to the generic text.
     */
    private static String message(Throwable e){while(e.getCause()!=null)e=e.getCause(); return Objects.toString(e.getMessage(),"Couldn't load skins. Try again.");}
    /**
     * Creates an empty entry on first sight, so the card shows a placeholder icon until a texture
     * arrives.
     */
    private Image image(SkinCatalogue.Entry e){Image i=images.get(e.id()); if(i==null){i=new Image();images.put(e.id(),i);}
        // Does not download if the entry is loading, loaded or failed, or if two downloads are
        // already running. A deferred image is asked for again on a later frame because render
        // calls this for every visible card.
        if(i.loading||i.png!=null||i.error!=null||downloads>=2)return i; final Image ref=i; downloads++; i.loading=true;
        // downloads is decremented before the closed check so the count stays correct. The
        // identity check ignores results for an entry that was evicted and re-created meanwhile.
        SkinDownloads.image(e.image(),e.name()).whenComplete((r,err)->Host.post(()->{downloads--; if(closed||images.get(e.id())!=ref)return; ref.loading=false; if(err!=null){ref.error=message(err);return;}
            // keep at most 64 catalogue textures, dropping the least recently used
            try{ref.png=r.png(); ref.slim=SkinImages.slim(ref.png); ref.texture=Host.adapter.upload("catalogue/"+e.id(),ref.png); while(images.size()>64){String k=images.keySet().iterator().next(); Image old=images.remove(k); if(old.texture!=null)Host.adapter.release(old.texture);}}catch(Exception x){ref.error=message(x);} })); return i;}
    /**
     * recent hides never-worn skins (lastWorn of 0 or less), favourites hides the rest, and names
     * are matched case-insensitively. Recent sorts newest first; otherwise !favourite puts
     * favourites first (false sorts before true), then sorts by name. The list is rebuilt on every
     * call.
     */
    private List<Library.Skin> filtered(){ List<Library.Skin> a=new ArrayList<>(); for(Library.Skin s:lib.data.skins){ if(recent&&s.lastWorn<=0||favourites&&!s.favourite||!s.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) continue; a.add(s);} a.sort(recent?Comparator.comparingLong((Library.Skin s)->s.lastWorn).reversed():Comparator.comparing((Library.Skin s)->!s.favourite).thenComparing(s->s.name.toLowerCase(Locale.ROOT))); return a; }
    /**
     * maxScroll is the number of content rows beyond those visible: 23 items in 5 columns make 5
     * rows, and with 3 rows visible the limit is 2.
     */
    private int total(){return discover?results.size()+(next?1:0):filtered().size();} private int maxScroll(){return Math.max(0,(total()+cols-1)/cols-rows);}
    /**
     * Turns any checked or unchecked failure into a status message instead of escaping the frame.
     */
    private void attempt(Action action){ try{action.run();}catch(Exception e){status=message(e);} }
    /**
     * Clears search text, focus, scroll and selection, and re-reads the active skin for the saved
     * view.
     */
    private void changeMode(){ discover=!discover; query=""; input=""; field=""; scroll=0; targetScroll=0; selected=null; saved=lib.active(); }
    /**
     * The first frame assumes 0.016 s, and later steps are capped at 0.05 s so a stall cannot make
     * the springs jump.
     */
    public void render(Canvas c,int width,int height,int mouseX,int mouseY){ w=width;h=height;mx=mouseX;my=mouseY;hits.clear(); long now=System.nanoTime(); float dt=last==0?.016f:Math.min(.05f,(now-last)/1e9f); last=now; double time=now/1e9;
        // At width 854: pane=(830*.28)=232, gx=258, gw=570, cols=578/74=7, cw=(570-48)/7=74. The
        // scroll spring has stiffness 100 and damping 20, which is critical damping, so it settles
        // without overshoot. Zoom eases exponentially toward its target.
        pane=Math.max(108,Math.min(300,(int)((w-24)*.28))); gx=12+pane+14; gy=76; gw=w-gx-26; gh=h-108; cols=Math.max(2,Math.min(14,(gw+8)/74)); cw=(gw-(cols-1)*8)/cols; rows=Math.max(1,(int)Math.ceil((gh+8)/120f)); ch=Math.min(112,(gh-(rows-1)*8)/rows); targetScroll=Math.max(0,Math.min(targetScroll,maxScroll())); vel+=((targetScroll-scroll)*100f-vel*20f)*dt; scroll+=vel*dt; zoom+=(targetZoom-zoom)*Math.min(1,dt*12); if(spinning&&!dragging)angle+=7f*dt;
        // z takes the larger ratio, so the 1672x940 backdrop covers the screen plus at least 7 px
        // on each side, enough for the 2.5 px and 1.5 px drift.
        float z=Math.max((w+14f)/1672f,(h+14f)/940f), bw=1672*z, bh=940*z; c.image(Canvas.asset("shoji-garden"),(w-bw)/2+(float)Math.sin(time*.055)*2.5f,(h-bh)/2+(float)Math.cos(time*.04)*1.5f,bw,bh,0,0,1672,940,1672,940,0xFFFFFFFF);
        // Each of the eight leaves cycles its phase from 0 to 1; alpha follows sin, fading in and
        // out with a peak of 100.
        for(int i=0;i<8;i++){ double ph=(time*.015+i*.137)%1; int al=(int)(Math.sin(ph*Math.PI)*100); c.icon("leaf",(float)(w*(.4+(i*.163+ph*.13)%.55)),(float)(h*(.18+ph*.53)),(al<<24)|0xD5C893); }
        c.panel(12,12,pane,h-24,WOOD); c.border(12,12,pane,h-24,0x59D6B57C); c.panel(gx-6,12,gw+12,59,CREAM); c.panel(gx-6,h-29,gw+12,17,CREAM);
        // In the saved view the search button only resets scroll, because filtered already applies
        // the query live.
        c.text(discover?"Discover":recent?"Recently worn":"Saved skins",gx,26,INK); button(c,"mode",discover?"Saved":"Discover",discover?"hanger":"globe",gx+gw-108,20,76,22,false,this::changeMode,dt); button(c,"close","","close",gx+gw-24,20,24,22,false,()->Host.adapter.close(),dt); inputBox(c,"search",query,gx,47,gw-88,22,discover?"Search a character or theme...":"Search saved...",dt); button(c,"search-go","","search",gx+gw-82,47,22,22,true,()->{ if(discover)request(query,1,false); else{scroll=0;targetScroll=0;} field=""; },dt); button(c,"import","","plus",gx+gw-24,47,24,22,false,()->{modal="import";field="path";input="";},dt); if(!discover)button(c,"filters","","heart",gx+gw-54,47,22,22,favourites,()->favourites=!favourites,dt);
        // The preview source goes in this order: the selected catalogue entry, then the saved
        // view's skin, then the library's active skin, then the host's current texture. Resolution
        // errors leave the defaults in place. The y offset moves the model up by half its extra
        // height, so zoom grows it about the pane's centre.
        int hx=24,hy=52,hw=pane-24,hh=h-142; String title="Your current skin"; String tex=Host.adapter.currentTexture(); boolean slim=Host.adapter.currentSlim(); try{ Library.Skin s=discover?null:saved; if(discover&&selected!=null){Image im=image(selected);title=selected.name();tex=im.texture;slim=im.slim;} else if(s!=null){title=s.name;tex=lib.texture(s);slim=s.slim;} else if(lib.active()!=null){tex=lib.texture(lib.active());slim=lib.active().slim;}}catch(Exception ignored){} c.text(Canvas.fit(title,hw),hx,26,LIGHT); c.text(Canvas.fit("Drag to rotate · Scroll to zoom",hw),hx,40,0xFFE3D8C4); c.panel(hx,hy,hw,hh,0x66FFF7DF); c.border(hx,hy,hw,hh,0x49F5D9A7); c.clip(hx,hy,hw,hh); if(tex!=null)PreviewModel.draw(c,tex,hx+hw/2f,hy+5-(hh-10)*(zoom-1)/2f,(hh-10)*zoom,slim,angle); else c.text("Loading skin...",hx+8,hy+hh/2,LIGHT); c.unclip();
        // (hw-9)/4 leaves three 3 px gaps between the four equal buttons.
        int controlY=h-82,controlW=(hw-9)/4; button(c,"turn","","turn",hx,controlY,controlW,19,false,()->angle+=180,dt); button(c,"spin","",spinning?"pause":"play",hx+controlW+3,controlY,controlW,19,false,()->spinning=!spinning,dt); button(c,"reset","","undo",hx+2*(controlW+3),controlY,controlW,19,false,()->{targetZoom=1;angle=-20;},dt); button(c,"tools","","more",hx+3*(controlW+3),controlY,controlW,19,false,this::openTools,dt);
        // Saving throws until the thumbnail PNG has arrived. Apply goes through a confirmation
        // dialog, and the local skin is applied only when the account reply starts with "Account
        // skin updated".
        if(discover){button(c,"save",selected==null?"Search skins":"Save skin",selected==null?"search":"plus",hx,h-56,hw,24,true,()->{if(selected==null){field="search";input=query;}else attempt(()->{Image im=image(selected); if(im.png==null)throw new IOException("Wait for this skin to finish loading."); saved=lib.add(im.png,selected.name(),im.slim); saved.source=selected.image(); lib.save(); status="Saved. Find this look again in Saved.";});},dt);}else{button(c,"try","Try on","shirt",hx,h-56,(hw-5)/2,24,false,()->attempt(()->{lib.apply(saved);status=saved==null?"Local try-on cleared.":"Local try-on active. Only you see this change.";}),dt);button(c,"apply","Apply","check",hx+(hw+5)/2,h-56,(hw-5)/2,24,true,()->{if(saved!=null){Library.Skin applying=saved;confirm("Apply '"+applying.name+"' to your public Minecraft account?",()->AccountSkins.apply(applying,m->{status=m;if(m.startsWith("Account skin updated"))attempt(()->lib.apply(applying));}));}},dt);}
        // floor(scroll) is the first visible row, and off is the fractional part in pixels at a
        // row pitch of ch+8.
        c.clip(gx,gy,gw,gh); int first=(int)Math.floor(scroll); float off=(scroll-first)*(ch+8); List<Library.Skin> skins=discover?Collections.emptyList():filtered();
        // Draws rows+1 rows so a partly scrolled row at the bottom still appears. n copies idx for
        // the click lambda.
        for(int i=0;i<(rows+1)*cols;i++){int idx=first*cols+i; if(idx>=total())break; float x=gx+i%cols*(cw+8),y=gy+i/cols*(ch+8)-off; if(y+ch<gy||y>=gy+gh)continue; int n=idx; String id="card-"+idx; float hover=hover(id,x,y,cw,ch,dt); boolean show=discover?selected!=null&&idx<results.size()&&selected==results.get(idx):idx<skins.size()&&saved==skins.get(idx); c.panel(x,y,cw,ch,mix(0xBDFFFAEF,0xEFFFFCF4,hover)); c.border(x,y,cw,ch,show?JADE:0x75AC8E62); c.panel(x+3,y+ch-20,cw-6,17,0xF5FFF9ED);
            // The card at index results.size() is "More skins" and requests the next page with
            // append. Thumbnails are clipped above the label strip and inside the grid, the hit
            // rectangle is cut to the visible part, and a failing card is skipped without aborting
            // the frame.
            try{ String tx=null,t;boolean sl; long votes=-1; if(discover&&idx==results.size()){c.icon("plus",x+cw/2-7,y+20,MUTED);c.text("More skins",x+5,y+ch-15,INK);} else{if(discover){SkinCatalogue.Entry e=results.get(idx);Image im=image(e);tx=im.texture;t=e.name();sl=im.slim;votes=e.votes();}else{Library.Skin s=skins.get(idx);tx=lib.texture(s);t=s.name;sl=s.slim;} if(tx!=null){c.clip((int)x+1,Math.max((int)y+1,gy),cw-2,Math.max(1,Math.min((int)(y+ch-20),gy+gh)-Math.max((int)y+1,gy))); PreviewModel.draw(c,tx,x+cw/2,y+3-hover*2,ch-26,sl,-hover*14); c.unclip();}else c.icon("hanger",x+cw/2-7,y+18,MUTED); c.text(Canvas.fit(t,cw-12),x+6,y+ch-15,INK); if(votes>0){c.panel(x+3,y+3,Math.min(cw-6,Canvas.width(""+votes)+21),17,0xF5FFF9ED); c.icon("heart",x+4,y+4,JADE); c.text(""+votes,x+21,y+6,JADE);}}}catch(Exception ignored){} if(show)c.icon("check",x+cw-18,y+3,JADE); hits.add(new Hit(id,x,Math.max(y,gy),cw,Math.min(y+ch,gy+gh)-Math.max(y,gy),()->{if(discover){if(n==results.size())request(searched,page+1,true);else selected=results.get(n);}else saved=skins.get(n);}));}
        // The thumb height is rows/(rows+maxScroll) of the track, with an 18 px minimum: 3 visible
        // rows and maxScroll 2 give 60 percent.
        c.unclip(); if(loading&&results.isEmpty())c.text("Finding skins...",gx+10,gy+15,MUTED); if(!discover&&skins.isEmpty())c.text(Canvas.fit("Save a look in Discover or use + to import a PNG.",gw-12),gx+6,gy+14,MUTED); if(maxScroll()>0){float bh2=Math.max(18,gh*((float)rows/(rows+maxScroll())));c.panel(gx+gw+5,gy,3,gh,0x6AFFF5DF);c.panel(gx+gw+5,gy+(gh-bh2)*scroll/maxScroll(),3,bh2,JADE);}
        // An in-progress account upload overrides the status. The dialog is drawn last, over
        // everything.
        c.text(Canvas.fit(AccountSkins.BUSY.get()?"Updating account skin...":status,gw),gx,h-25,MUTED); if(!modal.isEmpty())renderModal(c,dt);}
    /**
     * Eases toward 1 inside the rectangle and 0 outside, at a rate of 15 per second.
     */
    private float hover(String id,float x,float y,float width,float height,float dt){float p=hovers.getOrDefault(id,0f);float t=mx>=x&&mx<x+width&&my>=y&&my<y+height?1:0;float n=p+(t-p)*Math.min(1,dt*15);hovers.put(id,n);return n;}
    /**
     * The press inset fades over 0.18 s (1.8e8 ns). An icon sits beside the label only when the
     * width leaves 29 px beyond the text.
     */
    private void button(Canvas c,String id,String label,String icon,float x,float y,float width,float height,boolean main,Runnable action,float dt){float hover=hover(id,x,y,width,height,dt);float press=id.equals(pressed)?Math.max(0,1-(System.nanoTime()-pressedAt)/1.8e8f):0;float inset=press*.6f;c.panel(x+inset,y+inset,width-inset*2,height-inset*2,mix(main?JADE:0xCFF1E5D0,main?0xFF3B755D:0xFFFFFCF4,hover));c.border(x,y,width,height,0x38B99865);int color=main?LIGHT:INK;if(label.isEmpty())c.icon(icon,x+(width-14)/2,y+(height-14)/2,color);else{boolean icn=icon!=null&&width>Canvas.width(label)+29;float tx=x+(width-Canvas.width(label)-(icn?20:0))/2;if(icn)c.icon(icon,tx,y+(height-14)/2,color);c.text(Canvas.fit(label,width-(icn?26:10)),tx+(icn?20:0),y+(height-8)/2,color);}hits.add(new Hit(id,x,y,width,height,action));}
    /**
     * The caret blinks every 450 ms. Clicking focuses the box and copies its current text into the
     * shared buffer.
     */
    private void inputBox(Canvas c,String id,String text,float x,float y,float width,float height,String hint,float dt){c.panel(x,y,width,height,0xEFFFFBF2);c.border(x,y,width,height,field.equals(id)?JADE:0x55AC8E62);String shown=text.isEmpty()&&!field.equals(id)?hint:text;if(field.equals(id)&&System.currentTimeMillis()/450%2==0)shown+="|";c.text(Canvas.fit(shown,width-14),x+7,y+(height-8)/2,text.isEmpty()?MUTED:INK);hits.add(new Hit("field-"+id,x,y,width,height,()->{field=id;input=text;}));}
    /**
     * Blends each of the four bytes, alpha included, linearly: halfway between 0x00 and 0xFF gives
     * 0x7F.
     */
    private static int mix(int from,int to,float amount){int out=0;for(int shift=0;shift<=24;shift+=8){int a=(from>>>shift)&255,b=(to>>>shift)&255;out|=(int)(a+(b-a)*amount)<<shift;}return out;}
    /**
     * Copies the skin's fields into edit buffers; nothing is written until "Save look".
     */
    private void openTools(){modal="tools";name=saved==null?"":saved.name;editSlim=saved!=null&&saved.slim;editFavourite=saved!=null&&saved.favourite;field="";}
    private void confirm(String action,Runnable run){modal="confirm";name=action;confirmation=run;field="";}
    /**
     * Clearing hits makes only dialog controls clickable for the frame. The confirmation text is
     * wrapped into up to eight lines by fitting as much as possible per line, dropping any "..."
     * from the fit, and stopping when nothing fits.
     */
    private void renderModal(Canvas c,float dt){hits.clear();int mw=Math.min(340,w-24),mh=Math.min(248,h-24),mx0=(w-mw)/2,my0=(h-mh)/2;c.rect(0,0,w,h,0x66000000);c.panel(mx0,my0,mw,mh,0xF5FFF6E7);c.icon("hanger",mx0+16,my0+14,JADE);c.text(Canvas.fit(status,mw-32),mx0+16,my0+mh-12,MUTED);c.text(modal.equals("import")?"Add your skin":modal.equals("confirm")?"Confirm account change":"Wardrobe tools",mx0+40,my0+18,INK);if(modal.equals("confirm")){String text=name;int line=0;while(!text.isEmpty()&&line<8){String part=Canvas.fit(text,mw-40);if(part.endsWith("..."))part=part.substring(0,part.length()-3);if(part.isEmpty())break;c.text(part,mx0+20,my0+54+line*12,INK);text=text.substring(part.length());line++;}button(c,"cancel","Go back","left",mx0+16,my0+mh-40,(mw-38)/2,24,false,()->modal="",dt);button(c,"confirm","Confirm","check",mx0+22+(mw-38)/2,my0+mh-40,(mw-38)/2,24,true,()->{modal="";if(confirmation!=null)confirmation.run();},dt);return;}
        // Folder import takes only files ending ".png" in any case; try-with-resources closes the
        // directory stream. "Add file" treats the typed buffer as one path.
        if(modal.equals("import")){c.text("Paste the full path to a PNG, or put skins in the",mx0+20,my0+52,INK);c.text("import folder and use Import folder.",mx0+20,my0+65,INK);inputBox(c,"path",input,mx0+16,my0+86,mw-32,24,"Full path to skin.png",dt);button(c,"folder","Open skin folder","folder",mx0+16,my0+118,mw-32,24,false,()->Host.adapter.openFolder(lib.root.resolve("import")),dt);button(c,"import-folder","Import folder","plus",mx0+16,my0+151,(mw-38)/2,24,false,()->attempt(()->{try(Stream<Path> files=Files.list(lib.root.resolve("import"))){ importFiles(files.filter(p->p.toString().toLowerCase(Locale.ROOT).endsWith(".png")).collect(Collectors.toList()));}}),dt);button(c,"import-file","Add file","check",mx0+22+(mw-38)/2,my0+151,(mw-38)/2,24,true,()->attempt(()->importFiles(Arrays.asList(Paths.get(input)))),dt);button(c,"back","Back","left",mx0+16,my0+mh-38,mw-32,24,false,()->{modal="";field="";},dt);return;}
        // Undo is offered only when the backup file exists. Remove drops the skin and every active
        // mapping pointing at its id. Saving trims the name, and an empty name keeps the old one.
        inputBox(c,"name",name,mx0+16,my0+48,mw-32,23,"Skin name",dt); int half=(mw-38)/2; button(c,"slim",editSlim?"Slim arms":"Classic arms","shirt",mx0+16,my0+79,half,23,false,()->editSlim=!editSlim,dt); button(c,"favourite",editFavourite?"Favourited":"Favourite","heart",mx0+22+half,my0+79,half,23,editFavourite,()->editFavourite=!editFavourite,dt); button(c,"clear","Clear try-on","undo",mx0+16,my0+108,half,23,false,()->attempt(()->{lib.apply(null);status="Local try-on cleared.";modal="";}),dt); button(c,"undo","Undo online","globe",mx0+22+half,my0+108,half,23,false,()->{if(Files.exists(AccountSkins.backup()))confirm("Restore the public account skin saved before your last successful upload?",()->AccountSkins.undo(m->{status=m;if(m.startsWith("Previous account skin restored"))attempt(()->lib.apply(null));}));else status="No previous account upload to undo.";},dt); button(c,"recent",recent?"Show all saved":"Recently worn","hanger",mx0+16,my0+137,half,23,false,()->{recent=!recent;discover=false;query="";modal="";scroll=0;targetScroll=0;},dt); button(c,"remove","Remove look","trash",mx0+22+half,my0+137,half,23,false,()->{if(saved!=null){Library.Skin remove=saved;confirm("Remove '"+remove.name+"' from your saved wardrobe?",()->attempt(()->{lib.data.skins.remove(remove);lib.data.active.values().removeIf(id->id.equals(remove.id));lib.save();saved=null;status="Look removed. Original PNG retained for recovery.";}));}},dt); button(c,"cancel","Cancel","left",mx0+16,my0+mh-38,half,24,false,()->{modal="";field="";},dt); button(c,"save-tools","Save look","check",mx0+22+half,my0+mh-38,half,24,true,()->attempt(()->{if(saved!=null){if(!name.trim().isEmpty())saved.name=name.trim();saved.slim=editSlim;saved.favourite=editFavourite;lib.save();}modal="";field="";}),dt);}
    /**
     * A failing file stops the loop; later files are skipped, the mode switch does not happen, and
     * the error becomes the status. saved ends on the last file added.
     */
    public void importFiles(List<Path> files){attempt(()->{int imported=0;for(Path p:files){saved=lib.add(p);imported++;} discover=false;query="";modal="";field="";scroll=0;targetScroll=0;status="Added "+imported+" skin(s). Try on or Apply to wear one.";});}

    /**
     * Only button 0 is handled. Clicks on no control are swallowed while a dialog is open;
     * otherwise a press in the preview pane starts rotation dragging, and one on the scrollbar
     * strip jumps there.
     */
    public boolean click(double px,double py,int button){if(button!=0)return false;for(int i=hits.size()-1;i>=0;i--){Hit h=hits.get(i);if(h.contains(px,py)){pressed=h.id;pressedAt=System.nanoTime();h.action.run();return true;}}if(!modal.isEmpty())return true;field="";if(px>=24&&px<12+pane&&py>=52&&py<h-90){dragging=true;return true;}if(px>=gx+gw&&px<=gx+gw+12&&py>=gy&&py<gy+gh){dragBar=true;scrollTo(py);return true;}return false;}
    /**
     * Maps the pointer's fraction of the grid height to a scroll target and snaps to it, zeroing
     * the spring so it does not ease back.
     */
    private void scrollTo(double py){targetScroll=(float)Math.max(0,Math.min(1,(py-gy)/Math.max(1,gh)))*maxScroll();scroll=targetScroll;vel=0;}
    /**
     * Rotates 1.4 per pixel dragged and stops auto-spin.
     */
    public void drag(double px,double py,double dx){if(dragBar)scrollTo(py);else if(dragging){angle+=dx*1.4f;spinning=false;}}
    public void release(){dragging=dragBar=false;}
    /**
     * Over the pane, zoom scales by exp(v*.06), so v=1 gives about 1.062, clamped to .7..1.55.
     * Over the grid, v is clamped to ±2.5 and moves 0.22 rows per unit.
     */
    public void wheel(double px,double py,double v){if(!modal.isEmpty())return;if(px<12+pane+5)targetZoom=(float)Math.max(.7,Math.min(1.55,targetZoom*Math.exp(v*.06)));else targetScroll=Math.max(0,Math.min(maxScroll(),targetScroll-(float)Math.max(-2.5,Math.min(2.5,v))*.22f));}
    /**
     * 256 closes the dialog, or the screen if none is open; 257 submits the search or path field.
     * With control, 86 pastes the clipboard and 65 clears the buffer; 259 removes one whole code
     * point so surrogate pairs stay intact.
     */
    public void key(int key,boolean control){if(key==256){if(!modal.isEmpty()){modal="";field="";}else Host.adapter.close();return;}if(key==257){if(field.equals("search")){if(discover)request(query,1,false);field="";}else if(field.equals("path"))attempt(()->importFiles(Arrays.asList(Paths.get(input))));return;}if(field.isEmpty())return;if(control&&key==86){String clip=Host.adapter.clipboard();if(clip!=null)insert(clip);}else if(key==259&&!input.isEmpty()){input=input.substring(0,input.offsetByCodePoints(input.length(),-1));sync();}else if(control&&key==65){input="";sync();}}
    /**
     * Typed characters need a focused field, and control characters and '§' are ignored.
     */
    public void character(char c){if(!field.isEmpty()&&!Character.isISOControl(c)&&c!='§')insert(""+c);}
    /**
     * Limits are counted in chars: 4096 for a path, 64 for search, 48 otherwise. A 10-char paste
     * into a 60-char search keeps 4.
     */
    private void insert(String text){text=text.replaceAll("[\\p{Cntrl}§]","");int limit=field.equals("path")?4096:field.equals("search")?64:48;if(input.length()+text.length()>limit)text=text.substring(0,Math.max(0,limit-input.length()));input+=text;sync();}
    /**
     * The path field lives only in the buffer; search updates query live and resets saved-view
     * scroll because the filtered list changes.
     */
    private void sync(){if(field.equals("search")){query=input;if(!discover){scroll=0;targetScroll=0;}}else if(field.equals("name"))name=input;}

    /**
     * Marks the screen closed before releasing textures so in-flight callbacks skip their work.
     */
    public void close(){closed=true;for(Image image:images.values())if(image.texture!=null)Host.adapter.release(image.texture);images.clear();}

    /**
     * Lets attempt run bodies that throw checked exceptions.
     */
    private interface Action{void run()throws Exception;}
    /**
     * Per-entry thumbnail state; once error is set, image never retries that entry.
     */
    private static final class Image{byte[] png;String texture;boolean slim,loading;String error;}
    /**
     * Clickable rectangle with a half-open range: the right and bottom edges are outside.
     */
    private static final class Hit{String id;float x,y,w,h;Runnable action;Hit(String id,float x,float y,float w,float h,Runnable action){this.id=id;this.x=x;this.y=y;this.w=w;this.h=h;this.action=action;}boolean contains(double px,double py){return px>=x&&px<x+w&&py>=y&&py<y+h;}}
}
