/*
 * Declares native entry points for an MSX2 core; createContext takes a game code, seven BIOS
 * arrays, two cartridge types and gain, and its long handle feeds the other context methods.
 */
package net.oblelix.jni;

import android.graphics.Bitmap;

public class Msx2Emulator {

    /**
     * Unlike Msx1Emulator.createContext, no separate ROM array is passed.
     */
    public native static long createContext( String gameCode, byte[] bios_MainROM, byte[] bios_VideoROM, byte[] bios_ExtROM, byte[] bios_Page3, byte[] bios_Page0, byte[] bios_Page1, byte[] bios_Page2, int cartridgeType1, int cartridgeType2, int gain ) ;

    public native static void releaseContext( long context ) ;

    public native static void tick( long context, int cartridgeType, int viewpoint, int cartridgeType2, Bitmap output ) ;

    public native static void skip( long context, int cartridgeType, int viewpoint, int cartridgeType2, Bitmap output ) ;

    public native static byte[] saveState( long context ) ;

    public native static boolean loadState( long context, byte[] state ) ;

    public native static void updateGain( long context, int gain ) ;

    public native static void reset( long context ) ;

    /**
     * The play-log converters need no context.
     */
    public native static int convertToPlayLog( int viewpoint ) ;

    public native static int convertFromPlayLog( int playLogViewpoint ) ;

    /**
     * Only score and game-over can be queried here, with no position or lock getters as on MSX1.
     */
    public native static long getScore( long context ) ;

    public native static boolean isGameOver( long context ) ;
}
