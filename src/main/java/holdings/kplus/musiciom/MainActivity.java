/*
 * Builds the screen from the activity_main binding, creates a PlayController for this activity and
 * its WebView, and loads the page URL with JavaScript enabled. The page calls the Page object
 * registered under the name "Android", and each call is posted to the main thread and forwarded to
 * the controller. A splash view covers the WebView until the page finishes loading. On destroy,
 * the controller is stopped and removed from App's observers.
 */
package holdings.kplus.musiciom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import holdings.kplus.Player.PlayController;
import holdings.kplus.musiciom.databinding.ActivityMainBinding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: shows activity_main, loads the page and lets it drive the player through the object "Android".
 */
public class MainActivity extends Activity {
    private PlayController playController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Created before the interface is added and the page loaded, so no page call can find the
        // field still null.
        playController = new PlayController(this, binding.webView);
        // Without JavaScript the page could not reach the "Android" object at all.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on each finished load; the splash starts VISIBLE and is hidden here, which
                // startsWithEveryViewAndThePlayerConnected checks.
                binding.splash.setVisibility(View.GONE);
            }
        });
        binding.webView.addJavascriptInterface(new Page(), "Android");
        binding.webView.loadUrl(getString(R.string.page_url));
    }

    @Override
    protected void onDestroy() {
        // Stopped before unregistering; afterwards a message sent through App no longer reaches
        // the page, as releasesOnDestroy checks.
        playController.onStop();
        ((App) getApplication()).unregister(playController);
        super.onDestroy();
    }

    /** The page's commands; the WebView calls them off the main thread, where the player lives. */
    public class Page {
        @JavascriptInterface
        public void setSongs(String song) {
            // Parsing also happens on the main thread; malformed text is only logged and never
            // reaches the controller, so the player keeps no items, as playsTheSongThePageSends
            // shows with "not json".
            runOnUiThread(() -> {
                try {
                    playController.setSongs(new JSONObject(song));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        @JavascriptInterface
        public void resume() {
            runOnUiThread(playController::resume);
        }

        @JavascriptInterface
        public void pause() {
            runOnUiThread(playController::pause);
        }

        @JavascriptInterface
        public void mute(boolean flag) {
            runOnUiThread(() -> playController.mute(flag));
        }

        @JavascriptInterface
        public void rewind(int seconds) {
            // Seconds pass through unchanged; turning them into a player position is the
            // controller's job.
            runOnUiThread(() -> playController.rewind(seconds));
        }

        @JavascriptInterface
        public void forward(int seconds) {
            runOnUiThread(() -> playController.forward(seconds));
        }

        @JavascriptInterface
        public void seekTo(int seconds) {
            runOnUiThread(() -> playController.seekTo(seconds));
        }
    }
}
