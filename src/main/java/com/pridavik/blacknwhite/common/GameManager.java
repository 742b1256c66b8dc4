package com.pridavik.blacknwhite.common;

import org.json.JSONObject;

/**
 * The one shared game state: mode (1 = 1P, 2 = Bluetooth, 3 = AI), the local player number,
 * whether a game is being played, the Bluetooth state (0 none, 1 host, 2 join) and the result
 * data of the last game (null when there is none).
 */
public class GameManager
{
    /**
     * Eager singleton built at class load, so getInstance never returns null; until set, the
     * fields read 0, false and null.
     */
    private static final GameManager instance = new GameManager();

    int gameMode;
    int playerNum;
    boolean isPlaying;
    int btState;
    /**
     * Stays null until a result is set, so readers must handle null.
     */
    JSONObject resultData;

    public static GameManager getInstance()
    {
        return instance;
    }

    public int getGameMode()
    {
        return gameMode;
    }

    public void setGameMode(int gameMode)
    {
        this.gameMode = gameMode;
    }

    public int getPlayerNum()
    {
        return playerNum;
    }

    public void setPlayerNum(int playerNum)
    {
        this.playerNum = playerNum;
    }

    public boolean getIsPlaying()
    {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying)
    {
        this.isPlaying = isPlaying;
    }

    public int getBtState()
    {
        return btState;
    }

    public void setBtState(int btState)
    {
        this.btState = btState;
    }

    public JSONObject getResultData()
    {
        return resultData;
    }

    public void setResultData(JSONObject resultData)
    {
        this.resultData = resultData;
    }
}
