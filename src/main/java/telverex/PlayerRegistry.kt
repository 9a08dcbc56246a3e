/*
 * Looks up a PlayerInstance by index in PlayerInstance.instances for PlayerView.
 */
package telverex

object PlayerRegistry {
    @JvmStatic
    fun getPlayer(index: Int): PlayerInstance? {
        return PlayerInstance.instances[index]
    }
}
