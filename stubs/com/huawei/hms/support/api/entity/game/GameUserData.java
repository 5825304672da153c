// Stand-in for HMS's signed-in player (not served).
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
    private final String displayName;
    private final String playerId;

    public GameUserData(String displayName, String playerId) {
        this.displayName = displayName;
        this.playerId = playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    /**
     * Always 1 in this stub; HMS reports it per signed-in player.
     */
    public Integer getIsAuth() {
        return 1;
    }
}
