package com.syletia.ygcommunity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syletia.ygcommunity.Activity.Server.FamilyActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: a first start of the app under Robolectric against the stand-in portal.
 * It accepts the privacy terms as a user would, prints each screen's visible texts and saves the launcher screen
 * to target/launcher.png. The resident is the "yg.user" setting.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("Stand-in portal: " + portal.base() + ", resident " + app.user.user_id);
        app.getSharedPreferences("config", 0).edit().clear().commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity hub = start(FamilyActivity.class, launcher);
        Activity agree = openNext();
        waitFor(() -> agree.findViewById(R.id.role1).hasOnClickListeners());
        print(agree);
        click(agree, R.id.accept);
        waitFor(() -> hub.findViewById(R.id.layout_id).hasOnClickListeners() && texts(hub.findViewById(R.id.banner)).size() > 0);
        print(hub);
        View root = hub.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView())) {
            if (!text.trim().isEmpty()) System.out.println(text);
        }
    }
}
