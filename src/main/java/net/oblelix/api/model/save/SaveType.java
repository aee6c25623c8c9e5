/*
 * Tells a normal save apart from a movie save.
 */
package net.oblelix.api.model.save;

public enum SaveType {

    Normal,
    Movie ;
}
