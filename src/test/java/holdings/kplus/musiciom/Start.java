package holdings.kplus.musiciom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import holdings.kplus.Player.PlaybackService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here (`mvn -q test -Dtest=Start`), and draws the screen that comes up to
 * target/screen.png. The build's own test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        View screen = MainActivityTest.launch(Robolectric.buildService(PlaybackService.class).create().get())
                .visible().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app is up; its screen is in target/screen.png");
    }
}
