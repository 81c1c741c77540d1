package cc.sylerel.framework.plugin;

import org.json.JSONObject;

/**
 * A plug-in that wants the SDK server's init answer; add it to AkPublicPlugin.
 */
public class IPublicPlugin {
    /**
     * Does nothing. Subclasses override it to read the answer.
     */
    public void initSuccessData(JSONObject jsObj) {
    }
}
