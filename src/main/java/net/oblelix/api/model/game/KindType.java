/*
 * Emulated platform kinds; Gson reads and writes each constant by its SerializedName string, so
 * JSON "NES" maps to FamilyComputer.
 */
package net.oblelix.api.model.game;

import com.google.gson.annotations.SerializedName;

public enum KindType {

    @SerializedName( "NES" ) FamilyComputer,
    @SerializedName( "MSX1" ) MSX1,
    @SerializedName( "MSX2" ) MSX2,
    @SerializedName( "PCE" ) PCEngine,
    @SerializedName( "SG1000" ) SG1000,
    @SerializedName( "SMS" ) SegaMasterSystem,
    @SerializedName( "GG" ) GameGear ;
}
