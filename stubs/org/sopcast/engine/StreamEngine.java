// Stand-in for the stream engine (a native player engine, not to be had here): it keeps the player
// the settings chose and whether it was released.
package org.sopcast.engine;

public class StreamEngine {
	public int player;
	public boolean released;

	public void setPlayer(int player) {
		this.player = player;
	}

	public void release() {
		released = true;
	}
}
