/*
 * Static helpers that turn a match record into display text and checks, seen from the signed-in
 * user's side. Many methods find the user by matching DBConfiguration.selfInfo's user id against
 * each Player's id, so that global must be set before they run. Several of them parse the id with
 * Integer.valueOf, which throws on a non-numeric id. Score text puts the user's side first:
 * getScore and newGetScoreForRecord ask isSelfInAField whether to print A:B or B:A. Other helpers
 * check player counts, test users against nearby-match grade and sex conditions, and count rounds
 * won.
 */
package com.weldeRo.Libtoolbox;

import android.text.TextUtils;
import android.util.Pair;

import com.weldeRo.Libmodel.UserInfoModel;
import com.weldeRo.application.BaseApplication;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.contactBook.ContactBookItem;
import com.weldeRo.playerkiller.CompetitionCondition.Score;
import com.weldeRo.playerkiller.DataFragment.CompBean;
import com.weldeRo.playerkiller.DataFragment.Player;
import com.weldeRo.playerkiller.NearCompDataModel;
import com.drateRen.application.R;

import java.util.List;

/**
 * CompBean 解析类
 */
public class CompBeanParase {
	/**
	 * 用得分来解析
	 * @param game
	 * @return
	 */
	public static String getScore(CompBean game) {
		String score = "";
		String mScore = game.getScores();
		Score s = new Score();
		List<Score> tmps =  s.stringToScore(mScore);
		// The do/while(false) lets each special case break straight to the return with its text
		// already set.
		do{
			// A null or empty round list means nothing was recorded, and the text from that string
			// resource is returned.
			if(tmps == null || tmps.size() == 0){
				score = BaseApplication.getInstance().getString(R.string.RecordMoreNotRecord);
				break;
			}
			// A single round that holds exactly one sub-score is shown as 0:0 instead of being
			// tallied.
			if(tmps.size() == 1 && tmps.get(0).getSubScore() != null && tmps.get(0).getSubScore().size() == 1){
				score = "0:0";
				break;
			}
	
			String AScore = null;
			String BScore = null;
			if (tmps.size() > 0) {
				Pair<String, String> rtScore = getRoundScore(tmps);
				AScore = rtScore.first;
				BScore = rtScore.second;
			}
			
		
			// Own side first: on field A the text is A's rounds won, then B's. Otherwise the order
			// is reversed, so A winning 2 and B winning 1 with the user on B gives "1:2".
			if(isSelfInAField(game)){
				if (!TextUtils.isEmpty(AScore) && !TextUtils.isEmpty(BScore)) {
					score += AScore;
					score += ":";
					score += BScore;
				}
			}else{
				if (!TextUtils.isEmpty(AScore) && !TextUtils.isEmpty(BScore)) {
					score += BScore;
					score += ":";
					score += AScore;
				}
			}		
			if(":".equals(score)){
				score = "";
			}
		}while(false);
		return score;
	}
	
	/**
	 * 如果是己方在A场返回True
	 * @param compData
	 * @return
	 */
	public static boolean isSelfInAField(CompBean compData){
		// Only the user's own player entry decides the result: field 0 means A. If the user isn't
		// listed or sits on another field, the result is false, and the callers then use B-first
		// order.
		boolean isA = false;
		List<Player> plays = compData.getPlayers();
		for (Player p : plays) {
			if (Integer.valueOf(DBConfiguration.selfInfo.getUserId()) == p.getPlayerId()) {
				if (0 == p.getField()) {
					isA = true;
				}
				break;
			}
		}
		return isA;
	}
	
	/**
	 * 统计各局中A场与B场分别赢下的局数
	 * @param roundScore
	 * @return
	 */
	public static Pair<String, String> getRoundScore(List<Score> roundScore) {
		int AHeaderCount = 0;
		int BHeaderCount = 0;

		// Each round counts for the side with the higher header score, and a tie counts for
		// neither. A round whose scores don't parse is skipped by the empty catch. For example,
		// rounds 21:15, 18:21 and 21:19 give ("2","1").
		for (Score s : roundScore) {
			String AHeader = s.getAHeaderScore();
			String BHeader = s.getBHeaderScore();
			
			int AScoreInt = 0;
			int BScoreInt = 0;
			try {
				AScoreInt = Integer.valueOf(AHeader);
				BScoreInt = Integer.valueOf(BHeader);
				
				if (AScoreInt > BScoreInt) {
					AHeaderCount++;
				}else if (AScoreInt < BScoreInt) {
					BHeaderCount++;
				}
			} catch (Exception e) {
				
			}
		}
		

		return new Pair<String, String>(String.valueOf(AHeaderCount), String.valueOf(BHeaderCount));
	}
	
	/**
	 * 目前总是返回空串
	 * @param roundScore
	 * @return
	 */
	public static String getRoundAndInningsScore(List<Score> roundScore) {
		String score = "";
		return score;
	}
	
	/**
	 * 获得比赛中第一个不是自己的玩家的昵称
	 * @param game
	 * @return
	 */
	public static String getRival (CompBean game) {
		String rival = "";
		List<Player> players = game.getPlayers();
		// Returns the first player in list order whose id differs from the user's. If the list is
		// empty or holds only the user, the result is an empty string.
		for (Player p : players) {
			if (DBConfiguration.selfInfo.getUserId().equals(String.valueOf(p.getPlayerId()))) {
				continue;
			}
			rival = p.getNickName();
			
			break;
		}
		return rival;
	}
	
	/**
	 * 若自己在比赛中则返回自己的昵称，否则返回空串
	 * @param game
	 * @return
	 */
	public static String getMeetingsRival(CompBean game){
		if(game == null || game.getPlayers() == null)
			return "";
		
		List<Player> players = game.getPlayers();
		for (Player p : players) {
			// With no selfInfo every player is skipped, and an exception while comparing is
			// swallowed, so both cases end in an empty string.
			if(DBConfiguration.selfInfo == null)
				continue;
			try{
				if (DBConfiguration.selfInfo.getUserId().equals(String.valueOf(p.getPlayerId()))) 
					return DBConfiguration.selfInfo.getNickName();
			}catch(Exception e){}
		}
		
		return "";
	}
	
	/**
	 * 获得自己比赛中的对手
	 * @param game
	 * @return
	 */
	public static String getMeetingsRivalForSelf(CompBean game) {
		if(game != null && game.getPlayers() != null) {
			if(DBConfiguration.selfInfo != null) {
				String selfUserId = "";
				try{
					// A null user id becomes an empty string so the equals below can't throw.
					// String.valueOf never yields an empty string, so that id then matches no
					// player.
					selfUserId = (DBConfiguration.selfInfo.getUserId() == null) ? "" : DBConfiguration.selfInfo.getUserId();
				} catch (Exception e) {
					e.toString();
				}
				// Match type 0 returns the first player who isn't the user. Type 1 returns the
				// first player on a field other than the user's. Any other type, or no such
				// player, gives an empty string.
				switch (game.getMatchType()) {
					case 0:
						List<Player> players = game.getPlayers();
						for (Player p : players) {
							if (selfUserId.equals(String.valueOf(p.getPlayerId())))
								continue;
							
							return p.getNickName();
						}
						break;
					case 1:
						// If the user isn't in the game this is -1, so the first player in the
						// list is returned.
						int selfFiled = getSelfFiled(game);
						List<Player> dPlayers = game.getPlayers();
						for (Player player : dPlayers) {
							if(player.getField() == selfFiled) {
								continue;
							}
							
							return player.getNickName(); 
						}
						break;
				}
			}
		}
		return "";
	}
	
	/**
	 * 取得当前玩家在比赛中的场地信息
	 * 
	 * @return	A场:0/B场:1/未参加场次输入值:-1
	 */
	public static int getSelfFiled(CompBean game){
		// Ids are compared as strings here, while getSelfField compares ints. The game, its player
		// list and selfInfo must all be non-null.
		Player p = null;
		List<Player> players = game.getPlayers();
		for (Player player : players) {
			if(String.valueOf(player.getPlayerId()).equals(DBConfiguration.selfInfo.getUserId())) {
				p = player;
				break;
			}
		}
		
		return p == null ? -1 : p.getField();
	}
	
	/**
	 * 获取当前比赛中自己是否是建立者
	 * @param game
	 * @return
	 */
	public static Boolean getSelfIsCreator(CompBean game){
		Boolean isCreator = false;
		if(game != null && DBConfiguration.selfInfo != null){
			int creatorID = Integer.valueOf(DBConfiguration.selfInfo.getUserId());
		    isCreator = (DBConfiguration.selfInfo.getUserId().equals(Integer.valueOf(game.getCreatorId())) ? true : creatorID == game.getCreatorId() ? true : false);
		}
		
		return isCreator;
	}
	
	/**
	 * 取得当前玩家在比赛中的场地信息
	 * 
	 * @return	A场:0/B场:1/未参加场次输入值:-1
	 */
	public static int getSelfField(CompBean game){
		// -1 means the user takes no part. It is also returned for a null game, a null selfInfo or
		// a null player list.
		int select = -1;
		if(game == null || DBConfiguration.selfInfo == null){
			return select;
		}
		int selfUserId = Integer.valueOf(DBConfiguration.selfInfo.getUserId());
		List<Player> players = game.getPlayers();
		if(players == null){
			return select;
		}
		for (Player p : players) {
			if(p.getPlayerId() == selfUserId){
				select = p.getField();
				break;
			}
		}
		return select;
	}
	
	/**
	 * 取得当前玩家在比赛中的位置信息
	 * 
	 * @return	位置信息/未参加场次输入值:-1
	 */
	public static int getSelfPostion(CompBean game){
		// This is the same lookup as getSelfField, but it returns the player's position instead of
		// the field.
		int select = -1;
		if(game == null || DBConfiguration.selfInfo == null){
			return select;
		}
		int selfUserId = Integer.valueOf(DBConfiguration.selfInfo.getUserId());
		List<Player> players = game.getPlayers();
		if(players == null){
			return select;
		}
		for (Player p : players) {
			if(p.getPlayerId() == selfUserId){
				select = p.getPostion();
				break;
			}
		}
		return select;
	}
	
	/**
	 * 获取当前比赛的状态
	 * @param game
	 * @return
	 */
	public static String getGameScoreStatus(CompBean game) {
		String gameStatus = "";
		
		int currentGameStatus = game.getStatus();
		
		// 状态7~10表示双方记录存在分歧
		if (currentGameStatus == 7 || currentGameStatus == 8 || currentGameStatus == 9
				|| currentGameStatus == 10) {
			return "分歧";
		}
		
		
		// With no score string the not-recorded text is shown. Otherwise the result is the
		// own-side-first header score.
		if(TextUtils.isEmpty(game.getScores())){
			gameStatus =  "未记录";
		}else{
			gameStatus = newGetScoreForRecord(game);
		}
		return gameStatus;
	}
	
	/**
	 * 新的获取比赛成绩的方法
	 * 
	 * @param game
	 * @return
	 */
	public static String newGetScoreForRecord(CompBean game){
		String score = game.getScores();
		String headerScore = "";
		do{
			// Unlike getScore, this takes the header scores of the one Score built from the string
			// instead of tallying rounds. The ordering rule is the same.
			Score s = Score.newStringToScore(score);
			String AScore = s.getAHeaderScore();
			String BScore = s.getBHeaderScore();
		
			if(isSelfInAField(game)){
				if (!TextUtils.isEmpty(AScore) && !TextUtils.isEmpty(BScore)) {
					headerScore += AScore;
					headerScore += ":";
					headerScore += BScore;
				}
			}else{
				if (!TextUtils.isEmpty(AScore) && !TextUtils.isEmpty(BScore)) {
					headerScore += BScore;
					headerScore += ":";
					headerScore += AScore;
				}
			}		
			if(":".equals(headerScore)){
				headerScore = "";
			}
		}while(false);
		return  headerScore;
	}
	
	
	/**
	 * 判断比赛中的两名玩家是否在同一场地
	 * @param compbean
	 * @return
	 */
	public static Boolean isMatchShareGroupModel(CompBean compbean) {
		if (null == compbean) {
			return false;
		}
		
		List<Player> player = compbean.getPlayers();
		if (null == player) {
			return false;
		}
		
		// Only a game with exactly two players can qualify. It is true when both players have the
		// same field value.
		if (player.size() != 2) {
			return false;
		}
		
		if (player.size() == 2) {
			Player player1 = player.get(0);
			Player player2 = player.get(1);
			
			int field1 = player1.getField();
			int field2 = player2.getField();
			
			if (field1 != field2) {
				return false; 
			}
			return true;
		} 
		
		return false;
	}
	
	/**
	 * 判断自己是否符合附近比赛的条件
	 * @param nearComp
	 * @return
	 */
	public static Boolean isSelfMatchNearConditions (NearCompDataModel nearComp){
		UserInfoModel selfInfo = DBConfiguration.selfInfo;
		if(null == selfInfo){
			return false;
		}
		Boolean isLevelMatch = true;
		Boolean isSexMatch = true;
		String gradeCondition = nearComp.getGradeCondition();
		String sexCondition = nearComp.getSexCondition();
		
		// A grade on either side that doesn't parse leaves the level unrestricted. A requirement
		// outside 1 to 9 also passes. Otherwise the user's grade must be at least the requirement,
		// so grade 3 against requirement 5 fails.
		try {
			int selfLeve = Integer.valueOf(selfInfo.getGradeId());
			int levelRequirement = Integer.valueOf(gradeCondition);
			
			//程序无法识别超过这个阈值的水平
			if (levelRequirement < 1 || levelRequirement > 9) {
				isLevelMatch = true;
			} else {
				if (selfLeve < levelRequirement) {
					isLevelMatch = false;
				}
			}
		} catch (Exception e) {
			isLevelMatch = true;
		}
		
		// Sex is restricted only when the condition is "2" or "1"; any other value lets every user
		// through.
		if (sexCondition.equals("2") || "1".equals(sexCondition)) {
			if (!selfInfo.getSex().equals(sexCondition)) {
				isSexMatch = false;
			}
		}
		
		return isLevelMatch && isSexMatch ? true :false;
	}
	
	/**
	 * 判断user是否符合附近比赛的设置
	 * @param user 用户对象
	 * @param nearComp 附近比赛对象
	 * @return 若条件都满足返回true否则返回false
	 */
	public static Boolean isUserMatchNearCondition(ContactBookItem user,NearCompDataModel nearComp){
		if(user == null || nearComp == null)
			return false;
		
		Boolean isLevelMatch = true;
		Boolean isSexMatch = true;
		String gradeCondition = nearComp.getGradeCondition();
		String sexCondition = nearComp.getSexCondition();
		
		// A user grade that doesn't parse leaves selfLeve at 0, so it fails any requirement from 1
		// to 9. The block below sets isLevelMatch back to true when the requirement doesn't parse
		// or is out of range.
		int selfLeve = 0;
		try {
			selfLeve = Integer.valueOf(user.getGradeId());
		} catch (Exception e) {
			isLevelMatch = false;
		}
		try {
			int levelRequirement = Integer.valueOf(gradeCondition);
			
			//程序无法识别超过这个阈值的水平
			if (levelRequirement < 1 || levelRequirement > 9) {
				isLevelMatch = true;
			} else {
				if (selfLeve < levelRequirement) {
					isLevelMatch = false;
				}
			}
		} catch (Exception e) {
			isLevelMatch = true;
		}
		
		if (sexCondition.equals("2") || "1".equals(sexCondition)) {
			if (!user.getSex().equals(sexCondition)) {
				isSexMatch = false;
			}
		}
		
		return isLevelMatch && isSexMatch ? true :false;
	}
	
	/**
	 * 返回等级名称
	 * @param selfInfo 用户
	 * @return 等级名称
	 */
	public static String getLevelCodeName(ContactBookItem selfInfo){
		String[] personalLevelName = BaseApplication.getInstance().getResources().getStringArray(R.array.personalLevelPrompt);
		String gradeCode = selfInfo.getGradeId();
		// Grade codes index the name array from 1, so code 1 gives index 0. A code that doesn't
		// parse or is out of range falls back to index 2, so the array needs at least three
		// entries.
		int gradeId = 2;
		try{
			gradeId = Integer.valueOf(gradeCode) - 1;
		}catch(Exception e){}
		
		return (0 <= gradeId && gradeId < personalLevelName.length) ? "("+personalLevelName[gradeId]+")" : "("+personalLevelName[2]+")";
	}
	
	/**
	 * 获取分享到群内的内容
	 */
	public static String getShareContext(CompBean game){
		if (null == game) {
			return "";
		}
		String temBaofengShareContext = "";
		
		// The score here follows newGetScoreForRecord's own-side-first order.
		String scores = CompBeanParase.newGetScoreForRecord(game);
		
		temBaofengShareContext = "我在【暴羽】中与朋友进行了比赛，比分:" + scores + "," + "快来看啊!";
		
		return temBaofengShareContext;
	}
	
	/**
	 * 判断一局比赛是否胜负分明
	 * @param scoreDifference
	 * @return
	 */
	public static boolean ScoreIsMatchUpAndDown(Pair<String, String> scoreDifference){
		int Ahead = 0;
		int Bhead = 0;
		
		try {
			Ahead = Integer.valueOf(scoreDifference.first);
			Bhead = Integer.valueOf(scoreDifference.second);
			
			// The result is true once either side reaches 11. A pair that doesn't parse, or two
			// values both below 11, gives false. For example, ("11","9") is true and ("10","10")
			// is false.
			if(Ahead >= 11 || Bhead >= 11){
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * 检验记录的单盘信息是否有效（单打必须要两个人，双打必须要四个人）
	 * @param gameInfo
	 * @return true 表示 数据有效，false 表示数据无效
	 */
	public static boolean checkFinshGameIsValid(CompBean gameInfo){
		boolean res = true;
		
		if(gameInfo == null || gameInfo.getPlayers() == null){
			res = false;
			return res;
		}
		
		int gameType = gameInfo.getMatchType();
		switch (gameType) {
		case 0:	// 单打
			if(gameInfo.getPlayers().size() != 2){
				res = false;
			}
			break;
		case 1: // 双打
			if(gameInfo.getPlayers().size() != 4){
				res = false;
			}
			break;

		default:	//其他类型非法
			res = false;
			break;
		}
		
		return res;
	}
	
	/**
	 * 判断自己是否在比赛记录内
	 * @param gameInfo
	 * @return
	 */
	public static boolean checkIsSelfInGame(CompBean gameInfo){
		boolean res = false;
		
		if(gameInfo == null || gameInfo.getPlayers() == null){
			return res;
		}
		
		// selfInfo must be set and its id numeric. The id is read before the loop and parsed on
		// each pass.
		String selfUserID = DBConfiguration.selfInfo.getUserId();
		for(Player temPlayer : gameInfo.getPlayers()){
			int compareUserID = temPlayer.getPlayerId();
			int selfUserIDInt = Integer.valueOf(selfUserID);
			
			if(selfUserIDInt == compareUserID){
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * 将输入的头尾局的成绩加到头局上
	 * @param headerScore 头局成绩
	 * @param inputScore 输入的成绩
	 * @return
	 */
	public static Pair<String, String> addTailScoreToHeader(Pair<String, String> headerScore,Pair<String, String> inputScore){

		// All four strings must be integers, or Integer.valueOf throws. The winner of the input
		// pair gains one in the header tally, and a draw changes nothing. For example, header
		// ("1","0") with input ("9","11") gives ("1","1").
		int inputLeft = Integer.valueOf(inputScore.first);
		int inputRight = Integer.valueOf(inputScore.second);
		
		int headerLeft = Integer.valueOf(headerScore.first);
		int headerRight = Integer.valueOf(headerScore.second);
		
		if (inputLeft > inputRight) {
			headerLeft += 1;
		} else if (inputRight > inputLeft) {
			headerRight += 1;
		}
		
		return new Pair<String, String>(String.valueOf(headerLeft), String.valueOf(headerRight));
	}
	
}
