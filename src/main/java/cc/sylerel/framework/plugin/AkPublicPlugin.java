package cc.sylerel.framework.plugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hands the SDK server's init answer to every plug-in added before it arrives.
 */
public class AkPublicPlugin {
    private static final AkPublicPlugin INSTANCE = new AkPublicPlugin();
    /**
     * A plain list with no locking, so adds and dispatch belong on one thread. Nothing remembers
     * an answer for plug-ins added later.
     */
    private final List<IPublicPlugin> plugins = new ArrayList<>();

    public static AkPublicPlugin getInstance() {
        return INSTANCE;
    }

    public void addPlugin(IPublicPlugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Each call reaches every plug-in added so far, in the order added.
     */
    public void initSuccessData(JSONObject jsObj) {
        for (IPublicPlugin plugin : plugins) {
            plugin.initSuccessData(jsObj);
        }
    }
}
