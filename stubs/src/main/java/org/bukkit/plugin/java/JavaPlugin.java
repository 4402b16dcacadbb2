// Bukkit API stand-in; the plug-in is also the server. Console lines, each run on the main thread: join NAME,
// move NAME X Y Z, quit NAME, NAME /afk, /afk, list, stop.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    static final Map<String, Object> YML = new Yaml().load(JavaPlugin.class.getResourceAsStream("/plugin.yml"));
    public static JavaPlugin server;
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Location> locations = new HashMap<>();
    private FileConfiguration config;
    private final Command command = new Command();
    private Listener listener;

    public record PluginDescriptionFile(String getVersion) {}

    public abstract void onEnable();
    public abstract void onDisable();

    public static void start() throws Exception {
        // The server is the plugin itself, built from plugin.yml's main class, and onEnable runs
        // on the scheduler thread, which stands in for the main thread.
        server = (JavaPlugin) Class.forName((String) YML.get("main")).getConstructor().newInstance();
        server.scheduler.submit(server::onEnable).get();
    }

    public static void main(String[] args) throws Exception {
        start();
        var in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) {
            try {
                server.command(line);
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
            }
        }
        server.stop();
    }

    public void command(String line) throws Exception {
        var words = line.split(" ");
        scheduler.submit(() -> {
            switch (words[0]) {
                case "join" -> call(new PlayerJoinEvent(players.computeIfAbsent(words[1], Player::new)));
                case "quit" -> call(new PlayerQuitEvent(players.remove(words[1])));
                case "list" -> players.values().forEach(p -> System.out.println(p.getPlayerListName() + " | " + p.getDisplayName()));
                case "move" -> {
                    var to = new Location(Double.valueOf(words[2]), Double.valueOf(words[3]), Double.valueOf(words[4]));
                    call(new PlayerMoveEvent(players.get(words[1]), locations.getOrDefault(words[1], new Location(0, 0, 0)), to));
                    locations.put(words[1], to);
                }
                default -> {
                    var label = words[words.length - 1].substring(1);
                    // A console line gives a null sender here, where Bukkit passes a console
                    // sender.
                    if (!command.executor.onCommand(players.get(words[0]), command, label, new String[0])) {
                        System.out.println(((Map<String, Map<String, String>>) YML.get("commands")).get(label).get("usage"));
                    }
                }
            }
            return null;
        }).get();
    }

    public void stop() throws Exception {
        scheduler.submit(this::onDisable).get();
        scheduler.shutdownNow();
    }

    private void call(Object event) throws Exception {
        for (var method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) method.invoke(listener, event);
    }

    public JavaPlugin getServer() { return this; }
    public JavaPlugin getPluginManager() { return this; }
    /**
     * Keeps only the latest listener and ignores plugin, whereas Bukkit keeps every registered
     * listener.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) { this.listener = listener; }

    public void saveDefaultConfig() {
        var file = Path.of("plugins/" + YML.get("name") + "/config.yml");
        try {
            Files.createDirectories(file.getParent());
            if (Files.notExists(file)) Files.copy(getClass().getResourceAsStream("/config.yml"), file);
            config = new FileConfiguration(new Yaml().load(Files.readString(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() { return config; }

    /**
     * Any name returns the one shared command, where Bukkit returns null for undeclared names.
     */
    public Command getCommand(String name) { return command; }

    public PluginDescriptionFile getDescription() { return new PluginDescriptionFile((String) YML.get("version")); }
    public Logger getLogger() { return Logger.getLogger((String) YML.get("name")); }
}
