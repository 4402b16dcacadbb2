/*
 * Runs the plugin on the stub server through console lines and checks what it prints to standard
 * output and logs. The tests share static state, so each one begins with a non-null config, which
 * stops any earlier plugin and starts a fresh one with Ann joined.
 */
package com.garvinor.simpleafk;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.logging.Logger;

import org.junit.Test;

public class SimpleAFKTest {
    static final String AFK = "\u00a77Ann is AFK\n", BACK = "\u00a77Ann is no longer AFK\n", TAG = "\u00a77[AFK]\u00a7r";
    static final Path CONFIG = Path.of("plugins/SimpleAFK/config.yml");
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static final List<String> LOG = new Vector<>();
    static SimpleAFK plugin;

    static {
        // Every println, broadcasts included, lands in OUT for comparison.
        System.setOut(new PrintStream(OUT, true));
        // Vector.add returns true, so each record is still published after being copied into LOG;
        // Vector is synchronized, and the update check logs from its own thread.
        Logger.getLogger("").getHandlers()[0].setFilter(log -> LOG.add(log.getMessage()));
    }

    /**
     * A null config keeps the running plugin and only feeds the lines, while an empty one deletes
     * the file so that the default is copied. The result is all output since the last restart,
     * because OUT is cleared only there.
     */
    static String console(String config, String... lines) throws Exception {
        if (config != null) {
            if (plugin != null) plugin.stop();
            Files.createDirectories(CONFIG.getParent());
            Files.deleteIfExists(CONFIG);
            if (!config.isEmpty()) Files.writeString(CONFIG, config);
            OUT.reset();
            SimpleAFK.start();
            plugin = (SimpleAFK) SimpleAFK.server;
            plugin.command("join Ann");
        }
        for (String line : lines) plugin.command(line);
        return OUT.toString();
    }

    @Test
    public void enableToggleMoveQuitAndDisable() throws Exception {
        // Expected trace: Ann /afk gives AFK, the move gives BACK, console /afk with no player
        // gives the usage line, Ann /afk gives AFK, and after quit and rejoin Ann /afk gives AFK
        // again.
        assertEquals(AFK + BACK + "/afk\n" + AFK + AFK,
                console("", "Ann /afk", "move Ann 1 0 0", "/afk", "Ann /afk", "quit Ann", "join Ann", "Ann /afk"));
        // An empty config must leave a file equal to the bundled default.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(CONFIG));
        plugin.stop();
        assertFalse(plugin.isAFK(plugin.players.get("Ann")));
        plugin = null;
    }

    @Test
    public void idleHeadTurnAndAfkWithOverrideOtherAndTheUpdateCheck() throws Exception {
        console("afk-timeout-seconds: 2\noverride-other: true");
        plugin.players.get("Ann").setPlayerListName("[AFK] Ann");
        // 3.5 s outlasts the 2 s timeout, giving the idle check time to mark Ann AFK.
        Thread.sleep(3500);
        // Moving from the default origin to 0 0 0 changes no position, and the expected output
        // shows this does not end AFK.
        console(null, "move Ann 0 0 0", "list", "Ann /afk");
        Thread.sleep(1500);
        // Output accumulates since the restart: the idle AFK broadcast, then a list with the tag
        // added before the existing [AFK] name because override-other is true, then BACK, then a
        // list with both names restored.
        assertEquals(AFK + TAG + "[AFK] Ann | " + TAG + "Ann\n" + BACK + "[AFK] Ann | Ann\n", console(null, "list"));
        // Requires the update check to have seen 1.1.0 while plugin.yml gives 1.0.0.
        assertTrue(LOG.contains("A new version is available: 1.1.0 (running 1.0.0)"));
    }

    @Test
    public void otherPluginsTagsAndListenersAreRespected() throws Exception {
        console("");
        plugin.players.get("Ann").setPlayerListName("[AFK] Ann");
        // The expected "true false" shows the listener runs before isAFK reflects the change.
        AFKEventListener listener = (player, afk) -> System.out.println(afk + " " + plugin.isAFK(player));
        plugin.registerAFKListener(listener);
        console(null, "Ann /afk", "list");
        plugin.unregisterAFKListener(listener);
        // Once unregistered, the listener prints nothing; the earlier list shows the other
        // plugin's [AFK] list name left untouched by default.
        assertEquals("true false\n" + AFK + "[AFK] Ann | Ann\n" + BACK, console(null, "Ann /afk"));
    }
}
