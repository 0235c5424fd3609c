/*
 * Plays the game's part for the start command (README): runs the app under Robolectric as a
 * device would (the manifest's Application and providers, then the launcher activity), with the stand-in servers
 * up, makes the calls named in -Djob, prints every message the game receives and saves a PNG of
 * the screen when one is open (target/screenshots/<name>.png).
 *
 * -Djob takes steps separated by " ; ". A step is "<target> <method> <arguments...>": target
 * "game" is the launcher activity (U8UnityContext), any other target is a class whose static
 * method, or whose getInstance()/INSTANCE method, is called. The last argument takes the rest of
 * the step. Arguments are converted to the parameter types: numbers, booleans, strings, and an
 * object from a JSON object by its setters; an interface is the game's callback, which prints what
 * it receives (the word given for it is not read). "wait <seconds>" lets the app run. "$N" stands
 * for what the Nth step returned (a task id, say).
 */
package game;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.u8.sdk.U8UnityContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class Game {

    @Test
    public void start() throws Exception {
        try (StandIn servers = StandIn.start(new Services())) {
            // the content providers the manifest declares start with the app, as on a device
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
            createBoundServices(app);
            U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
            System.out.println("[start] app " + game.getApplication().getClass().getName() + ", activity " + game.getClass().getName());
            run(2);
            List<Object> results = new ArrayList<>();
            for (String step : System.getProperty("job", "").split(" ; ")) {
                if (step.isBlank()) continue;
                Matcher earlier = Pattern.compile("\\$(\\d+)").matcher(step);
                step = earlier.replaceAll(m -> String.valueOf(results.get(Integer.parseInt(m.group(1)) - 1)));
                String[] words = step.trim().split("\\s+", 3);
                results.add(null);
                if (words[0].equals("wait")) {
                    run(Double.parseDouble(words[1]));
                    continue;
                }
                Object result = call(words[0].equals("game") ? game : Class.forName(words[0]), words[1],
                        words.length > 2 ? words[2] : "");
                results.set(results.size() - 1, result);
                System.out.println("[start] " + words[0] + "." + words[1] + " returned " + result);
                run(1);
            }
            run(Double.parseDouble(System.getProperty("wait", "5")));
            screenshot(game, System.getProperty("png", "screen"));
        }
    }

    /** Activities the app started, running until they finish. */
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static Application servicesApp;

    /**
     * Robolectric creates no service on bindService: each service that the manifest declares is
     * created here and its binder handed to the binds that name it, and one that was stopped since
     * is destroyed and made anew for the next bind, as the system would. Call it as time passes.
     */
    public static void createBoundServices(Application app) throws Exception {
        if (app != servicesApp) services.clear();
        servicesApp = app;
        for (Intent stopped; (stopped = Shadows.shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> old = services.remove(stopped.getComponent().getClassName());
            if (old != null) old.destroy();
        }
        ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo service : declared == null ? new ServiceInfo[0] : declared) {
            if (services.containsKey(service.name)) continue;
            Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            services.put(service.name, controller);
            IBinder binder = controller.get().onBind(intent);
            if (binder != null) {
                Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
            }
        }
    }

    /** Runs the main looper for the given time, printing what the game receives. */
    private static void run(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            createBoundServices(RuntimeEnvironment.getApplication());
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (String[] m; (m = UnityPlayer.messages.poll()) != null; ) {
                System.out.println("[game] " + m[0] + "." + m[1] + " <- " + m[2]);
            }
            startAndFinishActivities();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** As the system would: starts the app's activities that were asked for, and ends those that finish. */
    private static void startAndFinishActivities() throws Exception {
        for (Intent intent; (intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("[start] activity asked for: " + intent.toUri(0));
            if (intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, intent).setup());
            }
        }
        activities.removeIf(controller -> {
            if (!controller.get().isFinishing()) return false;
            System.out.println("[start] activity finished: " + controller.get().getClass().getName());
            controller.pause().stop().destroy();
            return true;
        });
    }

    private static Object call(Object target, String name, String arguments) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) continue;
            Class<?>[] types = method.getParameterTypes();
            String[] words = arguments.isEmpty() ? new String[0] : arguments.split("\\s+", types.length);
            if (words.length != types.length) continue;
            Object receiver = target;
            if (target instanceof Class) {
                receiver = null;
                if (!Modifier.isStatic(method.getModifiers())) {
                    receiver = hasGetInstance(type) ? type.getMethod("getInstance").invoke(null)
                            : type.getField("INSTANCE").get(null);
                }
            }
            Object[] values = new Object[types.length];
            try {
                for (int i = 0; i < types.length; i++) values[i] = convert(words[i], types[i]);
            } catch (NumberFormatException e) {
                continue; // an overload with as many parameters, but of other types
            }
            return method.invoke(receiver, values);
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " taking " + arguments);
    }

    private static boolean hasGetInstance(Class<?> type) {
        try {
            return type.getMethod("getInstance") != null;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static Object convert(String word, Class<?> type) throws Exception {
        if (type == String.class) return word;
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type.isAssignableFrom(Activity.class)) return UnityPlayer.currentActivity;
        if (type.isInterface()) return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            System.out.println("[game] " + type.getSimpleName() + "." + method.getName() + " <- " + Arrays.toString(args));
            return null;
        });
        Object value = type.getConstructor().newInstance();
        JSONObject json = new JSONObject(word);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            for (Method setter : type.getMethods()) {
                if (setter.getName().equalsIgnoreCase("set" + key) && setter.getParameterCount() == 1) {
                    setter.invoke(value, convert(json.getString(key), setter.getParameterTypes()[0]));
                }
            }
        }
        return value;
    }

    /** Draws every open window over the game's own, in order, into one PNG. */
    @SuppressWarnings("unchecked")
    private static void screenshot(Activity game, String name) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field field = global.getClass().getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) field.get(global));
        roots.removeIf(root -> !root.isShown() || root.getWidth() == 0);
        if (roots.isEmpty() || roots.size() == 1 && roots.get(0) == game.getWindow().getDecorView()) {
            System.out.println("[start] no screen open over the game");
            return;
        }
        View base = roots.get(0).getRootView();
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(System.getProperty("basedir", "."), "target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen saved to " + file.getAbsolutePath());
    }
}
