// Stand-in for the Minecraft server's plug-in API: loads plug-in jars as the server does and
// dispatches events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private static class Registration {
		final JavaPlugin plugin;
		final Listener listener;
		final Method method;
		final EventHandler handler;

		Registration(JavaPlugin plugin, Listener listener, Method method, EventHandler handler) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.handler = handler;
		}
	}

	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final List<Registration> registrations = new ArrayList<Registration>();

	/**
	 * Reads plugin.yml from each jar in the folder, creates its main class through a class loader
	 * over the jar, declares its commands and gives it plugins/NAME as its data folder; then
	 * enables them all.
	 */
	@SuppressWarnings("unchecked")
	public void loadPlugins(Server server, File folder) throws Exception {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));

		for (File jar : jars == null ? new File[0] : jars) {
			Map<String, Object> description;

			try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
				description = new Yaml().load(in);
			}

			ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			String name = (String) description.get("name");
			List<PluginCommand> commands = new ArrayList<PluginCommand>();
			Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Collections.emptyMap());

			for (Map.Entry<String, Map<String, Object>> command : declared.entrySet())
				commands.add(new PluginCommand(command.getKey(), (String) command.getValue().get("usage"),
						(List<String>) command.getValue().getOrDefault("aliases", Collections.emptyList()), plugin));
			plugin.init(server, name, new File(folder, name), commands);
			plugins.put(name, plugin);
		}

		for (JavaPlugin plugin : plugins.values())
			plugin.setEnabled(true);
	}

	public Plugin getPlugin(String name) { return plugins.get(name); }

	public List<JavaPlugin> getPlugins() { return new ArrayList<JavaPlugin>(plugins.values()); }

	public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);

			if (handler != null && method.getParameterCount() == 1)
				registrations.add(new Registration((JavaPlugin) plugin, listener, method, handler));
		}
		registrations.sort(Comparator.comparing((Registration r) -> r.handler.priority()));
	}

	/**
	 * Calls every handler of an enabled plug-in whose parameter accepts the event, from LOWEST to
	 * MONITOR priority; what a handler throws is logged and the others still run.
	 */
	public void callEvent(Event event) {
		for (Registration r : new ArrayList<Registration>(registrations)) {
			if (r.plugin.isEnabled() && r.method.getParameterTypes()[0].isInstance(event)) {
				try {
					r.method.invoke(r.listener, event);
				}
				catch (ReflectiveOperationException e) {
					r.plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + r.plugin.getName(), e.getCause());
				}
			}
		}
	}
}
