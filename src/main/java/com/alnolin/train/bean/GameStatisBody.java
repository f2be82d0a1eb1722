package com.alnolin.train.bean;

/**
 * Extra game data sent with a room result (updateGameStatis "game_data"); the room pages send it
 * empty, as "{}".
 */
public class GameStatisBody {
}
