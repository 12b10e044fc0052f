/*
 * Mods are the fabric.mod.json files on the class path when the instance is built.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Fabric Loader's FabricLoader: the loaded mods are the fabric.mod.json files on the class path. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final ClassLoader classLoader = FabricLoader.class.getClassLoader();
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new JsonParser().parse(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        // Matches the id field only; Fabric Loader also honours provides.
        return mods.stream().anyMatch(mod -> mod.get("id").getAsString().equals(id));
    }

    /** Every mod's entrypoints under the key, created for the host to call. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (String name : namesUnder("entrypoints", key)) {
            try {
                entrypoints.add(type.cast(Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        }
        return entrypoints;
    }

    /** Every mixin config that a mod names. */
    public List<String> getMixinConfigs() {
        return namesUnder(null, "mixins");
    }

    private List<String> namesUnder(String section, String key) {
        List<String> names = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject parent = section == null ? mod : mod.getAsJsonObject(section);
            if (parent != null && parent.has(key)) {
                for (JsonElement name : parent.getAsJsonArray(key)) {
                    // Accepts plain strings only; Fabric Loader also accepts object entries, such
                    // as entrypoints with an adapter.
                    names.add(name.getAsString());
                }
            }
        }
        return names;
    }
}
