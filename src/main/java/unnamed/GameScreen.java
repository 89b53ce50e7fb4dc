/*
 * Shows a full-screen game canvas that is also a ServerCallback, but paint and every callback body
 * are empty, so any server result delivered to it is dropped. The static setListener registers any
 * object as callback slot 1 in WSC2008.
 */
package unnamed;

import com.iplay.wsc2008.WSC2008;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements ServerCallback {
  public GameScreen(boolean suppressKeyEvents) {
    super(suppressKeyEvents);
    setFullScreenMode(true);
  }

  public void paint(Graphics g) {
  }

  public static final void setListener(Object listener) {
    // The cast throws ClassCastException before WSC2008 is called if the object does not implement
    // ServerCallback.
    WSC2008.setCallback(1, (ServerCallback)listener);
  }

  public void onSubmitted(String response) {
  }

  public void onSubmitFailed() {
  }

  public void onScoresLoaded(LevelIndex index) {
  }

  public void onScoresFailed() {
  }

  public void onNicknameLoaded(String nickname) {
  }

  public void onNicknameFailed(int errorCode) {
  }

  public void onGameRated(int rating) {
  }

  public void onRateFailed() {
  }

  public void onRecommendations(Vector games) {
  }

  public void onRecommendationsFailed() {
  }

  public void onRegistered(String username, String message) {
  }

  public void onRegisterFailed(String message, int errorCode) {
  }
}
