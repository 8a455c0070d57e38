/*
 * Connects a WebView page to a Media3 playback session. The constructor connects a MediaBrowser to
 * PlaybackService in the background, and the page's calls (setSongs, resume, pause, mute and the
 * seeks) then drive that browser. Player changes go back to the page as JavaScript calls on
 * window.PLAYER_JOB. On each is-playing change the page gets the duration and the playing state,
 * it gets the position once a second while playing, and it gets next() when playback stops within
 * two seconds of the end. The notification's skip buttons reach the page through update.
 */
package holdings.kplus.Player;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.MediaBrowser;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import holdings.kplus.musiciom.App;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayController implements Observer {
    private ListenableFuture<MediaBrowser> browserFuture;
    private MediaBrowser mediaBrowser;

    private ListenableFuture<MediaController> controllerFuture;
    private MediaController mediaController;
    private WebView webView;
    //=============================================================Player State
    private int playingState=3; //{1:playing,2:paused,3:ended}

    //===============getting the current status
    private static boolean THREAD=false;
    /**
     * Handler() binds to the looper of the thread that builds this controller, so the position
     * runnable runs on that thread.
     */
    private Handler handler=new Handler();
    private Runnable runnable;
    //=================================================================Song
    private JSONObject song;



    /**
     * Registers with the application object, which is the same object PlaybackService calls
     * notifyObservers on for the notification's skip buttons.
     */
    public PlayController(Context context, WebView webView) {
        this.webView=webView;
        ((App)context.getApplicationContext()).register(this);
        SessionToken sessionToken =
                new SessionToken(context, new ComponentName(context, PlaybackService.class));
        // The connection completes in the background. Until the listener below runs, mediaBrowser
        // is null and none of the playback methods can be used.
        browserFuture = new MediaBrowser.Builder(context, sessionToken).buildAsync();

        // directExecutor runs this callback on whichever thread completes the future. A failed
        // connection is rethrown there as an unchecked exception.
        browserFuture.addListener(
                () -> {
                    try {
                        MediaBrowser browser =  browserFuture.isDone() ? browserFuture.get() : null;
                        this.mediaBrowser=browser;
                        if (browser != null) {
                            browser.addListener(new Player.Listener(){
                                @Override
                                public void onIsPlayingChanged(boolean isPlaying) {
                                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                                    // This skips an unknown duration, because Media3 reports
                                    // C.TIME_UNSET, which is negative. Otherwise milliseconds
                                    // become whole seconds: 215000 gives setDuration(215).
                                    if(mediaBrowser.getDuration()>1){
                                        webView.evaluateJavascript("javascript: window.PLAYER_JOB.setDuration("+mediaBrowser.getDuration()/1000+")",null);
                                    }
                                    // playingState filters out repeats so the page only hears real
                                    // changes: 3 or 2 becomes 1 when playback starts, and 1
                                    // becomes 2 when it stops.
                                    if(isPlaying && playingState!=1 ){
                                        playingState=1;
                                        webView.evaluateJavascript("javascript: window.PLAYER_JOB.setPlayingState(1)",null);
                                    }
                                    if(!isPlaying && playingState==1 ){
                                        playingState=2;
                                        webView.evaluateJavascript("javascript: window.PLAYER_JOB.setPlayingState(2)",null);
                                    }
                                    if(isPlaying){
                                        startThread();
                                    }else{
                                        stopThread();
                                        // A stop within the last 2000 ms counts as the song
                                        // ending. With duration 215000 and position 213500 (more
                                        // than 213000), the state becomes 3 and the page is asked
                                        // for the next song, after it has already received
                                        // setPlayingState(2) above.
                                        if (mediaBrowser.getCurrentPosition() > (mediaBrowser.getDuration() - 2000)) {
                                            playingState=3;
                                            webView.evaluateJavascript("javascript: window.PLAYER_JOB.next()",null);
                                        }
                                    }

                                }
                            });
                        }

                    } catch (ExecutionException | InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                },
                MoreExecutors.directExecutor());
    }


    /**
     * THREAD is static, so it is shared by every PlayController, and it keeps only one one-second
     * chain going. The runnable reschedules itself only while the browser reports playing, so the
     * chain also ends when playback stops. Positions are sent as whole seconds in a quoted string:
     * 73400 ms gives '73'.
     */
    private void startThread(){
        if(!THREAD){
            THREAD=true;
            runnable=() -> {
                if(mediaBrowser.isPlaying()){
                    webView.evaluateJavascript("javascript: window.PLAYER_JOB.setCurrentPosition('"+mediaBrowser.getCurrentPosition()/1000+"')",null);
                    handler.postDelayed(runnable,1000);
                }
            };
            handler.postDelayed(runnable,1000);
        }
    }

    /**
     * Cancels the pending tick. Clearing THREAD lets the next startThread build a new runnable.
     */
    private void stopThread(){
        if(THREAD){
            THREAD=false;
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Stops the ticker and releases the connection futures, which disconnects from
     * PlaybackService. After this mediaBrowser is null, so no playback method may be called.
     */
    public void onStop() {
        stopThread();
        if (controllerFuture != null) {
            MediaController.releaseFuture(controllerFuture);
            mediaController=null;
        }
        controllerFuture = null;
        if (browserFuture != null) {
            MediaBrowser.releaseFuture(browserFuture);
            mediaBrowser=null;
        }
        browserFuture = null;
    }


    /**
     * Replaces the current song and starts it at once. Any exception, such as a missing or
     * mistyped JSON key, is printed and then ignored.
     */
    public void setSongs(JSONObject song){
        this.song=song;
        try {
            play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs the keys id (an int), mp3, artist, title and art: id 42 gives the media id "m-42". The
     * single item replaces the browser's playlist, and prepare with playWhenReady starts playback
     * once it has loaded.
     */
    private void play() throws JSONException {
        MediaItem mediaItem =
                new MediaItem.Builder()
                        .setMediaId("m-"+this.song.getInt("id"))
                        .setUri(Uri.parse(this.song.getString("mp3")))
                        .setMediaMetadata(
                                new MediaMetadata.Builder()
                                        .setArtist(this.song.getString("artist"))
                                        .setTitle(this.song.getString("title"))
                                        .setArtworkUri(Uri.parse(this.song.getString("art")))
                                        .build())
                        .build();
        mediaBrowser.setMediaItem(mediaItem);
        mediaBrowser.prepare();
        mediaBrowser.setPlayWhenReady(true);
        mediaBrowser.play();
    }

    /**
     * resume and pause each do nothing when the player is already in the requested state.
     */
    public void resume(){
        if(!this.mediaBrowser.isPlaying()){
            this.mediaBrowser.play();
        }
    }
    public void pause(){
        if(this.mediaBrowser.isPlaying()){
            this.mediaBrowser.pause();
        }
    }

    /**
     * Changes the device mute only when flag differs from the current state, and shows the system
     * volume UI when it does.
     */
    public void mute(boolean flag){
        if(this.mediaBrowser.isDeviceMuted()){
            if(!flag){
                this.mediaBrowser.setDeviceMuted(false, C.VOLUME_FLAG_SHOW_UI);
            }
        }else{
            if(flag){
                this.mediaBrowser.setDeviceMuted(true, C.VOLUME_FLAG_SHOW_UI);
            }
        }
    }


    public void rewind(int seconds){
        //TODO: handle rewind smoothly
        this.mediaBrowser.seekBack();
    }
    public void forward(int seconds){
        //TODO: handle forward smoothly
        this.mediaBrowser.seekForward();
    }

    /**
     * Converts seconds to milliseconds as a long: 90 gives 90000.
     */
    public void seekTo(int seconds){
        this.mediaBrowser.seekTo(seconds*1000L);
    }

    /**
     * Passes only the "next" and "previous" messages to the page and ignores any other message.
     */
    @Override
    public void update(String message) {
        if(message.equals("next")){
            webView.evaluateJavascript("javascript: window.PLAYER_JOB.next()",null);
        }else if(message.equals("previous")){
            webView.evaluateJavascript("javascript: window.PLAYER_JOB.previous()",null);
        }
    }
}
