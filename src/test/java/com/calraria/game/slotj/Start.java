package com.calraria.game.slotj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as its host would: launches SlotJActivity at a phone's size, lets the first
 * frames run, saves a picture of the screen to target/screen.png and prints the figures shown.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        SlotJActivity activity = Robolectric.buildActivity(SlotJActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("score: " + text(activity, R.id.score));
        System.out.println("bonus pool: " + text(activity, R.id.text_bonus));
        System.out.println("total bet: " + text(activity, R.id.bet));
        System.out.println("status: " + text(activity, R.id.text_status));
        System.out.println("screen: target/screen.png");
    }

    private static String text(SlotJActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
