package unnamed;

/** Stand-in for Play Games' obfuscated score submission result: the board's best score. */
public class ScoreSubmission {
    public final String leaderboardId;
    public final long best;

    public ScoreSubmission(String leaderboardId, long best) {
        this.leaderboardId = leaderboardId;
        this.best = best;
    }
}
