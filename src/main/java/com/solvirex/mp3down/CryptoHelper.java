package com.solvirex.mp3down;

/**
 * Stand-in for the app's string decoder. The string resources of this build hold their plain
 * values, so decrypt hands back its argument unchanged.
 */
class CryptoHelper {

    private static CryptoHelper instance;

    static CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    String decrypt(String text) {
        return text;
    }
}
