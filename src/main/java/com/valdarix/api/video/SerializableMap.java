package com.valdarix.api.video;

import java.io.Serializable;
import java.util.Map;

/**
 * A map carried in a Bundle to the player.
 */
public class SerializableMap implements Serializable {
    /**
     * The map's values must also be Serializable for the Bundle to write it.
     */
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
