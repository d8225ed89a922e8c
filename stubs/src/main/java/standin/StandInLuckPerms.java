package standin;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.PermissionNode;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the LuckPerms plug-in, which Maven Central does not serve: the real API
 * interfaces as proxies, with each group's permission nodes kept in plugins/LuckPerms/groups.yml.
 * Only what zPermisionFinder reaches is there; every other member throws.
 */
final class StandInLuckPerms {

    private final Path file;
    private final Map<String, Set<String>> groups = new TreeMap<>();

    StandInLuckPerms(Path file) throws IOException {
        this.file = file;
        Map<?, ?> stored = new Yaml().load(Files.readString(file));
        if (stored != null) {
            stored.forEach((name, nodes) -> groups.put(String.valueOf(name).toLowerCase(), new LinkedHashSet<>(
                    nodes instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of())));
        }
    }

    LuckPerms api() {
        GroupManager groupManager = proxy(GroupManager.class, Map.of(
                "getGroup", args -> groups.containsKey(args[0]) ? group((String) args[0]) : null,
                "getLoadedGroups", args -> {
                    Set<Group> loaded = new LinkedHashSet<>();
                    groups.keySet().forEach(name -> loaded.add(group(name)));
                    return loaded;
                },
                "saveGroup", args -> save()));
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class, Map.of("forPermission", args -> builder()));
        return proxy(LuckPerms.class, Map.of(
                "getGroupManager", args -> groupManager,
                "getNodeBuilderRegistry", args -> builders));
    }

    private Group group(String name) {
        Set<String> nodes = groups.get(name);
        // Only the node key is stored and its value is dropped, so a node built with value false
        // is added as a granted permission, unlike LuckPerms, which keeps it as a negated one.
        NodeMap data = proxy(NodeMap.class, Map.of(
                "add", args -> nodes.add(((Node) args[0]).getKey()) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_ALREADY_HAS,
                "remove", args -> nodes.remove(((Node) args[0]).getKey()) ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS));
        return proxy(Group.class, Map.of("getName", args -> name, "data", args -> data));
    }

    private PermissionNode.Builder builder() {
        String[] key = new String[1];
        boolean[] value = {true};
        PermissionNode.Builder[] self = new PermissionNode.Builder[1];
        self[0] = proxy(PermissionNode.Builder.class, Map.of(
                "permission", args -> { key[0] = (String) args[0]; return self[0]; },
                "value", args -> { value[0] = (Boolean) args[0]; return self[0]; },
                "build", args -> node(key[0], value[0])));
        return self[0];
    }

    private PermissionNode node(String key, boolean value) {
        return proxy(PermissionNode.class, Map.of(
                "getKey", args -> key,
                "getPermission", args -> key,
                "getValue", args -> value,
                "equals", args -> args[0] instanceof PermissionNode other
                        && other.getKey().equals(key) && other.getValue() == value,
                "hashCode", args -> Objects.hash(key, value),
                "toString", args -> key + "=" + value));
    }

    /**
     * saveGroup rewrites the whole groups.yml at once and returns an already finished future,
     * whereas LuckPerms saves to its storage asynchronously.
     */
    private CompletableFuture<Void> save() {
        Map<String, List<String>> stored = new TreeMap<>();
        groups.forEach((name, nodes) -> stored.put(name, new ArrayList<>(nodes)));
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.writeString(file, new Yaml(options).dump(stored));
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> members) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Function<Object[], Object> member = members.get(method.getName());
            if (member != null) return member.apply(args);
            // Object's own members fall back to identity; so Groups can sit in a Set.
            return switch (method.getName()) {
                case "equals" -> self == args[0];
                case "hashCode" -> System.identityHashCode(self);
                case "toString" -> type.getSimpleName();
                default -> throw new UnsupportedOperationException(
                        type.getSimpleName() + "." + method.getName() + " is not in the LuckPerms stand-in");
            };
        });
    }
}
