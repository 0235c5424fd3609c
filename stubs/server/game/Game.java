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
 * it receives (the word given for it is not read); a Bitmap is the picture file at the path given, else
 * the text drawn as its QR code. "wait <seconds>" lets the app run. "$N" stands for what the Nth
 * step returned (a task id, say).
 *
 * The player's and the device's part: "tap <text>" clicks the shown view with that text on the
 * screen in front (a control that shows no text by the resource name of its id or its art),
 * "type <hint> <text>" types into the shown field with that hint, "install <package>" puts that
 * app on the device, "sim <number> <operator>" puts a ready SIM in it, "allow" allows what the
 * activity in front asked for in the system's permission dialog. An activity asked for in another
 * app is printed, not started; one asked for with FLAG_ACTIVITY_REORDER_TO_FRONT that runs is
 * brought to the front. -Dpackage=android.tap runs the app as the TapTap package (its client
 * config over the shipped one).
 */
package game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class Game {

    @Test
    public void start() throws Exception {
        try (StandIn servers = StandIn.start(new Services())) {
            // the content providers the manifest declares start with the app, as on a device
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            if (System.getProperty("package") != null) clientConfig(app, System.getProperty("package"));
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
            createBoundServices(app);
            U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
            System.out.println("[start] app " + game.getApplication().getClass().getName() + ", activity " + game.getClass().getName());
            run(2);
            // the app's System.exit ends the run, not the JVM
            System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(java.security.Permission permission) { }
                @Override public void checkExit(int status) { throw new SecurityException("exit(" + status + ")"); }
            });
            try {
                steps(game);
            } catch (SecurityException e) {
                if (!e.getMessage().startsWith("exit(")) throw e;
                System.out.println("[start] the app ended the game: System." + e.getMessage());
            } finally {
                System.setSecurityManager(null);
            }
        }
    }

    private static void steps(U8UnityContext game) throws Exception {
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
            if (player(game, words[0], step.trim().contains(" ") ? step.trim().split("\\s+", 2)[1] : "")) {
                System.out.println("[start] " + step.trim());
                run(1);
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

    /** The player's and the device's steps; false for a step that is none of them. */
    private static boolean player(Activity game, String step, String rest) throws Exception {
        switch (step) {
            case "tap":
                View view = shown(rest, false).get(0);
                Thread.sleep(600); // the pages' click guard
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                return true;
            case "type":
                // of several fields with the hint, the first that is empty (showing it)
                String[] hintAndText = rest.split("\\s+", 2);
                List<View> fields = shown(hintAndText[0], true);
                View field = fields.stream().filter(f -> ((EditText) f).length() == 0).findFirst().orElse(fields.get(0));
                ((EditText) field).setText(hintAndText.length > 1 ? hintAndText[1] : "");
                return true;
            case "install":
                install(rest);
                return true;
            case "allow":
                // the system's permission dialog: the player allows what the activity in front asked for
                Activity front = activities.isEmpty() ? game : activities.get(activities.size() - 1).get();
                ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(front).getLastRequestedPermission();
                Shadows.shadowOf(game.getApplication()).grantPermissions(asked.requestedPermissions);
                front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                return true;
            case "sim":
                String[] numberAndOperator = rest.split("\\s+");
                Shadows.shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
                ShadowTelephonyManager sim = Shadows.shadowOf(game.getSystemService(TelephonyManager.class));
                sim.setSimState(TelephonyManager.SIM_STATE_READY);
                sim.setLine1Number(numberAndOperator[0]);
                sim.setSimOperator(numberAndOperator[1]);
                return true;
            default:
                return false;
        }
    }

    /** The shown views whose text (or, for a field, hint) is word, on the front-most window that shows one. */
    private static List<View> shown(String word, boolean hint) throws Exception {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            find(windows.get(i), word, hint, found);
            if (!found.isEmpty()) return found;
        }
        throw new IllegalArgumentException("no shown " + (hint ? "field with the hint " : "view with the text ") + word);
    }

    private static void find(View view, String word, boolean hint, List<View> found) {
        if (!view.isShown()) return;
        CharSequence text = !(view instanceof TextView) ? null : !hint ? ((TextView) view).getText()
                : view instanceof EditText ? ((EditText) view).getHint() : null;
        if (text != null && word.contentEquals(text) || !hint && named(view, word)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), word, hint, found);
        }
    }

    /** Whether the view's id, or its art's, has the given resource name: for a control that shows no text. */
    private static boolean named(View view, String name) {
        Drawable art = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
        int artId = 0;
        try {
            artId = art == null ? 0 : Shadows.shadowOf(art).getCreatedFromResId();
        } catch (NullPointerException e) {
            // a BitmapDrawable without a bitmap: no art from a resource
        }
        for (int id : new int[]{view.getId(), artId}) {
            try {
                if (id > 0 && name.equals(view.getResources().getResourceEntryName(id))) return true;
            } catch (Resources.NotFoundException e) {
                // an id made in code
            }
        }
        return false;
    }

    /** Puts the app on the device; WeChat with the signature and SDK version that the WeChat SDK reads. */
    public static void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (packageName.equals("com.tencent.mm")) {
            info.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                    Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.pay.PayEntryUI");
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The client config of the given package (TapTap's with its client) over the shipped asset. */
    private static void clientConfig(Application app, String packageName) throws Exception {
        File apk = new File(System.getProperty("basedir", "."), "target/client-config.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/hgsdk_client_config.json"));
            zip.write(new JSONObject().put("common", new JSONObject().put("packageName", packageName))
                    .put("taptap", new JSONObject().put("clientId", "endfield-tap").put("clientToken", "endfield-tap-token"))
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getAbsolutePath());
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

    /** Runs the main looper for the given time, its clock going on, printing what the game receives. */
    private static void run(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            createBoundServices(RuntimeEnvironment.getApplication());
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
            // one in another app is not started here
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) continue;
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<?> running = (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0 ? null
                    : activities.stream().filter(controller -> controller.get().getClass() == type).findFirst().orElse(null);
            if (running != null) {
                System.out.println("[start] brought to the front: " + type.getName());
                running.newIntent(intent);
                continue;
            }
            activities.add(Robolectric.buildActivity(type, intent).setup());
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
        if (type == Bitmap.class) return picture(word);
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

    /** The picture file at the path, else the text as a QR code held in the middle of a picture. */
    public static Bitmap picture(String word) throws Exception {
        if (new File(word).isFile()) return BitmapFactory.decodeFile(word);
        BitMatrix matrix = new QRCodeWriter().encode(word, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) picture.setPixel(350 + x, 350 + y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return picture;
    }

    /** The open windows that show, back to front. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field field = global.getClass().getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) field.get(global));
        roots.removeIf(root -> !root.isShown() || root.getWidth() == 0);
        return roots;
    }

    /** Draws every open window over the game's own, in order, into one PNG. */
    private static void screenshot(Activity game, String name) throws Exception {
        List<View> roots = windows();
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
