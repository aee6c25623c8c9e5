/*
 * Lists event kinds: score attack, time attack, or Unsupported.
 */
package net.oblelix.api.model.game;

public enum EventType {

    Unsupported,
    ScoreAttack,
    TimeAttack ;
}
