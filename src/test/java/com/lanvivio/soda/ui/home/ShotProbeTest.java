package com.lanvivio.soda.ui.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotProbeTest {
    static void dump(View v, String ind) {
        int[] l = new int[2]; v.getLocationOnScreen(l);
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " a=" + v.getAlpha() + " @" + l[0] + "," + l[1] + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void shot() throws Exception {
        HomeActivity home = CameraKit.openCamera();
        CameraKit.waitFor(() -> home.findViewById(com.lanvivio.soda.R.id.top_menu_sky).isEnabled());
        for (int i = 0; i < 20; i++) { CameraKit.idle(); Thread.sleep(50); }
        View root = home.getWindow().getDecorView();
        dump(root, "");
        System.out.println("size " + root.getWidth() + "x" + root.getHeight());
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/camera-shot.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
