package com.solvirex.mp3down;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the stand-in server, LaunchActivity under Robolectric, the search text
 * of -Dquery run, the rows printed, and the screen saved as target/screenshot.png. Not one of the
 * tests: the build leaves it out unless asked for by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        final String query = System.getProperty("query", "");
        if (!query.isEmpty()) {
            search(query);
            Thread.sleep(1500);
            waitFor(() -> true);
        }
        View screen = activity.getWindow().getDecorView();
        screen.requestLayout();
        idle();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        // The rows are printed after the screen is saved: row() lays the list out anew.
        if (!query.isEmpty()) {
            for (int i = 0; i < results().getAdapter().getItemCount(); i++) {
                View row = row(results(), i);
                if (row != null && row.findViewById(R.id.lmKqzwSY) != null) {
                    System.out.println(text(row, R.id.lmKqzwSY) + " | " + text(row, R.id.LuDFACPK) + " | "
                            + text(row, R.id.xCbAqkzFjYYVtti) + " | " + text(row, R.id.xPPCWPljOrwBJi));
                }
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
