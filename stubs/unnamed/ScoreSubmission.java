package unnamed;

/** Stand-in for Play Games' obfuscated score submission result; the caller reads nothing of it. */
public class ScoreSubmission {
}
