package pl.brarerix.mojeing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BankBackend;
import pl.brarerix.mojeing.utils.AppUtils;
import pl.brarerix.mojeing.utils.DatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher (README): starts the backend stand-in, then the app's launcher
 * activity of an installation activated earlier in Robolectric as Android would, prints the window's visible texts once the home screen
 * has its data and writes target/home.png. It asserts nothing and is no test of a job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BankBackend.start();
        // A fixed ANDROID_ID is set before the device hash is read below, as AppTestBase does, so
        // every run starts from the same device identity.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // An installation activated earlier: the device id is stored and known to the server.
        BankBackend.account().getAsJsonObject("devices").addProperty("launcher-device",
                AppUtils.getInstance(RuntimeEnvironment.getApplication()).getDeviceIdHash());
        // Storing the device id before the activity is built makes the app start as the paired
        // installation the backend already knows.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveValue(DatabaseHelper.DEVICE_ID, "launcher-device");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        View welcome = activity.findViewById(R.id.tvWelcomeMsg);
        // Up to 500 rounds of 20 ms, about ten seconds, each idling the main looper so posted work
        // runs; the loop ends early once the welcome text is non-empty, and if it never fills the
        // launcher goes on regardless.
        for (int i = 0; i < 500 && ((TextView) welcome).getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A further half second and one more idle let late answers reach the screen before it is
        // captured.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder("Screen texts:\n");
        collectTexts(root, texts);
        System.out.println(texts);
        // Measuring and laying out the decor view at exactly the bitmap's size makes the whole
        // window fit the drawing below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the launcher runs in.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        BankBackend.stop();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree is skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are added, each on its own line indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
