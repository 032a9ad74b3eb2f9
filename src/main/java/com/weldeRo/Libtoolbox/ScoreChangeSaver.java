/*
 * Holds the latest score-change event, with game id stored as a decimal string plus game type, in
 * a static field for other code to read. setScoreChangeEvent replaces it and null clears it.
 */
package com.weldeRo.Libtoolbox;

/**
 * save score change status
 * 
 */
public class ScoreChangeSaver {
	
	public static ScoreChangeEvent existScoreChangeEvent = null;
	
	public static void setScoreChangeEvent(ScoreChangeEvent event){
		existScoreChangeEvent = event;
	}
	
	/**
	 * event for score change
	 * 
	 */
	@SuppressWarnings("unused")
	public static class ScoreChangeEvent{
		public ScoreChangeEvent(int gameId,int gameType){
			this.gameId = String.valueOf(gameId);
			this.gameType = gameType;
		}
		
		private String  gameId;
		private int gameType;
		public String getGameId() {
			return gameId;
		}
		public int getGameType() {
			return gameType;
		}
		
		
	}
}
