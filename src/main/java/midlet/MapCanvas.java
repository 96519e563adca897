/*
 * Shows a map image that can be panned and zoomed, lets the user draw a path of points on it,
 * turns that path into a playlist through grid lookups, and offers playlist and player controls.
 * The map and the path dots are drawn into an off-screen buffer by zoom, moveHorizontal,
 * moveVertical and drawPath. paint copies that buffer and then draws the control bar, the playlist
 * view, the player bar, tooltips and the tap dot on top. Key events go to keyCodeManager and
 * pointer events go to pointerManager, which hit-tests fixed rectangles and otherwise stores path
 * points or shows the song under the finger. A timer task repaints while audio plays and fades the
 * tap dot. The shared state is the pan offsets, the zoom level, the path in unzoomed map
 * coordinates, and bPlayListModified, which decides whether the playlist is rebuilt.
 */
package midlet;

import io.RMSHandler;
import io.ResourceHandler;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

import manager.LanguageManager;
import manager.PropertyManager;

import map.Grid;
import map.MapItem;
import map.MapItemList;
import map.MapPoint;

import player.AudioPlayer;

import utils.DrawUtils;

public class MapCanvas extends Canvas 
{
	/**
	 * Direction signs that the move methods multiply into a step count. The product is subtracted
	 * from the pan offset, so MOVE_RIGHT and MOVE_DOWN make iMoveX or iMoveY more negative.
	 */
	private static final short MOVE_LEFT 	                    = -1;
    private static final short MOVE_RIGHT 	                    =  1;
	private static final short MOVE_UP    	                    = -1;
    private static final short MOVE_DOWN  	                    =  1;
    /**
     * Added straight to iZoomLevel by zoom().
     */
    private static final short ZOOM_IN    	                    =  1;
    private static final short ZOOM_OUT   	                    = -1;
    /**
     * Upper bound for iZoomLevel and also the value of scaleFactor. Each level enlarges the map by
     * a quarter of its base size, so level 4 gives twice the base width and height.
     */
    private static final short MAX_ZOOM   	                    =  4;
    /**
     * storeMapPoint adds a point only while the path holds 125 points or fewer, so the path can
     * reach at most 126 points.
     */
    private static final short MAX_PATH_LENGTH                  = 125;
    /**
     * A touch within this many pixels of a screen edge makes moveScreen pan the map one step.
     */
    private static final short PIXELS_TO_BORDER                 =  10;
    /**
     * Base size in pixels of a path dot and of one pan step, multiplied by (iZoomLevel+1). At
     * level 2 a dot is 36 px wide and a pan step is up to 37 px.
     */
    private static final short STEP_SIZE                        = 12;
    /**
     * Height of one playlist row. It is used both to place rows in paint and to turn a touch y
     * into a row index in pointerManager.
     */
    private static final int   LINE_HEIGHT                      = 19; 
    /**
     * Extra vertical offset added to the playlist row and highlight positions. With 0 it shifts
     * nothing.
     */
    private static final int   HANDY_OFFSET                     = 0;
    
    /**
     * JAR resource paths for the control icons, loaded once in the constructor with
     * Image.createImage.
     */
    private static final String IMG_ZOOMIN       = "/img/zoomin.gif";
    private static final String IMG_ZOOMOUT      = "/img/zoomout.gif";
    private static final String IMG_PENCIL       = "/img/pencil.gif";
    private static final String IMG_PENCILGRAY   = "/img/pencilgray.gif";
    private static final String IMG_ARROWDOWN    = "/img/arrowdown.gif";
    private static final String IMG_ARROWUP      = "/img/arrowup.gif";
    private static final String IMG_ARROWLEFT    = "/img/arrowleft.gif";
    private static final String IMG_ARROWRIGHT   = "/img/arrowright.gif";
    private static final String IMG_PLAYLIST     = "/img/playlist.gif";
    private static final String IMG_PLAY    	 = "/img/play.gif";
    private static final String IMG_STOP         = "/img/stop.gif";
    private static final String IMG_FORWARD      = "/img/forward.gif";
    private static final String IMG_BACKWARD     = "/img/backward.gif";
    private static final String IMG_DELETEHEAD   = "/img/deletehead.gif";
    private static final String IMG_DELETETAIL   = "/img/deletetail.gif";
    private static final String IMG_DELETEALL    = "/img/deleteall.gif";
    private static final String IMG_MOVEUP       = "/img/moveup.gif";
    private static final String IMG_MOVEDOWN     = "/img/movedown.gif";
    private static final String IMG_DICE     	 = "/img/dice.gif";
    private static final String IMG_DICEGRAY     = "/img/dicegray.gif";
    private static final String IMG_MINIMAP    	 = "/img/minimap.gif";
    private static final String IMG_MENUBAR    	 = "/img/menubar.png";
    
    private String       IMG_MAP;
    /**
     * Off-screen image the same size as the canvas. It holds the map at the current pan and zoom
     * together with the path dots, and paint copies it before drawing any overlay.
     */
    private Image        mBufferImage;
    /**
     * Map at the current zoom, replaced by a rescaled copy in zoom(). Its width and height are
     * what limit panning and point storage.
     */
    private Image        mMapImage;
    private Image        mMiniMap;
    private Image        mWhitebar;
    private Image        mZoomIn;
    private Image        mZoomOut;
    private Image        mPencil;
    private Image        mPencilGray;
    private Image        mRubber;
    private Image        mArrowDown;
    private Image        mArrowUp;
    private Image        mArrowLeft;
    private Image        mArrowRight;
    private Image        mDiceGray;
    private Image        mDice;
    private Image        mPlay;
    private Image        mStop;
    private Image        mForward;
    private Image        mBackward;
    private Image        mPlayList;
    private Image        mDeleteTail;
    private Image        mDeleteHead;
    private Image        mMoveUp;
    private Image        mMoveDown;
    
    /**
     * Graphics of mBufferImage. All map and path drawing goes through it, not through paint's
     * Graphics.
     */
    private Graphics     mGraphics;
    private Font         font = Font.getDefaultFont();
    
    /**
     * Pencil mode. While true, taps outside the controls add path points instead of showing the
     * song under the finger.
     */
    private boolean 	 bDrawing             = false;
    /**
     * Press flags for the arrows and the head/tail delete buttons. Map-mode pointer handling
     * clears them all at the start of each event, and paint redraws a flagged icon even while the
     * control bar is hidden.
     */
    private boolean 	 bLeftArrowClicked    = false;
    private boolean 	 bRightArrowClicked   = false;
    private boolean 	 bUpArrowClicked      = false;
    private boolean 	 bDownArrowClicked    = false;
    private boolean 	 bDeleteTailClicked   = false;
    private boolean 	 bDeleteHeadClicked   = false;
    /**
     * When set, the next paint that shows the player bar resets the title marquee to its start.
     */
    private boolean 	 bInitTicker          = true;
    /**
     * The tap dot is visible while this is set. UpdatePlayer lightens it each tick and clears the
     * flag once it is light enough.
     */
    private boolean 	 bFeedback            = false;
    /**
     * Passed unchanged to grid.getMapItem when looking up the song under the finger.
     */
    private boolean   	 bRotate              = true;
    /**
     * Toggled by the dice button, passed to playList.build, and shown as a coloured or gray dice
     * icon.
     */
    private boolean 	 bRandomMapItems      = false;
    
	/**
	 * Lets paint pick a startup hint once per touch. It is set on release and cleared in paint
	 * after the choice is made.
	 */
	private boolean 	 bStartUpToolTip      = true;
    /**
     * Whether sToolTip is drawn. Press and drag clear it, and actions that want to show a hint set
     * it along with sToolTip.
     */
    private boolean 	 bToolTip             = true;
    private boolean 	 bShowToolTip         = true;
    private String 		 sToolTip             = "";
    
    /**
     * Arms the delete-all button. The first tap sets it, a second tap clears the path, and any
     * drag disarms it.
     */
    private boolean 	 bClickedTwice        = false;
    private boolean 	 bPlaylistNeverShown  = true;
    /**
     * Passed to playList.build with the path.
     */
    private int     	 iMapItemsCount       = 1;

    /**
     * True while the finger drags or after a drawing tap, until release. Most control hit areas
     * require it false, so a drag across the bar does not press buttons. storeMapPoint requires it
     * true, and the map-mode control bar is hidden while it is set.
     */
    private boolean      bKeyOnScreen         = false;
    
    /**
     * Tap dot position and gray level. The level starts at 50 on press and rises by 40 per timer
     * tick (90, 130, 170); at 170 the dot is hidden.
     */
    private int          iFeedbackX           = 0;
    private int          iFeedbackY           = 0;
    private int          iFeedbackColor       = 0;
    
    /**
     * Screen position of the map's top-left corner. The move methods keep it at or below 0.
     */
    private int          iMoveX               = 0;
    private int          iMoveY               = 0;
    /**
     * Screen position of the last stored path point, used for the spacing check. The initial -1
     * lets the first point be stored.
     */
    private int          iOldX                = -1;
    private int          iOldY                = -1;
    /**
     * Path length when drawPath last drew. The initial -1 makes the first call draw.
     */
    private int          iOldPathLength       = -1;
    private int          iSize                = 0;
    private int          iLen                 = 0;
    /**
     * Marquee state for a long song title: iTick is the x offset (at most 0), iDirection is the
     * pixels per paint, and iTimerTicker is a countdown of paints that sets the pauses.
     */
    private int          iTick                = 0;
    private int          iDirection           = -1;
    private int          iTimerTicker         = 0;
    /**
     * Results of the last createMapPoint call: unzoomed map coordinates and grid unit indices.
     */
    int 				 oX;
    int 				 oY;
	int 				 uX;
	int 				 uY;
    Integer 			 unitId;

    private int          iZoomLevel           = 0; // >= 0 && <= MAX_ZOOM
    /**
     * Fixed divisor for the zoom arithmetic. Each zoom level adds 1/scaleFactor of the base size.
     */
    private int   	     scaleFactor          = MAX_ZOOM;
    
    /**
     * Pan step recomputed by the move methods before each use.
     */
    private int          iStep                = 40;

    /**
     * Size of the unscaled map, set once in the constructor. Grid unit mapping and every rescale
     * are based on it.
     */
    private int          mapWidth             = 0;
    private int          mapHeight            = 0;

    /**
     * Built from the map source text in the record store. It maps path points to grid unit ids and
     * unit ids to MapItems.
     */
    private Grid         grid;
    private MapPoint     mapPoint;
    private MapItem      mapItem;
    private AudioPlayer  player;
    /**
     * The drawn path as MapPoint objects in unzoomed map coordinates, oldest first. Points are
     * added only by storeMapPoint.
     */
    private Vector       mapPoints            = new Vector();
    /**
     * Built from mapPoints when play or show-playlist is tapped while bPlayListModified is set.
     */
    private MapItemList  playList;

    /**
     * Switches both paint and pointerManager from the map view to the playlist view.
     */
    private boolean      bShowPlaylist        = false;
    /**
     * Shows the top bar with the song name and the play time or the song under the finger.
     */
    private boolean      bShowPlayer          = false;
    /**
     * Read from the mode property (value "2"), toggled by key 1, and passed to the player on
     * start.
     */
    private boolean      bRemote              = false;
    /**
     * Together with selectedSongIndex, marks which playlist entry is highlighted and which entry
     * move up, move down and delete act on.
     */
    private boolean      bSongSelected        = false;
    /**
     * Set by any change to the path or to the random setting, so play and show-playlist rebuild
     * the playlist only when needed.
     */
    private boolean      bPlayListModified    = true; // only when modified really build playlist
    /**
     * Once set, paint's startup logic no longer offers the pencil-start hint, and the pencil-start
     * tooltip is drawn without its bar.
     */
    private boolean      bPencilGrayClicked   = false;
    /**
     * Set after a head or tail delete so the rubber hint is no longer offered when pencil mode is
     * turned off.
     */
    private boolean      bRubbed              = false;
    /**
     * Rows that fit the screen height. The playlist shows maxPlaylistItems-4 of them, leaving room
     * for the top and bottom bars.
     */
    private int          maxPlaylistItems;

    /**
     * Name of the song under the finger in map mode. It is cleared on release and on each
     * playlist-mode paint.
     */
    private String       pointedSong    	  = "";
    private int          selectedSongIndex    = -1;
    /**
     * Playlist index of the first visible row.
     */
    private int          scrollIndex          = 0;

    /**
     * ARGB pixels of the original map. Each zoom rescales from these pixels, not from the previous
     * scaled image.
     */
    private int[]        rawInt;
    private int[]        scaledInt            = null;

    private Timer        timer = new Timer();
    private UpdatePlayer updatePlayer = new UpdatePlayer (this);

    /**
     * Timer task holding the canvas. Its run() executes on the Timer thread and reads and writes
     * the canvas fields directly.
     */
    static class UpdatePlayer extends TimerTask 
    {
        private final MapCanvas canvas;
        UpdatePlayer (MapCanvas canvas) 
        {
        	this.canvas = canvas;
        }
        
        /**
         * Requests a repaint every tick while playing, so the play time and the marquee advance.
         * It also fades the tap dot: with the level starting at 50, ticks raise it to 90, 130 and
         * 170. The tick that finds 170 repaints once more and clears bFeedback, which hides the
         * dot.
         */
        public void run()  
        {
        	if (canvas.player.isPlaying()) 
        	{
        		canvas.repaint();
        	}

        	if (canvas.iFeedbackColor < 160 && canvas.bFeedback) 
            {
                canvas.iFeedbackColor = canvas.iFeedbackColor + 40;
                canvas.repaint();
            }
            else
            {
            	if (canvas.bFeedback)
            	{
            		canvas.repaint();
            	}
                canvas.bFeedback = false;
            }
        }
    }

    private PropertyManager properties = new PropertyManager();
    private LanguageManager l;
    private RMSHandler      rms        = new RMSHandler();
    private ResourceHandler resourceHandler;
    
    /**
     * Properties load first because the grid, the playlist name, the mode flags, the language and
     * the player all read them. The player is created before the timer is scheduled because run()
     * calls canvas.player.
     */
    public MapCanvas() 
    {
        // On RecordStoreException only a message is printed, and grid and playList keep their null
        // defaults.
        try {
        	properties.initProperties();
			grid = new Grid(rms.loadResourceToString(RMSHandler.MAP_SOURCE));
			playList = new MapItemList(properties.getProperty(PropertyManager.PLAYLIST_NAME));
		} catch (RecordStoreException ex) 
		{
			System.err.println("MapCanvas" + ex.getMessage());
		}
		
		// The mode property value "2" selects remote mode, and the randomize property value "1"
		// turns on random items.
		bRemote = properties.getProperty(PropertyManager.MODE).equals("2");
		bRandomMapItems = properties.getProperty(PropertyManager.RANDOMIZE_UNIT_ITEMS).equals("1");
		l = new LanguageManager(properties);
		sToolTip = l.TOOLTIP_STARTUP;

		// The buffer takes the canvas size at construction, and later layout uses getWidth and
		// getHeight against it.
		mBufferImage = Image.createImage(this.getWidth(), this.getHeight());
		mGraphics    = mBufferImage.getGraphics();

		try 
		{
			// The map image is decoded from record-store bytes. Every other image comes from a JAR
			// path.
			mMapImage    = Image.createImage(rms.loadResource(RMSHandler.MAP_IMAGE), 0,  rms.getResourceSize(RMSHandler.MAP_IMAGE));
			mMiniMap     = Image.createImage(IMG_MINIMAP);
			mZoomIn      = Image.createImage(IMG_ZOOMIN);
			mZoomOut     = Image.createImage(IMG_ZOOMOUT);
			mPencil      = Image.createImage(IMG_PENCIL);
			mPencilGray  = Image.createImage(IMG_PENCILGRAY); 
			mRubber      = Image.createImage(IMG_DELETEALL);
			mArrowDown   = Image.createImage(IMG_ARROWDOWN);
			mArrowUp     = Image.createImage(IMG_ARROWUP);
			mArrowLeft   = Image.createImage(IMG_ARROWLEFT);
			mArrowRight  = Image.createImage(IMG_ARROWRIGHT);
			mPlay        = Image.createImage(IMG_PLAY);
			mStop        = Image.createImage(IMG_STOP);
			mBackward    = Image.createImage(IMG_BACKWARD);
			mForward     = Image.createImage(IMG_FORWARD);
			mPlayList    = Image.createImage(IMG_PLAYLIST);
			mDeleteHead  = Image.createImage(IMG_DELETEHEAD);
			mDeleteTail  = Image.createImage(IMG_DELETETAIL);
			mMoveUp      = Image.createImage(IMG_MOVEUP);
			mMoveDown    = Image.createImage(IMG_MOVEDOWN);
			mDice        = Image.createImage(IMG_DICE);
			mDiceGray    = Image.createImage(IMG_DICEGRAY);
			mWhitebar    = Image.createImage(IMG_MENUBAR);
				         
		} 
		catch (Exception e) 
		{
			System.err.println(this.toString() + ": " + e.getMessage());
		}

		mapWidth = mMapImage.getWidth();
		mapHeight = mMapImage.getHeight();
		// One int per pixel, row after row, with a scan length of mapWidth, which is the layout
		// reescalaArray receives.
		rawInt = new int[mapWidth * mapHeight];
		mMapImage.getRGB(rawInt, 0, mapWidth, 0, 0, mapWidth, mapHeight);

		// Initial painting
		mGraphics.setColor(170, 170, 170);
		mGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		mGraphics.drawImage(mMapImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		player = new AudioPlayer(properties);

		// The player task starts after 250 ms and then runs every 100 ms. It drives both the
		// playing-state repaint and the tap-feedback fade, so it starts once the player exists.
		timer.schedule(updatePlayer, 250, 100);
		
		// For a 320 px high screen: (320 - 38 + 0 + 1) / 19 = 14 rows, of which 10 show playlist
		// entries.
		maxPlaylistItems = (this.getHeight() - 2 * LINE_HEIGHT + HANDY_OFFSET + 1) / LINE_HEIGHT;
    }

    /**
     * In playlist mode the buffer is covered and the list with its controls is drawn. In map mode
     * the bottom control bar is drawn over the buffered map unless a finger is down. Afterwards,
     * in either mode, the player bar, tooltips and the tap dot are layered on top in that order.
     */
    public void paint(Graphics g) 
    {
		// Drawn first so every overlay lands on top. In playlist mode it is immediately hidden by
		// the gray fill.
		g.drawImage(mBufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (bShowPlaylist) 
        {
        	pointedSong = "";
        	g.setColor(170, 170, 170);
  	    	g.fillRect(0, 0, this.getWidth(), this.getHeight());
        	
        	// The menu bar image at height-50 is the backdrop for the bottom controls, and the
        	// white lines separate the list from both bars.
        	drawBar(g, this.getHeight() - 50);

            g.setColor(255, 255, 255);
            g.drawLine(0, 39, this.getWidth(), 39);
            g.drawLine(0, this.getHeight()-50, this.getWidth(), this.getHeight()-50);

            if (player.isPlaying()) 
            {
                g.drawImage(mStop, this.getWidth()-45, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
            }
            else 
            {  
                g.drawImage(mPlay, this.getWidth()-45, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
            }
            if (bRemote) 
            { 
            	g.setColor(0);
                g.drawString("R", this.getWidth()-34, this.getHeight()-47, Graphics.TOP | Graphics.LEFT);
            }
            // Minimap icon. pointerManager closes the playlist when this 25×25 area is tapped.
            g.drawImage(mMiniMap, this.getWidth()-20, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);

            // Forward and backward appear only while playing and only when a next or previous item
            // exists.
            if (playList.size() > 1 ) 
            {
               
                if (player.getCurrentItemIndex() < player.getPlayListLength() - 1 && player.isPlaying()) 
                { 
                    g.drawImage(mForward, this.getWidth()-20, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);
                }
                if (player.getCurrentItemIndex() > 0 && player.isPlaying()) 
                { 
                    g.drawImage(mBackward, this.getWidth()-45, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);
                }
            }
   
            // Scroll arrows appear once the list fills the visible rows. Down stays available
            // while scrollIndex < length - visible rows; with 10 visible rows and 15 items,
            // scrollIndex can reach 5.
            if ( playList.size() >= maxPlaylistItems - 4 ) 
            {
                if (scrollIndex > 0) 
                {
                    g.drawImage(mArrowUp, this.getWidth()/2-20, this.getHeight()-35, Graphics.TOP | Graphics.LEFT);
                }
                if (scrollIndex < player.getPlayListLength() - maxPlaylistItems + 4) 
                {
                    g.drawImage(mArrowDown, this.getWidth()/2, this.getHeight()-35, Graphics.TOP | Graphics.LEFT);
                }
            }
   
            // Skips scrollIndex entries by counting i, then draws up to maxPlaylistItems-4
            // entries. Visible row n is drawn at y = n*19 + 23, so the first row is at 42, just
            // below the line at 39.
            int line = 0;
            int i = 0;
            Enumeration e = playList.elements();
            MapItem mapItem;
            while (e.hasMoreElements() && line < maxPlaylistItems - 4) 
            {
                if (i >= scrollIndex) 
                {
                    mapItem = (MapItem)e.nextElement();
                    line++;
                    g.setColor(60, 60, 60);
                    // The playing entry gets white lines above and below and pink text. The match
                    // is by trimmed name, so entries with the same name are all highlighted.
                    if (player != null && mapItem.getTrimmedName().equals(player.getCurrentSong()) && player.isPlaying()) 
                    {
                        g.setColor(255, 255, 255);
                        g.drawLine(0, line * LINE_HEIGHT + LINE_HEIGHT + HANDY_OFFSET + 2, this.getWidth(), line * LINE_HEIGHT + LINE_HEIGHT + HANDY_OFFSET + 2);
                        g.drawLine(0, line * LINE_HEIGHT + (LINE_HEIGHT * 2) + HANDY_OFFSET + 3, this.getWidth(), line * LINE_HEIGHT + (LINE_HEIGHT * 2) + HANDY_OFFSET + 3);
                        g.setColor(255, 200, 200);
                    }
                    g.drawString(mapItem.getTrimmedName(), 10, (line * LINE_HEIGHT + LINE_HEIGHT) + 4, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    mapItem = (MapItem)e.nextElement();
                    i++;
                }
            }
            if (bSongSelected) 
            { 
                // Screen row of the selection, counting from 1. With selectedSongIndex 7 and
                // scrollIndex 5, sel is 3 and the row is drawn at y 80.
                int sel = selectedSongIndex - scrollIndex + 1;

                if (selectedSongIndex > 0) 
                {
                    g.drawImage(mMoveUp, 0, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
                }
                if (selectedSongIndex < player.getPlayListLength() - 1) 
                {
                    g.drawImage(mMoveDown, 25, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(mRubber, 25, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);

                // Draws the green highlight only when the selected row is among the visible rows
                // (1 to maxPlaylistItems-4). The element read there is index sel+scrollIndex-1,
                // which equals selectedSongIndex.
                if (sel * LINE_HEIGHT > 0 && sel * LINE_HEIGHT <= maxPlaylistItems * LINE_HEIGHT - 4 * LINE_HEIGHT) 
                {
                    g.setColor(255, 255, 255);
                    g.drawLine(0, sel * LINE_HEIGHT + LINE_HEIGHT + HANDY_OFFSET + 2, this.getWidth(), sel * LINE_HEIGHT + LINE_HEIGHT + HANDY_OFFSET + 2);
                    g.drawLine(0, sel * LINE_HEIGHT + (LINE_HEIGHT * 2) + 3 + HANDY_OFFSET, this.getWidth(), sel * LINE_HEIGHT + (LINE_HEIGHT * 2) + 3 + HANDY_OFFSET);
                    g.setColor(200, 250, 200);
                    mapItem = (MapItem)playList.elementAt(sel + scrollIndex - 1);
                    g.drawString(mapItem.getTrimmedName(), 10, (sel*LINE_HEIGHT+LINE_HEIGHT) + 4 , Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else 
        {
            // While a finger is down in map mode the whole bar is left out so it does not cover
            // the path being drawn. The press-flag icons below are still drawn.
            if (!bKeyOnScreen)
            {
            	drawBar(g, this.getHeight()-50);
            	
                g.setColor(255, 255, 255);
                g.drawLine(0, this.getHeight()-50, this.getWidth(), this.getHeight()-50);
                
                if (bRandomMapItems) 
                {
                	g.drawImage(mDice, this.getWidth()-20, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);       	
                }
                else 
                {
                	g.drawImage(mDiceGray, this.getWidth()-20, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);
                }
                
                // Pan arrows appear when the map is larger than the screen in that axis or is
                // already panned.
                if (mMapImage.getHeight() > this.getHeight() || iMoveY < 0) 
                {
                    g.drawImage(mArrowDown, this.getWidth()/2-10, this.getHeight()-25, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(mArrowUp, this.getWidth()/2-10, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
                }
                if (mMapImage.getWidth() > this.getWidth() || iMoveX < 0) 
                {
                    g.drawImage(mArrowRight, this.getWidth()/2+10, this.getHeight()-35, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(mArrowLeft, this.getWidth()/2-30, this.getHeight()-35, Graphics.TOP | Graphics.LEFT);
                }	 
                if (player.isPlaying()) 
                {
                    g.drawImage(mStop, this.getWidth()-45, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
                }
                else 
                {  
                	// When stopped, play is offered only if a path exists to build a playlist
                	// from.
                	if (mapPoints.size() > 0) 
                	{
                		g.drawImage(mPlay, this.getWidth()-45, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
                	}
                }
                
                if (mapPoints.size() > 0) 
                {
                    g.drawImage(mPlayList, this.getWidth()-20, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
                    // Head and tail delete are hidden in pencil mode, where taps on those areas
                    // store points instead.
                    if (!bDrawing) 
                    {
                        g.drawImage(mDeleteHead, 0, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(mDeleteTail, 25, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
                    }
                    g.drawImage(mRubber, 25, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);
                    if (bRemote) 
                    {
                    	g.setColor(0);
                        g.drawString("R", this.getWidth()-34, this.getHeight()-47, Graphics.TOP | Graphics.LEFT);
                    }
                }                  
                // The gray or coloured pencil shows whether pencil mode is on.
                if (!bDrawing) 
                {
                    g.drawImage(mPencilGray, 0, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    g.drawImage(mPencil, 0, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (bLeftArrowClicked  && (mMapImage.getWidth() > this.getWidth() || iMoveX < 0))
            {
                g.drawImage(mArrowLeft, this.getWidth()/2-30, this.getHeight()-35, Graphics.TOP | Graphics.LEFT);
            }
            if (bRightArrowClicked && (mMapImage.getWidth() > this.getWidth() || iMoveX < 0))
            {
                g.drawImage(mArrowRight, this.getWidth()/2+10, this.getHeight()-35, Graphics.TOP | Graphics.LEFT);
            }
            if (bDownArrowClicked  && (mMapImage.getHeight() > this.getHeight() || iMoveY < 0))
            {
                g.drawImage(mArrowDown, this.getWidth()/2-10, this.getHeight()-25, Graphics.TOP | Graphics.LEFT);
            }
            if (bUpArrowClicked    && (mMapImage.getHeight() > this.getHeight() || iMoveY < 0)) 
            {
                g.drawImage(mArrowUp, this.getWidth()/2-10, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
            }
            if (bDeleteHeadClicked)  
            {
                g.drawImage(mDeleteHead, 0, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
            }
            if (bDeleteTailClicked) 
            {
                g.drawImage(mDeleteTail, 25, this.getHeight()-45, Graphics.TOP | Graphics.LEFT);
            } 
        }
        // The menu bar image drawn at y -12 forms the top bar. The title goes at y 0 and the time
        // or the pointed song at y 20.
        if (bShowPlayer) 
        {
        	drawBar(g, -12);
        	
        	g.setColor(60, 60, 60);
        	if (pointedSong.length() > 0) 
        	{ 
            	g.drawString(pointedSong, 10, 20, Graphics.TOP | Graphics.LEFT);
            }	
            if (player.isPlaying()) 
            { 
            	// A play time of "0:00", meaning a song has just started, or a pending bInitTicker
            	// restarts the marquee with the title moving left.
            	if (player.getCurrentTime().equals("0:00") || bInitTicker) 
            	{
            		iTick = 0;
                    iTimerTicker = 0;
                    iDirection = -1;
                    bInitTicker = false;
                }	 
                // The marquee moves only when the title is wider than width-12. With width 240 and
                // a 300 px title, the title moves left one pixel per paint until iTick drops below
                // -72, then stops. Because iTimerTicker keeps counting down, it moves right again
                // once the counter passes -160, about 88 paints later. When iTick passes 0 the
                // title holds at 0 for about 100 paints (counter 200 down to 99), and then the
                // cycle restarts.
                if (iTick < -font.stringWidth(player.getCurrentSong()) + this.getWidth()-12) 
                {
                    iDirection = 0;
                }	                
                if (iTimerTicker < -font.stringWidth(player.getCurrentSong()) + this.getWidth()-100) 
                {
                    iDirection = 1;
                }	                
                if (iTick > 0) 
                {
                    iDirection = 0;
                    iTick = 0;
                    iTimerTicker = 200;
                }	                
                if (iTimerTicker < 100 && iTimerTicker > 0)	 
                {
                    iDirection = -1;
                    iTimerTicker = 0;
                    bInitTicker = true;
                }
                if (font.stringWidth(player.getCurrentSong()) > this.getWidth()-12 ) 
                {
                    iTimerTicker--;
                    iTick = iTick + iDirection;
                }            
                g.drawString(player.getCurrentSong(), 10 + iTick, 0, Graphics.TOP | Graphics.LEFT);
            		
                // In remote mode an "R" replaces the local play time.
                if (!bRemote) 
                {
                    g.drawString(player.getCurrentTime(), this.getWidth() - font.stringWidth(player.getCurrentTime()) - 2, 18, Graphics.TOP | Graphics.LEFT);
                }
                else 
                {
                    g.drawString("R", this.getWidth()-30, 18, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setColor(255, 255, 255);
            g.drawLine(0, 38, this.getWidth(), 38);
        }
        
        // Runs once after each release when no action has set a tooltip. It offers the
        // pencil-start hint for an empty path, or the playlist hint once a path exists and the
        // playlist has not been opened. Showing the playlist hint sets bPencilGrayClicked, which
        // keeps the pencil-start hint from being chosen here again.
        if (bStartUpToolTip && !bToolTip ) 
        {
            bStartUpToolTip = false;
            bShowToolTip    = false;
            sToolTip = "";
            if ( mapPoints.isEmpty() && !bDrawing && !bPencilGrayClicked ) 
            {
                sToolTip = l.TOOLTIP_PENCIL_START;
                bShowToolTip = true;
            }
            if ( !mapPoints.isEmpty() && !bShowPlaylist &&  bPlayListModified &&  bPlaylistNeverShown )
            {
                sToolTip = l.TOOLTIP_PLAYLIST;
                bShowToolTip = true;
                bPencilGrayClicked = true;
            }
            if (bShowToolTip) 
            {
            	drawBar(g, -12);
            	
                g.setColor(60, 60, 60);
                g.drawString(sToolTip, 10, 20, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 255, 255);
                g.drawLine(0, 38, this.getWidth(), 38);
            }
        }	
        // Action tooltips get their own bar unless the player bar already provides one, or the
        // hint is pencil-start after bPencilGrayClicked, in which case only the text is drawn.
        if (bToolTip && sToolTip != "") 
        {	
            if (!bShowPlayer && !(sToolTip.equals(l.TOOLTIP_PENCIL_START) && bPencilGrayClicked))
            {
            	drawBar(g, -12);
                g.setColor(255, 255, 255);
                g.drawLine(0, 38, this.getWidth(), 38);
            }
            g.setColor(60, 60, 60);
            g.drawString(sToolTip, 10, 20, Graphics.TOP | Graphics.LEFT);
        }
        if (bFeedback) 
        {
            // The gray level from the timer fade is applied to a degree sign offset by (-2, -5)
            // from the touch point.
            g.setColor(iFeedbackColor, iFeedbackColor, iFeedbackColor);
			g.drawString("°", iFeedbackX - 2, iFeedbackY - 5, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Key 2 zooms out, key 3 zooms in, key 5 toggles pencil mode and key 1 toggles remote mode.
     * The raw codes -3, -4, -1 and -2 pan left, right, up and down. After a zoom the path is drawn
     * with force because dot positions and sizes change. Every key ends with a repaint.
     */
    private void keyCodeManager (int keyCode) 
    {
        switch (keyCode) 
        {
            case Canvas.KEY_NUM2:  // zoom out mapPoint
            {
                zoom(ZOOM_OUT);
                drawPath(true);
                break;
            }
            case Canvas.KEY_NUM3: // zoom in mapPoint
            {
                zoom(ZOOM_IN);
                drawPath(true);
            	break;
            }
            case Canvas.KEY_NUM5: // pencil mode
            {
                bDrawing = !bDrawing;
            	break;
            }
            case Canvas.KEY_NUM1: // playmode
            {
                bRemote = !bRemote;
                player.setBRemote(bRemote);
                repaint();
            	break;
            }
            case -3: // move map
            {
                moveHorizontal(MOVE_LEFT);
            	break;
            }
            case -4: // move map
            {
                moveHorizontal(MOVE_RIGHT);
            	break;
            }
            case -1: // move map
            {
                moveVertical(MOVE_UP);
            	break;
            }
            case -2: // move map
            {
                moveVertical(MOVE_DOWN);
            	break;
            }
        } 
        repaint();
    }

    /**
     * Each mode is an else-if chain of hit rectangles tested in order, so the first match wins. In
     * playlist mode a row-selection test follows the chain. The closing drawPath(false) draws a
     * newly stored point, and the repaint shows the result.
     */
    private void pointerManager (int x, int y) 
    {
        if (bShowPlaylist) 
        {
            // Tapping the minimap area returns to the map view.
            if (x > this.getWidth()-25 && x < this.getWidth() && !bKeyOnScreen && y > this.getHeight()-45 && y < this.getHeight()-20) 
            {
                bShowPlaylist = false;
            }
            else if (x > this.getWidth()/2-20 && x < this.getWidth()/2 && y > this.getHeight()-40 && y < this.getHeight()) 
            {
                if (scrollIndex > 0 ) 
                {
                    scrollIndex--;
                }
                repaint();
            }
            else if (x > this.getWidth()/2 && x < this.getWidth()/2+20 && y > this.getHeight()-40 && y < this.getHeight()) 
            {
                if (scrollIndex < player.getPlayListLength() - maxPlaylistItems + 4) 
                {
                    scrollIndex++;
                }
                repaint();
            }                
            else if (x >= 25 && x < 50 && !bKeyOnScreen && bSongSelected && y > this.getHeight()-20 && y < this.getHeight()) 
            {
                playList.removeElementAt(selectedSongIndex);
                if (selectedSongIndex >= playList.size()) 
                {
                    bSongSelected = false;
                }
                if (playList.size() <= 0) 
                {
                    bShowPlaylist = false;
                    repaint();
                }
            }
            else if (x >= 25 && x < 50  && bSongSelected && y > this.getHeight()-50 && y < this.getHeight()-25 && selectedSongIndex < player.getPlayListLength() - 1) 
            {
                player.moveDown(selectedSongIndex);
                selectedSongIndex++;

                if (selectedSongIndex > maxPlaylistItems - 6) 
                {
                    scrollIndex++;
                }
                repaint();
            }
            else if (x >= 0 && x < 25  && bSongSelected && y > this.getHeight()-50 && y < this.getHeight()-25 && selectedSongIndex > 0) 
            {
                // Mirror of move down. The view scrolls back when the selection would sit above
                // the second visible row.
                player.moveUp(selectedSongIndex);
                selectedSongIndex--;
                if (selectedSongIndex < scrollIndex + 1) 
                {
                    if (scrollIndex > 0) 
                    {
                        scrollIndex--;
                    }
                } 
                repaint(); 
            }                
            else if (x > this.getWidth()-50 && x < this.getWidth()-25 && !bKeyOnScreen && y > this.getHeight()-45 && y < this.getHeight()-20 && (mapPoints.size() > 0 || player.isPlaying()) ) 
            {
                if ( player.isPlaying() ) 
                { 
                    player.stopPlayer();
                    bShowPlayer  = false;
                    bInitTicker = true;
                } 
                else if (mapPoints.size() > 0) 
                { 
                    if (!bSongSelected) 
                    {
                        player.start(bRemote, 0);   
                    }	                
                    else 
                    {
                        player.start(bRemote, selectedSongIndex); 
                    }	           
                    bShowPlayer   = true;
                }
            }
            else if (x > this.getWidth()- 25 && x < this.getWidth() && !bKeyOnScreen && y > this.getHeight()-20 && y < this.getHeight() && mapPoints.size() > 0 && player.getCurrentItemIndex() < player.getPlayListLength()-1 && player.isPlaying()) 
            { 
                bInitTicker = true;
                player.forward();
            }
            else if (x > this.getWidth()-50 && x < this.getWidth()-25 && !bKeyOnScreen && y > this.getHeight()-20 && y < this.getHeight() && mapPoints.size() > 0 && player.getCurrentItemIndex() > 0 && player.isPlaying()) 
            { 
                bInitTicker = true;
                player.backward();
            }                
            // The band y 31 to height-51 maps to rows: y 31 to 51 gives scrollIndex, y 52 to 70
            // gives scrollIndex+1, because Java integer division truncates toward zero. Tapping
            // the selected row again deselects it, and a row past the end of the list clears the
            // selection.
            if (y > 30 && y < this.getHeight()-50) 
            {
                if ((selectedSongIndex == (y - 33) / LINE_HEIGHT + scrollIndex)  && bSongSelected && !bKeyOnScreen) 
                {
                    bSongSelected = false;
                } 
                else 
                {
                    selectedSongIndex = (y - 33) / LINE_HEIGHT + scrollIndex;
                    if (selectedSongIndex < playList.size()) 
                    {
                        bSongSelected = true;
                    }
                    else 
                    {
                        bSongSelected = false;
                    }
                }
            }
        }
        else 
        {
            // Press flags from the previous event are cleared, so an icon stays highlighted only
            // for the event that set it.
            bLeftArrowClicked  = false;
            bRightArrowClicked = false;
            bUpArrowClicked    = false;
            bDownArrowClicked  = false;
            bDeleteTailClicked = false;
            bDeleteHeadClicked = false;
           
            // Taps in the forward/back area of the map view are consumed here, so they neither
            // store points nor pan.
            if (x > this.getWidth()-50 && x < this.getWidth()-25 && !bKeyOnScreen && y > this.getHeight()-20 && y < this.getHeight()) 
            {
                bLeftArrowClicked = false;
            }
            else if (x > this.getWidth()-20 && x < this.getWidth() && !bKeyOnScreen && y > this.getHeight()-20 && y < this.getHeight()) 
            {
                // Random on/off
                bRandomMapItems = !bRandomMapItems;
                bToolTip = true;
                sToolTip = l.TOOLTIP_RANDOMIZE;
                bPlayListModified = true;
            }
            else if (x >= 25 && x < 50 && !bKeyOnScreen && y > this.getHeight()-20 && y < this.getHeight()) 
            {
                // delete all map points, the second click confirms
                if (bClickedTwice) 
                {
                    bClickedTwice = false;
                    mapPoints.removeAllElements();
                    bPlayListModified = true;
                    mGraphics.drawImage(mMapImage, iMoveX, iMoveY, Graphics.TOP | Graphics.LEFT);
                }
                if ( !bToolTip && !mapPoints.isEmpty() ) 
                {
                    bClickedTwice = true;
                    bToolTip = true;
                    sToolTip = l.TOOLTIP_DELETE;
                }	                
            }
            else if (x > 0 && x < 25 && !bKeyOnScreen && y > this.getHeight()-20 && y < this.getHeight() && mapPoints.size() <= (MAX_PATH_LENGTH + 1) ) 
            {
                // Drawing mode
                bDrawing = !bDrawing;
                bToolTip = true;

                sToolTip = "";
                if (bDrawing) 
                {
                    if (bPlaylistNeverShown) 
                    {
                        sToolTip = l.TOOLTIP_PENCIL;
                    }
                }
                else 
                {
                    if (!mapPoints.isEmpty()) 
                    {
                        if (!bRubbed) 
                        {
                            sToolTip = l.TOOLTIP_RUBBER;
                        }
                    }
                    else 
                    {
                        if (!bPencilGrayClicked) 
                        {
                            sToolTip = l.TOOLTIP_PENCIL_START;
                        }
                    }
                }
                this.repaint();
            }
            else if (x >= 25 && x < 50  && y > this.getHeight()-45 && y < this.getHeight()-25 && mapPoints.size() > 0) 
            {
                // delete tail map point
                if (!bDrawing) 
                {
                    mapPoints.removeElementAt(mapPoints.size()-1);
                    mGraphics.drawImage(mMapImage, iMoveX, iMoveY, Graphics.TOP | Graphics.LEFT);
                    bPlayListModified = true;
                    bDeleteTailClicked = true;
                    bRubbed = true;
                    drawPath(true);
                    this.repaint();
                }
                else
                {
                	storeMapPoint(x, y);
                }
            }
            else if (x > 0 && x < 25 && y > this.getHeight()-45 && y < this.getHeight()-20 && mapPoints.size() > 0) 
            {
                // delete head map point
                if (!bDrawing) 
                {
                    mapPoints.removeElementAt(0);
                    bPlayListModified = true;
                    mGraphics.drawImage(mMapImage, iMoveX, iMoveY, Graphics.TOP | Graphics.LEFT);
                    bDeleteHeadClicked = true;
                    bRubbed = true;
                    drawPath(true);
                    this.repaint();
                }
                else
                {
                	storeMapPoint(x, y);
                }
            }
            else if (x > this.getWidth()-50 && x < this.getWidth()-25 && !bKeyOnScreen && y > this.getHeight()-45 && y < this.getHeight()-20 && (mapPoints.size() > 0 || player.isPlaying()) ) 
            {
                // play stop
                if ( player.isPlaying() ) 
                { 
                    player.stopPlayer();
                	bShowPlayer = false;
                } 
                else 
                { 
                	if ( mapPoints.size() > 0) 
                	{
                		// The playlist is rebuilt only if the path or the random setting changed,
                		// and it is handed to the player before start.
                		if (bPlayListModified) 
                		{
                			playList.build(mapPoints, grid, bRandomMapItems, iMapItemsCount);
                			bPlayListModified = false;
                		}
                		player.initPlayList(playList);
                		player.start(bRemote, 0);
                		bShowPlayer = true;
                	}
                }
            }
            else if (x > this.getWidth()-25 && x < this.getWidth() && !bKeyOnScreen && y > this.getHeight()-45 && y < this.getHeight()-20 && mapPoints.size() > 0) 
            {
                // show playlist
                if (bPlayListModified) 
                {
                    playList.build(mapPoints, grid, bRandomMapItems, iMapItemsCount);
                    bPlayListModified = false;
                }
                player.initPlayList(playList);
                bShowPlaylist = true;
                bSongSelected = false;
                bPlaylistNeverShown = false;
            }                
            else if (x > this.getWidth()/2-10 && x < this.getWidth()/2+10 && y > this.getHeight()-25 && y < this.getHeight()) 
            {
                // move down mapPoint
                bDownArrowClicked = true;
                moveVertical(MOVE_DOWN);
            }
            else if (x > this.getWidth()/2-10 && x < this.getWidth()/2+10 && y > this.getHeight()-45 && y < this.getHeight()-25) 
            {
                // move up mapPoint
                bUpArrowClicked = true;
                moveVertical(MOVE_UP);
            }
            else if (x > this.getWidth()/2-30 && x < this.getWidth()/2-10 && y > this.getHeight()-35 && y < this.getHeight()-15) 
            {
                // move left mapPoint
                bLeftArrowClicked = true;
                moveHorizontal(MOVE_LEFT);
            }
            else if (x > this.getWidth()/2+10 && x < this.getWidth()/2+30 && y > this.getHeight()-35 && y < this.getHeight()-15) 
            {
                // move right mapPoint
                bRightArrowClicked = true;
                moveHorizontal(MOVE_RIGHT);
            }	
            else
            {
                // Setting bKeyOnScreen first lets storeMapPoint accept a single tap as well as a
                // drag. moveScreen then pans when the finger is near an edge, so drawing toward an
                // edge scrolls the map.
                if (bDrawing) 
                {
                	bKeyOnScreen = true;
                	bPlayListModified = true;
                    storeMapPoint(x, y);
                }
                else
                {
                	showSong(x, y);
                }
                moveScreen(x, y);
            }
        }
        drawPath(false);
        this.repaint();
    }

    /**
     * Pressed and repeated keys share one handler, so holding a key keeps panning or zooming.
     */
    protected void keyPressed(int keyCode) 
    {
        // Direct KeyCodes
        keyCodeManager(keyCode);
    }

    protected void keyRepeated(int keyCode) 
    {
        // Direct KeyCodes
        keyCodeManager(keyCode);
    }

    /**
     * A press hides the current tooltip and starts the tap dot at gray 50 at the touch point.
     */
    protected void pointerPressed (int x, int y) 
    {
        bToolTip = false;
        bFeedback = true;
        iFeedbackColor = 50;
        iFeedbackX = x;
        iFeedbackY = y;
        pointerManager(x, y);
    }

    /**
     * A drag disarms delete-all and marks the finger as down, which hides the controls and lets
     * storeMapPoint accept points.
     */
    protected void pointerDragged (int x, int y) 
    {
        bToolTip = false;
        bClickedTwice = false;
        bKeyOnScreen = true;
        pointerManager(x, y);
    }

    /**
     * On release the controls come back, the startup hint logic may run again, and the player bar
     * stays only while audio plays.
     */
    protected void pointerReleased (int x, int y) 
    {
        bStartUpToolTip = true;
        bKeyOnScreen = false;
        pointedSong = "";
        if (!player.isPlaying()) 
        {
            bShowPlayer = false;
        }
        this.repaint();
    }

    /**
     * Draws only when the path length changed or bForce is set. The full branch runs on every
     * fifth length (including 0, so an empty path never reaches lastElement) and redraws every dot
     * as a gradient. Otherwise only the newest dot is drawn, relying on earlier dots already in
     * the buffer.
     */
    private void drawPath (boolean bForce) 
    {
        iSize = STEP_SIZE*(iZoomLevel+1);
        iLen = mapPoints.size();
        if (iOldPathLength != iLen || bForce) 
        {
            iOldPathLength = iLen;
            if ((iLen % 5 == 0) || bForce) 
            {
                Enumeration e = mapPoints.elements();
                while (e.hasMoreElements()) 
                {
                    mapPoint = (MapPoint)e.nextElement();
                    iLen--;
                    // Older dots get darker by 0x010102 per step, with newest white. In a 3-point
                    // path the oldest dot is 0xFFFFFF - 0x020204 = 0xFDFDFB. Black needs iLen of
                    // 255 or more, which a path of at most 126 points does not reach.
                    if ((iLen)*0x010102 < 0xFFFFFF) 
                    {
                        mGraphics.setColor(0xFFFFFF - iLen*0x010102);
                    } 
                    else 
                    {
                        mGraphics.setColor(0x000000);
                    }	                    
                    // Scales an unzoomed coordinate by (1 + zoom/4) and adds the pan. At zoom 2, x
                    // = 100 becomes 100 + 25*2 = 150 plus iMoveX. The dot's bounding box starts at
                    // that point.
                    mGraphics.fillArc(mapPoint.getX() + mapPoint.getX()/scaleFactor*iZoomLevel + iMoveX, mapPoint.getY() + mapPoint.getY()/scaleFactor*iZoomLevel + iMoveY, iSize, iSize, 0, 360);
                }
            } 
            else 
            {
                mapPoint = (MapPoint)mapPoints.lastElement();
                mGraphics.setColor(0xFFFFFF);
                mGraphics.fillArc(mapPoint.getX() + mapPoint.getX()/scaleFactor*iZoomLevel + iMoveX, mapPoint.getY() + mapPoint.getY()/scaleFactor*iZoomLevel + iMoveY, iSize, iSize, 0, 360);
            }
        }
    }

    /**
     * Maps the touch to a grid unit and shows that unit's song name in the player bar, or clears
     * the name when the unit has no item. repaint only requests a paint, so the name set after it
     * is what the next paint shows.
     */
    private void showSong (int x, int y) 
    {
        mapPoint = createMapPoint(x, y);
        mapItem  = grid.getMapItem(mapPoint.getUnitId(), bRotate);
        if (mapItem != null) 
        {
        	bShowPlayer = true;
        	this.repaint();
            pointedSong = mapItem.getTrimmedName();
        }
        else 
        {
            pointedSong = "";
        }
    }

    private void storeMapPoint (int x, int y) 
    {
        // A point is kept only if the screen touch lies inside the current map image size less one
        // dot size, the path holds 125 points or fewer, a finger is down, and MapPoint.minDistance
        // accepts the spacing from the last stored point.
        int iSize = STEP_SIZE*(iZoomLevel+1);
        if (y < mMapImage.getHeight()-iSize && x < mMapImage.getWidth()-iSize && x > 0 && y > 0 && mapPoints.size() <= MAX_PATH_LENGTH && bKeyOnScreen) 
        {
            // check distance and add mapPoint
            if (MapPoint.minDistance(iOldX, iOldY, x, y, iSize)) 
            {
               iOldX = x;
               iOldY = y;
               mapPoints.addElement(createMapPoint(x, y));
            }
        }
    }

	private MapPoint createMapPoint(int x, int y) 
	{
		// Inverse of the drawPath scaling: a screen x of 150 at zoom 2 with no pan gives 150*4/6 =
		// 100.
		oX = (x - iMoveX) * scaleFactor / (scaleFactor + iZoomLevel);
		oY = (y - iMoveY) * scaleFactor / (scaleFactor + iZoomLevel);
		// Converts a screen touch to base map coordinates by removing the pan offset and the zoom,
		// then to a grid unit index by proportion. On a 240 px wide map with 10 units, oX=120
		// gives uX=5. The stored oX/oY are unzoomed, as drawPath expects.
		uX = (oX*grid.getUNITS_X()/mapWidth);
		uY = (oY*grid.getUNITS_Y()/mapHeight);
		return new MapPoint(oX, oY, grid.getUnitId(uX, uY));
	}

    /**
     * Allowed below MAX_ZOOM in either direction, and at MAX_ZOOM only outward. Zooming out at
     * level 0 passes the first test but not the second, so nothing changes. The new size comes
     * from the base size: 240 px wide going from level 1 to level 2 gives 240 + 60*2 = 360. The
     * gray fill covers screen area a smaller map no longer reaches. The pan offsets are kept as
     * they are.
     */
    private void zoom (short direction) 
    {
        if ( ( iZoomLevel < MAX_ZOOM ) || ( iZoomLevel > MAX_ZOOM - 1 && direction == ZOOM_OUT ) ) 
        {
            int x_new = mapWidth + mapWidth/scaleFactor*(iZoomLevel+direction); 
            int y_new = mapHeight + mapHeight/scaleFactor*(iZoomLevel+direction);

            if (iZoomLevel > 0 || direction  == ZOOM_IN) 
            {
                scaledInt = DrawUtils.reescalaArray ( rawInt, mapWidth, mapHeight, x_new, y_new );
				mMapImage = Image.createRGBImage(scaledInt, x_new, y_new, true);

				mGraphics.setColor(170, 170, 170);
                mGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                mGraphics.drawImage( mMapImage, iMoveX, iMoveY, Graphics.TOP | Graphics.LEFT);
                iZoomLevel += direction;
            }
        }
    }   

    private void moveScreen (int x, int y) 
    {
        // move if selection is near a screen border
        if (x > this.getWidth()-PIXELS_TO_BORDER ) 
        {
            // move map to left
            moveHorizontal(MOVE_RIGHT);
        }
        if (x < PIXELS_TO_BORDER) 
        {
            // move map to right
            moveHorizontal(MOVE_LEFT);
        }
        if (y < PIXELS_TO_BORDER) 
        {
            // move map down
            moveVertical(MOVE_UP);
        }	
        if (y > this.getHeight()-PIXELS_TO_BORDER) 
        {
            // move map up
             moveVertical(MOVE_DOWN);
        }
    }

    private void moveHorizontal (short direction) 
    {
        // The step grows with zoom: 13 px at level 0, 61 px at level 4.
        iStep = (STEP_SIZE*(iZoomLevel+1)+1);
        if (this.getWidth() < mMapImage.getWidth() || this.getWidth() < mMapImage.getWidth() && direction == MOVE_LEFT && iMoveX < 0) 
        {
            int tStep = 0;
            // Finds the largest shift, up to iStep, that keeps the screen's right edge inside the
            // map. Example: screen 240, map 300, iMoveX -55, moving right, so 240 + 55 + i - 1 <
            // 300 holds for i up to 5. The break at i = 6 leaves tStep = 4 and iMoveX = -59.
            // Moving left while panned passes every i, and the result is clamped to 0.
            for (int i = 0; i <= iStep; i++) 
            {
                if ((this.getWidth() < mMapImage.getWidth() && (this.getWidth() - iMoveX + i*direction - 1 < mMapImage.getWidth() && iMoveX - i*direction - 1 <= 0))
                        || (this.getWidth() < mMapImage.getWidth() &&  (direction == MOVE_LEFT && iMoveX < 0))  ) 
                {
                    tStep = i;
                }
                else 
                {
                    tStep = tStep - 1;
                    break;
                }
            }
            iMoveX = iMoveX - (tStep * direction);
            if (iMoveX > 0) 
            {
                iMoveX = 0;
            }
        } 
        else 
        {
            // A map no narrower than the screen cannot pan, so the offset returns to 0.
            iMoveX = 0;
        }
        // Redraws the map at the new offset and then the full path. Screen area outside the map is
        // not cleared here.
        mGraphics.drawImage(mMapImage, iMoveX, iMoveY, Graphics.TOP | Graphics.LEFT);
        drawPath(true);
    }

    private void moveVertical (short direction) 
    {
        // Same stepping as moveHorizontal, using heights and iMoveY.
        iStep = (STEP_SIZE*(iZoomLevel+1) + 1);
        if (this.getHeight() < mMapImage.getHeight() || this.getHeight() < mMapImage.getHeight() && direction == MOVE_UP && iMoveY < 0) 
        {
            int tStep = 0;
            for (int i = 0; i <= iStep; i++) 
            {
                if ((this.getHeight() < mMapImage.getHeight() && (this.getHeight() - iMoveY + i*direction - 1 < mMapImage.getHeight() && iMoveY - i*direction - 1 <= 0))
                        || (this.getHeight() < mMapImage.getHeight() && (direction == MOVE_UP && iMoveY < 0) ) ) 
                {
                    tStep = i;
                } 
                else 
                {
                    tStep = tStep - 1;
                    break;
                }
            }
            iMoveY = iMoveY - (tStep * direction);
            if (iMoveY > 0) 
            {
                iMoveY = 0;
            }
        }
        else 
        {
            iMoveY = 0;
        }
        mGraphics.drawImage(mMapImage, iMoveX, iMoveY, Graphics.TOP | Graphics.LEFT);
        drawPath(true);
    }
    
    /**
     * Draws the menu bar image at x 0. paint uses an offset of height-50 for the bottom controls
     * and -12 for the top bar.
     */
    private void drawBar(Graphics g, int heightoffset)
    {
    	g.drawImage(mWhitebar, 0, heightoffset, Graphics.TOP | Graphics.LEFT);
    }
}
