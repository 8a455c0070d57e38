package holdings.kplus.musiciom;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import androidx.media3.common.Player;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import holdings.kplus.Player.PlaybackService;
import holdings.kplus.musiciom.databinding.ActivityMainBinding;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ServiceController<PlaybackService> service;
    private ActivityController<MainActivity> activity;

    @Before
    public void start() {
        // The host's part: Robolectric binds no service by itself.
        service = Robolectric.buildService(PlaybackService.class).create();
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.get().onBind(new Intent(MediaSessionService.SERVICE_INTERFACE)));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void stop() {
        activity.destroy();
        service.destroy();
    }

    private MediaSession session() {
        return service.get().getSessions().get(0);
    }

    private ShadowWebView webView() {
        return shadowOf(activity.get().<android.webkit.WebView>findViewById(R.id.web_view));
    }

    @Test
    public void startsWithEveryViewAndThePlayerConnected() {
        ActivityMainBinding binding = ActivityMainBinding.bind(activity.get().findViewById(R.id.drawer_layout));
        assertNotNull(binding.splashGif);
        assertTrue(session().getConnectedControllers().stream()
                .anyMatch(controller -> !session().isMediaNotificationController(controller)));
        assertEquals(activity.get().getString(R.string.page_url), webView().getLastLoadedUrl());
    }
}
