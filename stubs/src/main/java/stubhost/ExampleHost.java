// The example host, not Forge: loads the EvteTo mods the way Forge does and runs a single-player game on the stand-in from the console.
package stubhost;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public final class ExampleHost {
    // Mods load once per JVM, as in the game; each start() then opens a world.
    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();
    // The renderers made from the providers the mods registered, by block entity or entity type.
    public static final Map<Object, Object> RENDERERS = new HashMap<>();
    private final Minecraft client = new Minecraft();
    private final MinecraftServer server;
    private ServerPlayer player;
    private String shownScreen = "", shownText = "";
    public boolean stopped;

    public static ExampleHost start(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        try {
            if (BUSES.isEmpty()) loadMods();
            else ModConfig.configs.forEach(ModConfig::load);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("A mod failed to load: " + e.getCause(), e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Loading the mods failed: " + e, e);
        }
        return new ExampleHost(gameDir.resolve("world"));
    }

    private static void loadMods() throws Exception {
        ClassLoader loader = ExampleHost.class.getClassLoader();
        Map<String, List<String>> deps = new LinkedHashMap<>();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            CommentedConfig toml = new TomlParser().parse(url);
            for (UnmodifiableConfig mod : toml.<List<UnmodifiableConfig>>get("mods")) {
                String id = mod.get("modId");
                deps.put(id, toml.<List<UnmodifiableConfig>>getOrElse(List.of("dependencies", id), List.of()).stream().map(d -> d.<String>get("modId")).toList());
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("com/evteto"))) {
            List<String> names = new ArrayList<>();
            if (url.getProtocol().equals("jar")) {
                ((JarURLConnection) url.openConnection()).getJarFile().stream().forEach(e -> names.add(e.getName()));
            } else {
                Path root = Path.of(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root.resolve("com/evteto"))) {
                    files.forEach(f -> names.add(root.relativize(f).toString().replace('\\', '/')));
                }
            }
            for (String n : names)
                if (n.startsWith("com/evteto/") && n.endsWith(".class")) classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader));
        }
        Map<String, Class<?>> modClasses = new HashMap<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            if (!deps.containsKey(mod.value()))
                throw new IllegalStateException("@Mod(\"" + mod.value() + "\") on " + c.getName() + " is not declared in any META-INF/mods.toml");
            modClasses.put(mod.value(), c);
        }
        List<String> order = new ArrayList<>();
        deps.keySet().forEach(id -> sort(id, deps, order));
        ModList.loaded.addAll(order);
        for (String id : order) {
            IEventBus bus = new EventBus();
            BUSES.put(id, bus);
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(bus);
            Class<?> c = modClasses.get(id);
            if (c != null) {
                try {
                    // Forge posts one RegisterEvent per registry; here each mod bus gets one
                    // RegisterEvent with no registry named.
                    c.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
                } catch (NoSuchMethodException e) {
                    c.getConstructor().newInstance();
                }
            }
            for (Class<?> s : classes) {
                Mod.EventBusSubscriber sub = s.getAnnotation(Mod.EventBusSubscriber.class);
                // The subscriber's Dist list is not checked, so client-only subscribers are
                // registered on every run; Forge registers only those for the current side.
                if (sub != null && sub.modid().equals(id)) (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(s);
            }
        }
        fire(RegisterEvent::new);
        ModConfig.configs.forEach(ModConfig::load);
        fire(FMLCommonSetupEvent::new).forEach(e -> e.work.forEach(Runnable::run));
        fire(FMLClientSetupEvent::new).forEach(e -> e.work.forEach(Runnable::run));
        // Renderers are made once here, from no-argument contexts; the game makes them again on
        // each resource reload.
        for (EntityRenderersEvent.RegisterRenderers e : fire(EntityRenderersEvent.RegisterRenderers::new)) {
            e.blockEntityRenderers.forEach((type, p) -> RENDERERS.put(type, p.create(new BlockEntityRendererProvider.Context())));
            e.entityRenderers.forEach((type, p) -> RENDERERS.put(type, p.create(new EntityRendererProvider.Context())));
        }
        // As the game does, every entity type a mod adds must have a renderer.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE.values()) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.m_7981_(type);
            if (ModList.loaded.contains(id.m_135827_()) && !RENDERERS.containsKey(type)) throw new IllegalStateException("No entity renderer registered for " + id);
        }
        // Contents are built for these two tabs only; Forge posts the event for every creative
        // tab.
        fire(() -> new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256791_));
        fire(() -> new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256869_));
        fire(EntityAttributeCreationEvent::new).forEach(e -> AttributeSupplier.BY_TYPE.putAll(e.attributes));
    }

    /**
     * Every listed dependency is placed before the mod whatever its ordering or mandatory fields,
     * and one that no mods.toml declares is skipped; Forge checks both fields.
     */
    private static void sort(String id, Map<String, List<String>> deps, List<String> order) {
        if (order.contains(id) || !deps.containsKey(id)) return;
        deps.get(id).forEach(d -> sort(d, deps, order));
        order.add(id);
    }

    private static <E extends Event> List<E> fire(Supplier<E> event) {
        List<E> posted = new ArrayList<>();
        for (IEventBus bus : BUSES.values()) {
            E e = event.get();
            bus.post(e);
            posted.add(e);
        }
        return posted;
    }

    private ExampleHost(Path worldDir) {
        server = new MinecraftServer(worldDir);
        server.m_129894_().loadFromClasspath();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, server.m_129783_(), id, "Dev");
        player.permissionLevel = 4;
        client.server = server;
        client.f_91073_ = new ClientLevel();
        client.f_91074_ = new LocalPlayer(client.f_91073_, id, "Dev");
        DeathScreen.respawnAction = () -> {
            player = server.m_6846_().respawn(player, false);
            client.f_91074_ = new LocalPlayer(client.f_91073_, id, "Dev");
        };
        server.m_6846_().placeNewPlayer(player);
    }

    public ServerPlayer player() { return player; }
    public MinecraftServer server() { return server; }
    public Minecraft client() { return client; }

    /**
     * Server and client tick in turn on the caller's thread; in the game the integrated server
     * ticks on its own thread.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            client.tick();
            showDeath();
        }
    }

    // As the game's client does while its player is dead and no other screen is open: the death screen.
    private void showDeath() {
        if (player.m_21224_() && client.f_91080_ == null) client.m_91152_(new DeathScreen(net.minecraft.network.chat.Component.m_237115_("deathScreen.title"), false));
    }

    public void run(String line) {
        String[] w = line.trim().split("\\s+", 2);
        switch (w[0]) {
            case "" -> { }
            case "tp" -> {
                String[] p = w[1].split("\\s+");
                player.m_8999_(player.m_284548_(), Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), player.m_146908_(), player.m_146909_());
            }
            case "pause" -> client.m_91152_(new PauseScreen());
            case "click" -> click(w.length > 1 ? w[1] : "");
            case "quit" -> stop();
            default -> server.m_129892_().m_230957_(player.m_20203_(), line.trim());
        }
        // Queued tasks run right after a command rather than in a tick loop as in the game; the
        // second pass lets tasks that one side queues for the other during the first pass run
        // before the report.
        for (int i = 0; i < 2; i++) {
            server.runQueuedTasks();
            client.runQueuedTasks();
        }
        showDeath();
        report();
    }

    private void click(String label) {
        Screen screen = client.f_91080_;
        if (screen != null) for (Object c : List.copyOf(screen.m_6702_()))
            if (c instanceof AbstractButton b && b.f_93623_ && (b.m_6035_().getString().equals(label) || b.tooltip != null && b.tooltip.text.getString().startsWith(label))) {
                b.press();
                return;
            }
        System.out.println("no button " + label);
    }

    // Renders a frame and prints the open screen (title, buttons, text) and overlay text when they change.
    public void report() {
        GuiGraphics g = client.render();
        Screen s = client.f_91080_;
        String screen = s == null ? "" : "[screen] " + s.f_96539_.getString() + s.m_6702_().stream()
                .filter(c -> c instanceof AbstractButton b && !b.m_6035_().getString().isEmpty())
                .map(c -> ((AbstractButton) c).f_93623_ ? ((AbstractButton) c).m_6035_().getString() : "(" + ((AbstractButton) c).m_6035_().getString() + ")")
                .collect(Collectors.joining(" | ", "\n[buttons] ", ""));
        String text = g.strings.isEmpty() ? "" : (s == null ? "[overlay] " : "[screen text] ") + String.join(" | ", g.strings);
        if (!screen.equals(shownScreen)) System.out.println(s == null ? "[screen] closed" : screen);
        if (!text.equals(shownText) && !text.isEmpty()) System.out.println(text);
        shownScreen = screen;
        shownText = text;
    }

    public void stop() {
        server.saveAll();
        stopped = true;
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : System.getProperty("evteto.gameDir", "run"));
        ServerPlayer.messageListener = System.out::println;
        ExampleHost host = start(dir);
        System.out.println("[host] EvteTo example host, game dir " + dir.toAbsolutePath() + ". Type commands, tp <x> <y> <z>, pause, click <label>, quit.");
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String l; (l = in.readLine()) != null; ) lines.add(Optional.of(l));
            } catch (java.io.IOException ignored) {
            }
            lines.add(Optional.empty());
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); !host.stopped; ) {
            Optional<String> line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                host.tick(1);
                host.report();
                next += 50_000_000L;
            } else if (line.isEmpty()) {
                host.stop();
            } else {
                try {
                    host.run(line.get());
                } catch (RuntimeException e) {
                    System.out.println("[error] " + e);
                }
            }
        }
    }
}
