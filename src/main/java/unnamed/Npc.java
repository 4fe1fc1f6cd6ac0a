package unnamed;

public final class Npc extends Animation {

    public int[] eventData;
    public int type;
    public int initialAction;
    public int stage;

    public Npc(String path, int unused) {
        super(path, unused);
    }

    // Start the first event whose mission flag holds the state it asks for; -1 when none does
    public int interact() {
        for (int i = 0; i < eventData.length; i += 3) {
            if (GameScreen.missionData[eventData[i]] == eventData[i + 1]) {
                ScriptSystem.startScript = eventData[i + 2];
                return typeIndex;
            }
        }
        return -1;
    }
}
