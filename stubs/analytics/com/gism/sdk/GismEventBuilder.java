// Stand-in for the UC Gism SDK's event builders, which no registry serves: each collects the
// fields it is given into a GismEvent of its kind.
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEventBuilder {
    private final String name;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private GismEventBuilder(String name) {
        this.name = name;
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public static GismEventBuilder onRoleEVent() {
        return new GismEventBuilder("role");
    }

    public static GismEventBuilder onUpgradeEvent() {
        return new GismEventBuilder("upgrade");
    }

    private GismEventBuilder put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        return put("isRegisterSuccess", success);
    }

    public GismEventBuilder registerType(String type) {
        return put("registerType", type);
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        return put("isPaySuccess", success);
    }

    public GismEventBuilder payAmount(float amount) {
        return put("payAmount", amount);
    }

    public GismEventBuilder contentName(String contentName) {
        return put("contentName", contentName);
    }

    public GismEventBuilder contentID(long contentID) {
        return put("contentID", contentID);
    }

    public GismEventBuilder contentNum(int contentNum) {
        return put("contentNum", contentNum);
    }

    public GismEventBuilder payChannelName(String payChannelName) {
        return put("payChannelName", payChannelName);
    }

    public GismEventBuilder moneyType(String moneyType) {
        return put("moneyType", moneyType);
    }

    public GismEventBuilder level(int level) {
        return put("level", level);
    }

    public GismEvent build() {
        return new GismEvent(name, fields);
    }
}
