package unnamed;

// The skill screen's list: the hero's skills (quickSlots) of the current tab.
public final class SkillTree {
	public static SkillTree instance = new SkillTree();

	public int tab;          // 0 red-point skills, 1 blue-point skills
	public int scrollTop;
	private int rows;
	private int selected;
	private Equipment[] list = new Equipment[0];

	public final void open(int visibleRows, boolean reset) {
		rows = visibleRows;
		if (reset) {
			tab = 0;
			selected = 0;
			scrollTop = 0;
		}
		refresh();
	}

	// Rebuilds the list (after a skill was replaced by its next level).
	public final void refresh() {
		Equipment[] slots = GameData.hero.quickSlots;
		int n = 0;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && ItemTable.skillData[slots[i].getId()][0] == tab) {
				n++;
			}
		}
		list = new Equipment[n];
		n = 0;
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && ItemTable.skillData[slots[i].getId()][0] == tab) {
				list[n++] = slots[i];
			}
		}
		if (selected >= n) {
			selected = n > 0 ? n - 1 : 0;
		}
		if (scrollTop > selected) {
			scrollTop = selected;
		}
	}

	public final int visibleCount() {
		return Math.min(rows, list.length - scrollTop);
	}

	public final Equipment skillAt(int i) {
		return list[i];
	}

	public final Equipment selectedSkill() {
		return list[selected];
	}

	public final int selectedIndex() {
		return selected;
	}

	// Left/right change the tab, up/down the selection.
	public final void update() {
		if (KeyInput.isPressed(4) || KeyInput.isPressed(8)) {
			tab = 1 - tab;
			selected = 0;
			scrollTop = 0;
			refresh();
		}
		if (KeyInput.isPressed(1) && selected > 0) {
			selected--;
		}
		if (KeyInput.isPressed(2) && selected < list.length - 1) {
			selected++;
		}
		if (selected < scrollTop) {
			scrollTop = selected;
		}
		if (selected >= scrollTop + rows) {
			scrollTop = selected - rows + 1;
		}
	}
}
