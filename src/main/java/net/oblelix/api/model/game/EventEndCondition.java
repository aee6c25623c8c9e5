/*
 * Lists the ways an event may end, including an Unsupported value.
 */
package net.oblelix.api.model.game;

public enum EventEndCondition {

    Unsupported,
    GameOver,
    Survival,
    StageCounter ;
}
