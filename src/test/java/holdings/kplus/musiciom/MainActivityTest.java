/*
 * Runs the app under Robolectric against a real PlaybackService and drives it the way the page and
 * the notification do. Each test gets a fresh service and an activity launched from the manifest's
 * launcher intent, with the service's binder handed to its bind request; stop destroys both unless
 * the test already destroyed the activity. Page calls go through page on a separate thread, and
 * waitFor alternates main-looper tasks with clock steps until the player, or the last JavaScript
 * sent to the page, reaches the expected state. A clocked AudioTrack shadow ties playback time to
 * that clock.
 */
package holdings.kplus.musiciom;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.media3.common.Player;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionResult;

import holdings.kplus.Player.Observer;
import holdings.kplus.Player.PlaybackService;
import holdings.kplus.musiciom.databinding.ActivityMainBinding;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ClockedAudioTrack.class)
public class MainActivityTest {
    /**
     * Robolectric's AudioTrack counts all that is written as played at once, so a song would race to its end; this
     * one plays in step with the clock, as a device does.
     */
    @Implements(AudioTrack.class)
    public static class ClockedAudioTrack extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        /**
         * Frames counted as played so far, advanced only while playing and capped at what the
         * parent reports written.
         */
        private long frames;
        /**
         * Clock reading at the last play call or head query; the next query counts elapsed time
         * from here.
         */
        private long time;

        @Implementation
        @Override
        protected void play() {
            super.play();
            // Resets the reference point so time spent before play is not counted as played.
            time = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                // At 8000 Hz, 250 ms of clock while playing adds 250 * 8000 / 1000 = 2000 frames;
                // multiplying before dividing keeps steps under a second from truncating to zero.
                frames += (now - time) * track.getSampleRate() / 1000;
            }
            // Moved on even when not playing, so a paused stretch is never counted later.
            time = now;
            // The parent treats everything written as played, so its count is the ceiling: the
            // head never runs past data the player has handed over.
            frames = Math.min(frames, super.getPlaybackHeadPosition());
            return (int) frames;
        }
    }

    private ServiceController<PlaybackService> service;
    private ActivityController<MainActivity> activity;

    @Before
    public void start() {
        // Created first because launch needs its binder for the activity's bind request.
        service = Robolectric.buildService(PlaybackService.class).create();
        activity = launch(service.get());
    }

    /**
     * Starts the app as Android would: the manifest's launcher activity, with PlaybackService bound for its
     * controllers, which is the host's part, as Robolectric binds no service by itself.
     */
    static ActivityController<MainActivity> launch(PlaybackService service) {
        App app = (App) RuntimeEnvironment.getApplication();
        // Answers any bindService for PlaybackService with the service's own binder, which
        // Robolectric would not deliver by itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.onBind(new Intent(MediaSessionService.SERVICE_INTERFACE)));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails the test if the manifest's launcher is no longer MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs whatever setup left queued on the main looper, so tests start from a settled state.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @After
    public void stop() {
        // releasesOnDestroy destroys the activity and service itself; this check keeps them from
        // being destroyed twice.
        if (!activity.get().isDestroyed()) {
            activity.destroy();
            service.destroy();
        }
    }

    private MediaSession session() {
        // The tests assume the service holds its player in its first session.
        return service.get().getSessions().get(0);
    }

    private ShadowWebView webView() {
        return shadowOf(activity.get().<WebView>findViewById(R.id.web_view));
    }

    @Test
    public void startsWithEveryViewAndThePlayerConnected() {
        ActivityMainBinding binding = ActivityMainBinding.bind(activity.get().findViewById(R.id.drawer_layout));
        // Requires a controller besides the media notification's, i.e. the app's own connection to
        // the player.
        assertTrue(session().getConnectedControllers().stream()
                .anyMatch(controller -> !session().isMediaNotificationController(controller)));
        assertEquals(activity.get().getString(R.string.page_url), webView().getLastLoadedUrl());
        assertEquals(View.VISIBLE, binding.splash.getVisibility());
        // Fires the client's callback directly with the last loaded URL to show that a finished
        // load hides the splash.
        webView().getWebViewClient().onPageFinished(binding.webView, webView().getLastLoadedUrl());
        assertEquals(View.GONE, binding.splash.getVisibility());
    }

    /** Calls the page object off the main thread, as the WebView does, then runs what it handed on. */
    private void page(Consumer<MainActivity.Page> call) throws InterruptedException {
        // Fetched from the shadow under the same name the page uses, so a renamed interface fails
        // here.
        Thread thread = new Thread(() -> call.accept((MainActivity.Page) webView().getJavascriptInterface("Android")));
        thread.start();
        // Joining first ensures the runOnUiThread posts exist before idle runs them; from another
        // thread they are queued, not run inline.
        thread.join();
        shadowOf(getMainLooper()).idle();
    }

    /** ExoPlayer runs on its own threads while the main looper's clock moves only when told. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(getMainLooper());
        // At most 3000 steps; with 10 ms per idle step that is up to 30 s of simulated time before
        // the assertion below fails.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                // The real sleep gives ExoPlayer's own threads a chance to post results before the
                // clock moves again.
                Thread.sleep(2);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                // Queued tasks run one at a time so the condition is rechecked after each.
                looper.runOneTask();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Writes a silent 8 kHz 16-bit mono PCM WAV and returns the page's JSON for it. */
    private String song(int seconds) throws IOException {
        File file = File.createTempFile("song", ".wav");
        file.deleteOnExit();
        // 8000 samples per second at 2 bytes each is 16000 bytes per second, so 300 s is 4,800,000
        // bytes of data.
        int size = seconds * 16000;
        // 44 bytes is the header written below: RIFF heading, 16-byte fmt chunk and data heading;
        // WAV fields are little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size of 36 + size counts everything after its own 8 bytes; the fmt fields are
        // format 1 (PCM), 1 channel, 8000 Hz, 16000 bytes per second, 2-byte blocks, 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        Files.write(file.toPath(), wav.array());
        // Id 42 is what playsTheSongThePageSends expects back as media id m-42.
        return "{\"id\": 42, \"mp3\": \"" + Uri.fromFile(file) + "\", \"artist\": \"Artist\", \"title\": \"Title\", \"art\": \"file:///art.png\"}";
    }

    /** Sends a song and steps until the page hears that it plays. */
    private Player play(int seconds) throws Exception {
        String song = song(seconds);
        page(p -> p.setSongs(song));
        waitFor(() -> js("setPlayingState(1)"));
        return session().getPlayer();
    }

    private boolean js(String call) {
        // Compares only against the most recent script, so waitFor must see a state before a newer
        // call replaces it.
        return ("javascript: window.PLAYER_JOB." + call).equals(webView().getLastEvaluatedJavascript());
    }

    @Test
    public void playsTheSongThePageSends() throws Exception {
        page(p -> p.setSongs("{\"id\": 1, \"title\": \"no mp3\"}"));
        page(p -> p.setSongs("not json"));
        // Neither a song without mp3 nor text that is not JSON may reach the player; both leave it
        // with no items.
        assertEquals(0, session().getPlayer().getMediaItemCount());
        Player player = play(300);
        assertEquals("m-42", player.getCurrentMediaItem().mediaId);
        assertEquals("Artist", player.getMediaMetadata().artist.toString());
        assertEquals("Title", player.getMediaMetadata().title.toString());
    }

    @Test
    public void pausesAndResumes() throws Exception {
        Player player = play(300);
        page(MainActivity.Page::pause);
        // The page is told of the pause with state 2 before the player itself is checked.
        waitFor(() -> js("setPlayingState(2)"));
        assertFalse(player.isPlaying());
        page(MainActivity.Page::resume);
        waitFor(player::isPlaying);
    }

    @Test
    public void mutesAndUnmutesTheDevice() throws Exception {
        // Mute acts on the player's device mute, so it is checked without any song loaded.
        Player player = session().getPlayer();
        page(p -> p.mute(true));
        waitFor(player::isDeviceMuted);
        page(p -> p.mute(false));
        waitFor(() -> !player.isDeviceMuted());
    }

    @Test
    public void seeksInSeconds() throws Exception {
        Player player = play(300);
        page(MainActivity.Page::pause);
        // Pausing first keeps the position still while the exact millisecond checks run.
        waitFor(() -> !player.isPlaying());
        page(p -> p.seekTo(10));
        // Seconds from the page become milliseconds on the player: 10 s is 10000.
        waitFor(() -> player.getCurrentPosition() == 10000);
        page(p -> p.rewind(5));
        // Rewind moves back from the current position: 10000 - 5000 = 5000.
        waitFor(() -> player.getCurrentPosition() == 5000);
        page(p -> p.forward(5));
        waitFor(() -> player.getCurrentPosition() == 20000);
    }

    @Test
    public void tellsThePageWhenTheSongEnds() throws Exception {
        // A 3-second song keeps the run short; once it ends the page must be asked for the next
        // one.
        play(3);
        waitFor(() -> js("next()"));
    }

    /**
     * Presses a button of the foreground notification, its intent reaching the service as Android sends it, and
     * returns the button's icon.
     */
    private int press(String title) {
        // Looks the button up by title; get() fails the test if no button has that title.
        Notification.Action action = Arrays.stream(shadowOf(service.get()).getLastForegroundNotification().actions)
                .filter(a -> title.contentEquals(a.title)).findFirst().get();
        // The saved intent is what the action's PendingIntent would deliver to the service.
        service.get().onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
        return action.getIcon().getResId();
    }

    @Test
    public void notificationButtonsReachThePage() throws Exception {
        play(300);
        // The notification can appear some steps after playback starts, so the test waits for it.
        waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        assertEquals(R.drawable.skip_next_24, press("next"));
        waitFor(() -> js("next()"));
        assertEquals(R.drawable.skip_previous_24, press("previous"));
        waitFor(() -> js("previous()"));
        // The player's own skip command is not the notification's: its button leaves the player where it is.
        page(MainActivity.Page::pause);
        waitFor(() -> !session().getPlayer().isPlaying());
        long position = session().getPlayer().getCurrentPosition();
        // media3's own previous button, found by its default description string.
        press(activity.get().getString(androidx.media3.session.R.string.media3_controls_seek_to_previous_description));
        // With nothing expected to change there is no event to wait for, so a fixed 100 ms is
        // given for any seek to land.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(position, session().getPlayer().getCurrentPosition());
        // Any custom command the service does not know is refused as unsupported.
        SessionResult result = service.get().onCustomCommand(session(), session().getConnectedControllers().get(0),
                new SessionCommand("other", Bundle.EMPTY), Bundle.EMPTY).get();
        assertEquals(SessionResult.RESULT_ERROR_NOT_SUPPORTED, result.resultCode);
    }

    @Test
    public void observersGetMessagesUntilUnregistered() {
        App app = (App) RuntimeEnvironment.getApplication();
        List<String> messages = new ArrayList<>();
        Observer observer = messages::add;
        app.register(observer);
        app.notifyObservers("next");
        // notifyObservers reaches every observer, so the activity's own observer also passes next
        // on to the page.
        assertTrue(js("next()"));
        app.unregister(observer);
        app.notifyObservers("previous");
        // Only the message sent while registered arrives.
        assertEquals(List.of("next"), messages);
    }

    @Test
    public void releasesOnDestroy() {
        ShadowWebView webView = webView();
        activity.destroy();
        ((App) RuntimeEnvironment.getApplication()).notifyObservers("next");
        // Null means no script was ever evaluated on this WebView, so the message sent after
        // destroy reached no page.
        assertNull(webView.getLastEvaluatedJavascript());
        service.destroy();
        // Destroying the service leaves it with no sessions.
        assertTrue(service.get().getSessions().isEmpty());
    }

    @Test
    public void bindingNamesAMissingView() {
        // Inflated without a parent so the layout can be altered and bound by hand.
        View root = activity.get().getLayoutInflater().inflate(R.layout.activity_main, null);
        WebView webView = root.findViewById(R.id.web_view);
        ((ViewGroup) webView.getParent()).removeView(webView);
        NullPointerException e = assertThrows(NullPointerException.class, () -> ActivityMainBinding.bind(root));
        // The binding's error names the missing view by its resource id.
        assertTrue(e.getMessage().endsWith("id/web_view"));
    }
}
