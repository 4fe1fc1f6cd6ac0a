package unnamed;

/**
 * STAND-IN for the SMS billing service. The game charged its purchases by sending a paid SMS through the
 * Wireless Messaging API (javax.wireless.messaging), which this host (MicroEmulator) does not have.
 * Nothing is sent here and every charge answers "unpaid". Only a test's own call to setPaidForTest(true)
 * makes it answer "paid"; no key, no setting and no file of the game reaches that call.
 */
public final class SmsBilling {

    private static boolean paid = false;

    /** For tests only. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /** Asks the billing service to charge for a product; true when paid. */
    public static boolean charge(int product) {
        return paid;
    }
}
