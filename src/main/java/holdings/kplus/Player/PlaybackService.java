/*
 * Hosts the one ExoPlayer and MediaSession that controllers such as PlayController's MediaBrowser
 * connect to. The media notification gets its own previous and next buttons as custom session
 * commands in place of the player's skip commands. Pressing them does not move the player: the
 * service sends "next" or "previous" to the application object's notifyObservers. The player and
 * session are built in onCreate and released in onDestroy.
 */
package holdings.kplus.Player;

import android.content.Intent;
import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionResult;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import holdings.kplus.musiciom.App;
import holdings.kplus.musiciom.R;

public class PlaybackService extends MediaSessionService implements MediaSession.Callback {
    private ExoPlayer player = null;
    private MediaSession mediaSession = null;


    @Override
    public MediaSession.ConnectionResult onConnect(
            MediaSession session, MediaSession.ControllerInfo controller) {
        // Only the media notification's controller gets the custom layout. Every other controller
        // is accepted below with the default commands.
        if (mediaSession.isMediaNotificationController(controller)) {
            ImmutableList<CommandButton> customLayout =  ImmutableList.of(
                    new CommandButton.Builder()
                            .setDisplayName("previous")
                            .setSessionCommand(new SessionCommand("previous", Bundle.EMPTY))
                            .setIconResId(R.drawable.skip_previous_24)
                            .build(),
                    new CommandButton.Builder()
                            .setDisplayName("next")
                            .setSessionCommand(new SessionCommand("next", Bundle.EMPTY))
                            .setIconResId(R.drawable.skip_next_24)
                            .build());
            // The two custom commands have to be listed as available, or the notification could
            // not send them to onCustomCommand.
            SessionCommands availableSessionCommands =
                    MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS.buildUpon()
                            .add(new SessionCommand("next", Bundle.EMPTY))
                            .add(new SessionCommand("previous", Bundle.EMPTY))
                            .build();

            // Removing the built-in skip commands means the notification shows the custom buttons
            // in their place.
            Player.Commands availablePlayerCommands =
                    MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS.buildUpon()
                            .remove(Player.COMMAND_SEEK_TO_NEXT)
                            .remove(Player.COMMAND_SEEK_TO_PREVIOUS)
                            .remove(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                            .remove(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                            .build();
            return new MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                    .setCustomLayout(customLayout)
                    .setAvailablePlayerCommands(availablePlayerCommands)
                    .setAvailableSessionCommands(availableSessionCommands)
                    .build();
        }
        return new MediaSession.ConnectionResult.AcceptedResultBuilder(session).build();
    }


    @Override
    public ListenableFuture<SessionResult> onCustomCommand(
            MediaSession session,
            MediaSession.ControllerInfo controller,
            SessionCommand customCommand,
            Bundle args) {
        // The message goes to the application object, and success is reported at once. Any other
        // action gets RESULT_ERROR_NOT_SUPPORTED.
        if ("next".equals(customCommand.customAction)) {
            ((App)this.getApplication()).notifyObservers("next");
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        }else if ("previous".equals(customCommand.customAction)) {
            ((App)this.getApplication()).notifyObservers("previous");
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        }else {
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Device volume control is turned on so that controllers can use device mute, as
        // PlayController.mute does.
        player = new ExoPlayer.Builder(this).setDeviceVolumeControlEnabled(true).build();
        // Setting this service as the callback sends onConnect and onCustomCommand here.
        mediaSession = new MediaSession.Builder(this, player).setCallback(this).build();
    }

    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        // Every controller is given this same session.
        return mediaSession;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Player player = mediaSession.getPlayer();
        if (player.getPlayWhenReady()) {
            player.getMediaItemCount();
        }
    }
    @Override
    public void onDestroy() {
        // The player is released before the session, and the field is cleared before the
        // superclass tears down.
        mediaSession.getPlayer().release();
        mediaSession.release();
        mediaSession = null;
        super.onDestroy();
    }
}
