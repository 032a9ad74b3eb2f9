/*
 * Holds one game id, set at construction and only read back afterwards.
 */
package com.weldeRo.playerkiller.state.event;

public class AddrUploadScuccessEvent
{
	private int gameId;

	public AddrUploadScuccessEvent(int gameId)
	{
		super();
		this.gameId = gameId;
	}

	public int getGameId()
	{
		return gameId;
	}
	
	
}
