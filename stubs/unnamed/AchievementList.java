package unnamed;

import com.google.android.gms.games.achievement.Achievement;

import java.util.List;

/** Stand-in for Play Games' obfuscated achievement buffer. */
public class AchievementList extends ItemBuffer {
    public AchievementList(List<Achievement> achievements) {
        super(achievements);
    }
}
