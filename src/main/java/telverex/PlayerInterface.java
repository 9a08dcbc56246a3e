package telverex;

import android.os.IInterface;

public interface PlayerInterface extends IInterface {

  void play();

  void pause();

  /**
   * Attaches the player with this id; a negative id detaches it.
   */
  void setPlayer(
          final int playerId);

  void stopPlayback();
}
