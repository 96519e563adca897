package player;

import io.FileHandler;
import io.HttpHandler;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import manager.PropertyManager;

import map.MapItem;
import map.MapItemList;

import utils.StringUtils;

public class AudioPlayer implements Runnable {

    private static final String STOP = "STOP";
    private static final String MIMETYPE_MP3 = "audio/mpeg";
    private static final String MIMETYPE_WAV = "audio/x-wav";
    
    private Player player;
    private String mp3Server;
    private String localmp3directory;
    private String remoteServer;
    private MapItem mapItem;
    private String name;
    private String trimmedName;
    private String playListName;
    private boolean bRemote;
    private boolean bPlaying;
    private boolean bDemo;
    private MapItemList playList;
    private int currentItemIndex;
    private VolumeControl vc;
    private boolean bDummy;

    public String getRemoteServer() {
        return remoteServer;
    }
    
    /**
     * Inits the audioplayer.
     * @param pm The PropertyManager from which the parameters are retrieved.
     */
    public AudioPlayer(PropertyManager pm) {
                
        this.mp3Server = pm.getProperty(PropertyManager.MP3_SERVER);
        this.remoteServer = pm.getProperty(PropertyManager.REMOTE_SERVER);
        this.localmp3directory = pm.getProperty(PropertyManager.LOCAL_MP3_DIRECTORY);
        // Mode "0" is demo and "2" is remote; any other value plays on the device. A missing mode
        // property makes equals fail here.
        this.bDemo = pm.getProperty(PropertyManager.MODE).equals("0");
        this.bRemote = pm.getProperty(PropertyManager.MODE).equals("2");
        
        this.bPlaying = false;
        this.playListName = pm.getProperty(PropertyManager.PLAYLIST_NAME);
        this.currentItemIndex = 0;
        
        bDummy = true;

    }
    
    /**
     * Inits the internal playlist from a given MapItemList.
     * @param playList The MapItemList which is used as playlist.
     */
    public void initPlayList(MapItemList playList){
        this.playList = playList;
    }    
    
    /**
     * Inits the playlist from a given MapItem --> creates a new MapItemList.
     * @param mapItem The MapItem which is put in a dummy playlist.
     */
    public void initPlayList(MapItem mapItem){
        // create new Maplist with playListName            

        this.playList = new MapItemList(playListName);
        // Guarantees the playlist holds exactly the one item, with index 0.
        this.playList.removeAllElements();

        // add the MapItem mapItem to the list in order to play the song.
        this.playList.addElement(mapItem);
    }

    /**
     * Starts to play an song from the specified position and sets the player mode.
     * First looks for the file in the jar file, then in a folder specified by <code>localmp3directory</code>. If not found there then <code>mp3Server</code>.
     * If <code>mode</code> is set to demo, the playlist is iterated although no songs are played.
     * 
     * @param bRemote If set true the songs are requested from the remote server.
     *
     * @param startFrom The position from which the song is played.
     */
    public void start(boolean bRemote, int startFrom) {
        this.setBRemote(bRemote);
        this.bPlaying = true;
        this.currentItemIndex = startFrom;

        // Each start spawns a new playback thread; starting again while playing runs two in
        // parallel.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Stops the player. If <code>bRemote</code>, a stop request is sent to the remote server else a local stop is commited.
     */
    public void stopPlayer() {

        this.bPlaying = false;
        // The next start plays the dummy clip again before the chosen song.
        bDummy = true;

        if (this.bRemote) {
            // In remote mode only the server is told to stop; a local player, if any, keeps
            // running.
            new HttpHandler(remoteServer + STOP);
        } else {
            try {
                if (this.player != null) {
                    this.player.stop();
                    this.player.deallocate();
                }
            } catch (MediaException mex) {
            }
        }
    }
    
    /**
     * Internal helper method, releases the current player and restarts playback at the current index.
     */
    private void skip(){

        bDummy = true;
        try{
            // A null or already closed player only throws into the empty catch, so skipping before
            // anything played still reaches run(). The field is cleared first, so the stop that the
            // released player still reports is not taken for the current song's.
            Player released = this.player;
            this.player = null;
            released.deallocate();
            released.close();
        }catch(Exception e){

        }
        // Runs on the caller's thread, not a new one; because bDummy is set, a local skip plays
        // the dummy clip first and then the chosen item.
        run();
    }

    /**
     * Plays the next song in the <code>playList</code> if available and increments the currentItemIndex.
     */
    public void forward(){
        ++this.currentItemIndex;
        skip();
    }
    
    /**
     * Plays the previous song in the <code>playList</code> if available and decrements the currentItemIndex.
     */
    public void backward() {
        
        --this.currentItemIndex;
        skip();
    }
    
    public void moveDown(int index) {
        // interchange with row below

        if (index < this.playList.size() - 1) {
            // The copy goes two slots ahead, because the original still sits at index; removing
            // index afterwards leaves it one row lower, e.g. [A,B,C] with index 0 gives [B,A,C].
            this.playList.insertElementAt(this.playList.elementAt(index), index + 2);
            this.playList.removeElementAt(index);
        }

    }

    public void moveUp(int index) {

        if (index > 0) {
            // Inserting before index shifts the original to index + 1, which is why that slot is
            // removed, e.g. [A,B,C] with index 2 gives [A,C,B].
            this.playList.insertElementAt(this.playList.elementAt(index), index - 1);
            this.playList.removeElementAt(index + 1);
        }
    }

    /**
     * Runs the player. Checks the mode and the boolean getters first.
     * Extracts the name of the current song from the playlist.
     * Opening follows a specific way:
     * First looks for the file in the jar file, then in a folder specified by <code>localmp3directory</code>. If not found there then <code>mp3Server</code>.
     * If <code>mode</code> is set to demo, the playlist is iterated although no songs are played.
     */
    public void run() {
        
        String mimeType = "";

        // Out-of-range indices, e.g. after forward() past the end or backward() before 0, make
        // run() do nothing, and the index is left as it is.
        if ((this.getCurrentItemIndex() < this.playList.size()) && (this.getCurrentItemIndex() >= 0)
                && bPlaying) {

            // In local mode the first run after a start, skip or stop plays the bundled dummy clip
            // instead of the playlist item; the index is decremented so the END_OF_MEDIA handler's
            // increment lands back on the requested item, e.g. start(false, 3) plays the dummy at
            // index 2, then item 3. Demo mode plays no clip, so it takes the item at once.
            if(bDummy && (!bRemote) && (!bDemo)){
                this.mapItem = new MapItem("/resources/dummy.mp3");
                bDummy = false;
                // Needs currentItemIndex to be at least 0 on entry, which the bounds check above
                // guarantees; with index 0 it drops to -1 and END_OF_MEDIA brings it back to 0.
                this.currentItemIndex--;
                this.trimmedName = "Prepearing song...";
            }else{
                this.mapItem = (MapItem) playList.elementAt(this.getCurrentItemIndex());
                this.trimmedName = this.mapItem.getTrimmedName();
            }
            
            this.name = mapItem.getName();

            // Demo mode creates no player and so never fires END_OF_MEDIA; the index stays where
            // run() left it.
            if (bDemo) { // no player, just in demo mode
                this.bPlaying = true;
                this.trimmedName = "No songs are played in demo mode.";

            } else if (bRemote) { // the remote server is asked to play the song
                System.out.println("Sending HTTP request " + this.remoteServer + this.mp3Server + this.name);
                new HttpHandler(this.remoteServer + this.mp3Server + this.name);

            } else { // play files on the device
                try {
                    // The stream that tests for the song in the jar is the one handed to the player.
                    InputStream songInJar = this.getClass().getResourceAsStream(name);
                    if (songInJar != null) { // test to see if song is in jar
                        System.out.println("playing " + this.name);
                        this.player = Manager.createPlayer(songInJar, MIMETYPE_MP3);

                    } else if (FileHandler.fileExists(this.localmp3directory + this.name)) { // local mp3 exists

                        // Names ending in neither suffix keep an empty mime type.
                        if (this.name.endsWith("wav")) {
                            mimeType = MIMETYPE_WAV;
                        }

                        if (this.name.endsWith("mp3")) {
                            mimeType = MIMETYPE_MP3;
                        }

                        this.trimmedName = "Loading from device...";

                        System.out.println("local playing: " + this.localmp3directory + this.name);
                        this.player = Manager.createPlayer(FileHandler.fileGetAsStream(this.localmp3directory + this.name), mimeType);

                    } else { //  streaming from mp3-server
                        this.trimmedName = "Loading from network...";
                        System.out.println("streaming from: " + StringUtils.URLEncode(this.mp3Server + this.name));
                        // Without a mime type the player infers the format from the URL.
                        this.player = Manager.createPlayer(StringUtils.URLEncode(this.mp3Server + this.name));
                    }

                    this.player.addPlayerListener(new PlayerActionListener());
                    this.player.realize();
                    // A player without volume control leaves vc null and plays at its default
                    // level.
                    this.vc = (VolumeControl)this.player.getControl("VolumeControl");
                    if (vc != null){
                        vc.setLevel(60);
                    }
                    // Once the player is realized, a real item's name replaces the loading status
                    // text; the dummy clip's name is not shown.
                    if(!"dummy".equals(mapItem.getTrimmedName())){
                        trimmedName  = mapItem.getTrimmedName();
                    }
                    this.player.start();
                } catch (Exception ex) {
                    // A failed open leaves bPlaying true and the previous player reference
                    // untouched.
                    this.trimmedName = "Song not found. Check Settings!";
                    System.err.println("Audioplayer:" + ex.getMessage());
                }
            }
        }
    }

    
    /**
     * Sets the player mode.
     * @param bRemote New player mode.
     */
    public void setBRemote(boolean bRemote) {
        this.bRemote = bRemote;
    }
    
    
    /**
     * Internal helper class with listener implementation.
     */
    private class PlayerActionListener implements PlayerListener {

        public void playerUpdate(Player player, String event, Object eventData) {

            try {
                // Events of a player that skip() has released no longer move the playlist.
                if (player != AudioPlayer.this.player) {
                    return;
                }

                if (event.equals(PlayerListener.STOPPED)
                        || event.equals(PlayerListener.STOPPED_AT_TIME)
                        || event.equals(PlayerListener.ERROR)) {

                    player.deallocate();
                    player.close();
                    // Clears only the parameter, not the field; getCurrentTime() keeps seeing the
                    // closed player and returns an empty string.
                    player = null;
                    bPlaying = false;
                    bDummy = true;
                    
                    // Any stop or error rewinds the playlist to its first item, so a later start
                    // without an explicit position begins from the top.
                    currentItemIndex = 0;
                    
                } else if (event.equals(PlayerListener.END_OF_MEDIA)) {
                    player.deallocate();
                    player.close();
                    player = null;
                    // Covers the last item; the dummy clip's decremented index is always below
                    // this limit, so the real song still follows it.
                    if (currentItemIndex >= playList.size() - 1) {
                        bPlaying = false;
                        bDummy = true;
                        currentItemIndex = 0;

                    } else if(bPlaying){

                        // Advances the index and runs the next item on the listener's thread
                        // rather than starting a new one.
                        ++currentItemIndex;
                        run();
                    }
                } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                    // Pause...
                    player.stop();
                    bPlaying = false;
                    bDummy = true;

                } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
                    // Resume...
                    player.start();
                } else if (event.equals(PlayerListener.STARTED)){
                    bPlaying = true;
                }

            } catch (Exception e) {
                System.err.println("PlayerActionListener:" + e.getMessage());
            }
        }
    }

    /**
     * Gets the playback state.
     * @return True while playback is active.
     */
    public boolean isPlaying() {
        
        return this.bPlaying;
    }

    /**
     * Gets the name of the current song, either via streaming or local.
     * @return Current song's name.
     */
    public String getCurrentSong(){
        
        // Never returns null, so callers can show the value directly before anything has played.
        if (trimmedName == null) trimmedName = " ";
        return trimmedName;
    }

    /**
     * Gets the current time.
     * @return Time as a String with m:ss, or a status text while the player is being prepared.
     */
    public String getCurrentTime() {
        String sMinute = "0";
        String sSecond = "0";
        long seconds;
        String sTime = "";

        if (( this.player != null) && (this.player.getState() != Player.CLOSED) && (this.player.getMediaTime() != Player.TIME_UNKNOWN)) {

            // Media time is in microseconds, e.g. 125000000 gives 125 s, shown as "2:05".
            seconds = this.player.getMediaTime() / 1000000L;

            sMinute = Long.toString(seconds / 60L);
            sSecond = String.valueOf(seconds % 60L);

            // Add a leading zero to the second (if needed)
            if ((seconds % 60L) < 10) {
                sSecond = "0" + sSecond;
            }
            sTime = sMinute + ":" + sSecond;
            return sTime;

        } else if(this.player != null){
            // States not listed, such as STARTED with an unknown time, return an empty string.
            switch(this.player.getState()){
                case Player.UNREALIZED:
                    sTime = "Realizing...";
                    break;
                case Player.REALIZED:
                    sTime = "Prefetching...";
                    break;
                case Player.PREFETCHED:
                    sTime = "Starting...";
                    break;
            }
        }

        return sTime;
    }

    /**
     *  Gets the position of the current song in the playlist.
     * @return The position.
     */
    public int getCurrentItemIndex() {
        return currentItemIndex;
    }
    
    /**
     * Gets the length of the playlist.
     * @return Size () of playlist.
     */
    public int getPlayListLength(){
        return this.playList.size();
    }
}
