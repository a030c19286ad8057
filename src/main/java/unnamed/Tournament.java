/*
 * The tournament's outcome: tied when two players share the lowest stroke total.
 */
package unnamed;

final class Tournament {
    final boolean isTied() {
        int best = Integer.MAX_VALUE;
        int count = 0;
        for (int i = 0; i < GameScreen.playerCount; i++) {
            ScoreRecord entry = (ScoreRecord) Game.players[i].currentEntry();
            int total = entry == null ? Integer.MAX_VALUE : entry.strokeTotal;
            if (total < best) {
                best = total;
                count = 1;
            } else if (total == best) {
                ++count;
            }
        }
        return count > 1;
    }
}
