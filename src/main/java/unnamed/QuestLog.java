package unnamed;

public final class QuestLog {
	// Indices into Quest.all of the quests taken and not handed in; refreshes their status.
	public static final int[] activeQuests() {
		int n = 0;
		int[] found = new int[Quest.all.length];
		for (int i = 0; i < Quest.all.length; i++) {
			Quest q = Quest.all[i];
			q.status = Shape.values[q.variable];
			if (q.status > 0 && q.status < 100) {
				found[n++] = i;
			}
		}
		int[] active = new int[n];
		System.arraycopy(found, 0, active, 0, n);
		return active;
	}
}
