// Stand-in for the emulator's MainHelper, which is not rebuilt here: MoreGames only declares a field of it.
package com.seleuco.mame4droid.helpers;

public class MainHelper {
}
