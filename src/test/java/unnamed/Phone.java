package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Drives the real MIDlet in MicroEmulator: phone keys, JAD properties, and the game's state read by reflection. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** JAD properties: pairs of name and value, after LangList en-GB. */
    static Map<String, String> jad(String... pairs) {
        Map<String, String> p = new HashMap<>();
        p.put("LangList", "en-GB");
        for (int i = 0; i < pairs.length; i += 2)
            p.put(pairs[i], pairs[i + 1]);
        return p;
    }

    static File freshRms(String name) {
        File dir = new File("target/rms-" + name);
        File[] old = dir.listFiles();
        if (old != null)
            for (File f : old)
                f.delete();
        return dir;
    }

    /** Starts the MIDlet with fresh classes, as a phone does, and waits for its first menu or name entry. */
    static void start(Map<String, String> jad, File rms) {
        Emulator.start("main.PuttPuttGolfMIDlet", jad, rms, true);
        until(() -> get("unnamed.GameScreen", "menu") != null && !(Boolean) get(game(), "screen", "loading"));
    }

    /** A new record store, a first profile named bob, and the main menu. */
    static void startWithBob(String rmsName, String... jadPairs) throws Exception {
        start(jad(jadPairs), freshRms(rmsName));
        type('2', 2, '6', 3, '2', 2);
        keys(FIRE);
        inState(0);
    }

    /** Presses the keys, then waits until the game took them all. */
    static void keys(int... codes) throws Exception {
        for (int code : codes)
            Emulator.key(code);
        settle();
    }

    /** Types by multi-tap: each key followed by how often it is pressed. */
    static void type(int... keysAndCounts) throws InterruptedException {
        for (int i = 0; i < keysAndCounts.length; i += 2) {
            for (int n = 0; n < keysAndCounts[i + 1]; n++)
                Emulator.key(keysAndCounts[i]);
            Thread.sleep(1100);
        }
    }

    static Class<?> type(String cls) throws Exception {
        return Emulator.midlet().getClass().getClassLoader().loadClass(cls);
    }

    /** A static field of the running game's copy of a class. */
    static Object get(String cls, String name) throws Exception {
        return field(type(cls), name).get(null);
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(type(cls), name).set(null, value);
    }

    /** An instance field along a path, e.g. get(game(), "screen", "profileList"). */
    static Object get(Object target, String... path) throws Exception {
        for (String name : path)
            target = field(target.getClass(), name).get(target);
        return target;
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }

    static Object game() throws Exception {
        return get("unnamed.Game", "instance");
    }

    static Object call(Object target, String method, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
        throw new NoSuchMethodException(method);
    }

    static int state() throws Exception {
        return (Integer) get("unnamed.GameScreen", "state");
    }

    static boolean inState(int state) {
        return until(() -> state() == state);
    }

    /** The text of the message box on screen, or null. */
    static String message() throws Exception {
        Object box = get(game(), "screen", "messageBox");
        return (Boolean) get(box, "visible") ? (String) get(box, "text") : null;
    }

    static String string(int id) throws Exception {
        return (String) call(game(), "getString", id);
    }

    static Object profile(int slot) throws Exception {
        return ((Object[]) get("unnamed.Game", "profiles"))[slot];
    }

    /** From the main menu, through Options and Profiles, creates a profile named by one key press. */
    static void createProfile(int key) throws Exception {
        keys(DOWN, FIRE, DOWN, FIRE, FIRE);
        type(key, 1);
        keys(FIRE);
        inState(0);
        keys(FIRE);
    }

    /** The rows of the menu on screen, as string ids. */
    static int[] labels() throws Exception {
        Object list = get(game(), "screen", "labelIds");
        return java.util.Arrays.copyOf((int[]) get(list, "items"), (Integer) get(list, "count"));
    }

    /** Restarts the MIDlet on the same record store: destroyApp, then a fresh start. */
    static void restart(Map<String, String> jad, String rmsName) {
        Emulator.stop();
        start(jad, new File("target/rms-" + rmsName));
    }

    /** Waits until the game took every key pressed and ran a whole frame after the last one. */
    static void settle() throws Exception {
        until(() -> Emulator.midletDestroyed() || (Integer) get(game(), "keyCount") == 0);
        int frame = Emulator.frames();
        Emulator.waitFor(() -> Emulator.midletDestroyed() || Emulator.frames() >= frame + 2, 5000);
    }

    static boolean until(java.util.concurrent.Callable<Boolean> cond) {
        return until(cond, 5000);
    }

    /** Waits up to ms for cond; a condition that throws counts as false. */
    static boolean until(java.util.concurrent.Callable<Boolean> cond, long ms) {
        return Emulator.waitFor(() -> {
            try {
                return cond.call();
            } catch (Exception e) {
                return false;
            }
        }, ms);
    }

    /** Quits from the main menu through the quit prompt. */
    static void quit() throws Exception {
        keys(SOFT_RIGHT, FIRE);
        Emulator.waitFor(Emulator::midletDestroyed, 3000);
    }
}
