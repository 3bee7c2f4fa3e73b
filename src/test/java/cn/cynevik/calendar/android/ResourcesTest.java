package cn.cynevik.calendar.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.cynevik.calendar.android.more.settings.theme.ThemeAttrs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The aapt-made R and resource apk reach Robolectric: the app's own layouts inflate. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Every layout of src/main/res inflates under the manifest theme and each of the 18 app themes.
     */
    @Test
    public void everyLayoutInflatesUnderEveryTheme() {
        Context app = RuntimeEnvironment.getApplication();
        String[] files = new File("src/main/res/layout").list();
        assertNotNull(files);
        List<String> failures = new ArrayList<>();
        for (int type = -1; type <= 17; type++) {
            int theme = type < 0 ? R.style.AppTheme : ThemeAttrs.getThemeStyle(type);
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
            activity.setTheme(theme);
            LayoutInflater inflater = activity.getLayoutInflater();
            for (String file : files) {
                String name = file.replace(".xml", "");
                int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
                try {
                    inflater.inflate(id, new FrameLayout(inflater.getContext()), true);
                } catch (RuntimeException | LinkageError e) {
                    Throwable root = e;
                    while (root.getCause() != null) root = root.getCause();
                    failures.add(type + " " + name + ": " + root);
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * No string of src/main/res only repeats its name ("Plan vip title" for plan_vip_title), and no
     * string or array item is Latin words only ("Save"), but addresses, transition names and the
     * language list's own names.
     */
    @Test
    public void noStringSaysOnlyItsNameOrLatinWords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder own = new StringBuilder();
        for (File file : new File("src/main/res/values").listFiles()) own.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<String> names = new ArrayList<>();
        for (Field field : R.string.class.getFields()) {
            if (own.indexOf("<string name=\"" + field.getName() + "\"") < 0) continue;
            String text = context.getString(field.getInt(null));
            if (text.equalsIgnoreCase(field.getName().replace('_', ' '))
                    || latinWordsOnly(text) && !field.getName().contains("trans")) names.add(field.getName());
        }
        for (Field field : R.array.class.getFields()) {
            if (own.indexOf("<string-array name=\"" + field.getName() + "\"") < 0 || field.getName().equals("app_languages")) continue;
            for (String text : context.getResources().getStringArray(field.getInt(null))) if (latinWordsOnly(text)) names.add(field.getName() + " " + text);
        }
        assertTrue(names.toString(), names.isEmpty());
    }

    /** Latin words, besides format specifiers, and no Chinese; an address (no space, a dot or an @) is not words. */
    private static boolean latinWordsOnly(String text) {
        String words = text.replaceAll("%(\\d+\\$)?[-#+ 0,(]*\\d*(\\.\\d+)?[a-zA-Z]", "");
        return !text.matches("\\S+[.@]\\S+") && words.matches("(?s)\\P{IsHan}*\\p{IsLatin}{2}\\P{IsHan}*");
    }
}
