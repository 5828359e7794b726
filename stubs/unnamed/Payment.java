package unnamed;

// Billing stand-in for the SMS purchases: always unpaid in play.
public final class Payment {
	private static boolean paid = false;

	// for tests only
	static void setPaid(boolean value) {
		paid = value;
	}

	public static final boolean checkPayment(int id) {
		return paid;
	}

	// would open the SMS purchase (id 2 = buy gold); buys nothing here
	public static final void enterLevel(byte id, boolean flag) {
	}
}
