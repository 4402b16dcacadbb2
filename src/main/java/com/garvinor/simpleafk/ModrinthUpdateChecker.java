/*
 * Looks up the project's versions for the given loaders on the Modrinth API from a new thread. It
 * logs a message when the first returned version_number differs from the plugin's own version. Any
 * failure, including an empty result, ends in a logged warning rather than an exception.
 */
package com.garvinor.simpleafk;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import com.google.gson.Gson;
import org.bukkit.plugin.java.JavaPlugin;

public record ModrinthUpdateChecker(JavaPlugin plugin, String projectId, String... loaders) {

    public void check() {
        // A system property can replace the API base; the current version is read before the
        // thread starts.
        String api = System.getProperty("simpleafk.modrinth-api", "https://api.modrinth.com/v2");
        String current = plugin.getDescription().getVersion();
        new Thread(() -> {
            // Loaders are sent as a URL-encoded JSON array: a single loader paper becomes
            // ["paper"], sent as %5B%22paper%22%5D.
            try (var reader = new InputStreamReader(new URL(api + "/project/" + projectId + "/version?loaders="
                    + URLEncoder.encode(new Gson().toJson(loaders), "UTF-8")).openStream())) {
                // Only the first array entry is checked, by plain equality, so any difference is
                // reported whether it is newer or not.
                Object latest = new Gson().fromJson(reader, Map[].class)[0].get("version_number");
                if (!latest.equals(current)) {
                    plugin.getLogger().info("A new version is available: " + latest + " (running " + current + ")");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        }).start();
    }
}
