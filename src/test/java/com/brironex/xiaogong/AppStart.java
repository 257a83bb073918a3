package com.brironex.xiaogong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brironex.xiaogong.activity.HomePageActivity;
import com.brironex.xiaogong.activity.LoginActivity;
import com.brironex.xiaogong.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start (README): mvn -q test-compile exec:exec@start [-Daccount=driver1 -Dpwd=123456]
 * Robolectric creates the manifest's application and launches SplashActivity; the stand-in backend and
 * broker run in this JVM. Prints the activity on screen with its visible texts and writes a PNG of it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        AppHost.start();
        AppHost.launch(SplashActivity.class);
        Activity login = AppHost.waitFor(LoginActivity.class, 10000);
        String account = System.getProperty("account", "");
        if (login != null && !TextUtils.isEmpty(account)) {
            AppHost.login(login, account, System.getProperty("pwd", ""));
            AppHost.waitFor(HomePageActivity.class, 10000);
        }
        AppHost.runUntil(2000, () -> false);
        show(AppHost.current());
        AppHost.stop();
    }

    private static void show(Activity activity) throws IOException {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.print(texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = view instanceof EditText && TextUtils.isEmpty(((TextView) view).getText())
                    ? ((TextView) view).getHint() : ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                texts.append("  ").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
