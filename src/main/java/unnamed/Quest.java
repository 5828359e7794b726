package unnamed;

// A quest; its state is the script variable Shape.values[variable] (0 not taken, 1..98 running, 99 done but not handed in, 100 handed in).
public final class Quest {
	public static Quest[] all = {
		new Quest("收集任务", "收集10个任务物品后回去复命。", 15),
	};

	public String name;
	public String description;
	public int status;
	public int variable;

	private Quest(String name, String description, int variable) {
		this.name = name;
		this.description = description;
		this.variable = variable;
	}
}
