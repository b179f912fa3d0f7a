package com.google.android.gms.games.achievement;

/** Stand-in for Play Games' achievement: a local definition with its stored progress. */
public class Achievement {
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;

    private final String id;
    private final String name;
    private final int type;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;

    public Achievement(String id, String name, int type, int state, int currentSteps, int totalSteps) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getName() { return name; }
    public String getAchievementId() { return id; }
    public int getState() { return state; }
    public int getType() { return type; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return totalSteps; }
}
