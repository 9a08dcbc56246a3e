package telverex;

import android.os.IInterface;

public interface PlayerInterface extends IInterface {

  void play();

  void pause();

  /**
   * Position sent as an int despite the parameter name.
   */
  void seekTo(
          final int longTime);

  void stopPlayback();
}
