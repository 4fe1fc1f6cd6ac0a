/*
 * Keeps a bitmask of held keys and maps related key codes onto one code. pressKey sets and
 * releaseKey clears the bit that keyMask picks, both working on the static keyState. normalizeKey
 * works apart from the mask.
 */
package unnamed;

public final class KeyInput {

    /**
     * Uses bits 1, 2, 4, 8 and 16 for the -1 to -5 key groups. It is static, so every caller
     * shares one state.
     */
    public static int keyState = 0;

    public static void pressKey(int key) {
        // A key that keyMask does not map gives mask 0, which leaves keyState unchanged.
        keyState |= keyMask(key);
    }

    public static void releaseKey(int key) {
        // For example, keyState 5 with '4' released (mask 4) becomes 5 & ~4 = 1.
        keyState &= ~keyMask(key);
    }

    // Arrow keys, numeric keys and their 5000x codes share one bit each
    private static int keyMask(int key) {
        switch (key) {
            case -1: case '2': case 50002:
                return 1;
            case -2: case '8': case 50008:
                return 2;
            case -3: case '4': case 50004:
                return 4;
            case -4: case '6': case 50006:
                return 8;
            case -5: case '5': case 50005:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * Returns one code for each group of equal keys, or 0 for an unknown key. For example, '6' and
     * 50006 both give -4.
     */
    public static int normalizeKey(int key) {
        switch (key) {
            case -1: case '2': case 50002: return -1;
            case -2: case '8': case 50008: return -2;
            case -3: case '4': case 50004: return -3;
            case -4: case '6': case 50006: return -4;
            case -5: case '5': case 50005: return -5;
            case -6:                       return -6;
            case -7:                       return -7;
            case '#':                      return '#';
            case '0': case 50000:          return '0';
            case '1': case 50001:          return '1';
            case '3': case 50003:          return '3';
            case '7': case 50007:          return '7';
            case '9': case 50009:          return '9';
            default:                       return 0;
        }
    }
}
