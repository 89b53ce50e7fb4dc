/*
 * Lists what the request queue reports back, a success and a failure method per request kind, each
 * called on the queue's worker thread rather than the caller's.
 */
package unnamed;

import java.util.Vector;

public interface ServerCallback {
    void onSubmitted(String response);

    void onSubmitFailed();

    void onScoresLoaded(LevelIndex index);

    void onScoresFailed();

    void onNicknameLoaded(String nickname);

    void onNicknameFailed(int errorCode);

    void onGameRated(int rating);

    void onRateFailed();

    void onRecommendations(Vector games);

    void onRecommendationsFailed();

    void onRegistered(String username, String message);

    void onRegisterFailed(String message, int errorCode);
}
