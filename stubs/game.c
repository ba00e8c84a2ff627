/* Stand-in for the native game (libgame.so): empty, so that System.loadLibrary("game") loads.
   Its calls from Java are played by stubs/com/alvelor/impt/RelayNative.java. */
