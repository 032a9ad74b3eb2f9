/*
 * Static helpers that read a challenge response (ChallengeResultBody with its TeamBody and
 * Detailbody entries) for the current user and for display. Several methods compare the user id
 * from DBConfiguration.selfInfo with the from-side and to-side creator ids to decide role, lineup
 * state and which side counts as one's own. Others read the Detailbody at a list position to pull
 * the from-side, to-side or pending setting players, check that every match has a full lineup,
 * serialize the settings to JSON, and count game and match wins from "left:right" result strings.
 * merge appends one response's teams and users onto the other's lists.
 */
package com.weldeRo.team.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.weldeRo.application.DBConfiguration;
import com.weldeRo.playerkiller.DataFragment.Player;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.ChallengeResultBody.Dictionary;
import com.weldeRo.team.Libmodel.ChallengeResultBody.TeamBody;
import com.weldeRo.team.Libmodel.ChallengeResultBody.TeamBody.Detailbody;
import com.weldeRo.team.Libmodel.TeamInfoModel;
import com.drateRen.application.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeResultBodyParser {
	public static final int DEFAULT_USER_ID = -1 ;
	public final static String TAG = "ChallengeResultBodyParase" ;
	/**
	 * Result codes of getSelfInitCondition, telling which side or sides have set their lineup.
	 */
	public static final int T_OTHER_INIT = 0 ; 
	public static final int T_OWN_INIT =  1 ;
	public static final int T_ALL_NOT_INIT = 2 ; 
	public static final int T_ALL_INIT  = 3 ; 
	public static int T_CHALLENGE= 1 ;
	public static int T_BECHALLENGE   = 2 ; 
	/**
	 * T_NOTINIT and T_INIT are compared with the values from getFromTeamInit and getToTeamInit.
	 */
	public static int T_NOTINIT  = 0 ;  
	public static int T_INIT  = 1 ; 
	public static int T_NOT_RECORD = 0 ; 
	public static int T_RECORDED = 1 ;  
	
	//单打/双打类型
	public static final int T_CHALLENGE_SINGLE  =  0 ;
	public static final int T_CHALLENGE_DOUBLE =   1 ;
	//此类用于对后台传来的数据进行解析
	public interface ChallengeRoly {
		public static final int challengeCreator =1 ; 
		public static final int beChallengeCreator =2 ; 
		public static final int challengeMember =3 ; 
		public static final int beChallengeMember =4 ; 
		public static final int allNotAs = 5 ; 
	}
	
	/**
	 * True only when the current user is the creator of one side and that side's init flag equals
	 * T_INIT; a user who created neither side, or a null body, gives false. If the user id matches
	 * both creators, the from side decides.
	 */
	public static boolean getSelfIsInit(ChallengeResultBody.TeamBody teamBody){
        boolean teamInitFlag = false ; 
        if(teamBody!=null){
            int selfUserId = Integer.valueOf(DBConfiguration.selfInfo.getUserId())  ; 
            if(selfUserId==teamBody.getFromTeamCreatorID()){
                if(teamBody.getFromTeamInit()== T_INIT ){
                    teamInitFlag = true ; 
                }
            } else if( selfUserId==teamBody.getToTeamCreatorID()){
                if(teamBody.getToTeamInit()==T_INIT){
                    teamInitFlag = true ; 
                }
            }
        }
        return teamInitFlag ; 
    }
	
    /** 获得自己本方的单间的对战状态  **/
    public static String getSelfSideChallengeStatus(Context context,TeamBody teamBody ){
        String selfSideStatus  ="未排布"; 
        boolean flag = getSelfIsInit(teamBody) ; 
        if(flag){
            selfSideStatus = "等待对方排兵布阵"; 
        } else {
            selfSideStatus  ="未排布"; 
        }
        return selfSideStatus;   
    }
    
	/**
	 * Pairs each numeric status code with a string resource; fromCode scans values() in order and
	 * returns null for a code with no entry, e.g. fromCode(7).
	 */
	public enum ChallengeStatus{
		NOT_RECORD(ChallengeStatusConstants.NOT_RECORD, R.string.ChallengeStatusNotRecord),
		NOT_COMPLETE(ChallengeStatusConstants.NOT_COMPLETE, R.string.ChallengeStatusNotComplete),
		WAIT_SURE(ChallengeStatusConstants.WAIT_SURE, R.string.ChallengeStatusWaitSure),
		COMPLETE(ChallengeStatusConstants.COMPLETE, R.string.ChallengeStatusComplete),
		WAIT_RECORD(ChallengeStatusConstants.WAIT_RECORD, R.string.ChallengeStatusWaitRecord),
		WAIT_SURE_AT_REFUSE(ChallengeStatusConstants.WAIT_SURE_AT_REFUSE, R.string.ChallengeStatusWaitSureAtRefuse),
		DIFFER(ChallengeStatusConstants.DIFFER, R.string.ChallengeStatusDiff);
		
		private int statusCode ; 
		private int promptId ; 
		
		ChallengeStatus(int statusCode , int textId){
			this.statusCode = statusCode ; 
			promptId = textId ; 
		}
		
		public int getPromptId(){
			return promptId ; 
		}
		
		public int getStatusCode(){
			return statusCode ; 
		}
		
		public static ChallengeStatus fromCode(int code){
			for(ChallengeStatus statusItem : values()){
				if(code == statusItem.getStatusCode()){
					return statusItem ; 
				}
			}
			return null ; 
		}
	}
	
	public static class ChallengeStatusConstants{
		public static final int NOT_RECORD =0 ;
		public static final int NOT_COMPLETE= 1 ; 
		public static final int WAIT_SURE= 2 ; 
		public static final int COMPLETE = 3 ; 
		public static final int WAIT_RECORD = 4 ;
	    public static final int WAIT_SURE_AT_REFUSE = 5 ; 
	    public static final int DIFFER = 6 ; 
	}
	
	/**
	 * True only when the current user is the from-side creator; the to-side creator, any other
	 * user and a null body all give false, so getSelfInitCondition treats everyone but the from
	 * creator as the to side.
	 */
	public static boolean getSelfIsChallengeCreator(TeamBody teamBody){
        boolean flag   = false ; 
        if(teamBody==null){
            return flag ; 
        } else {
            int selfUserId = Integer.valueOf(DBConfiguration.selfInfo.getUserId())  ; 
            if(selfUserId==teamBody.getFromTeamCreatorID()){
                flag =true ;
                return flag ; 
            } else if ( selfUserId==teamBody.getToTeamCreatorID()){
                return flag ; 
            }
        }
        return flag ; 
    }
	
	//获得自己的权限 
	public static int getSelfRolyInOneChallenge(TeamInfoModel selfTeamInfo ,TeamBody challengeBody){
		int selfRoly = -1 ; 
		
		int selfUserId = Integer.valueOf(DBConfiguration.selfInfo.getUserId())  ; 
		if(selfUserId ==challengeBody.getFromTeamCreatorID()  ){
			selfRoly= ChallengeRoly.challengeCreator ; 
		} else if( challengeBody.getToTeamCreatorID() ==selfUserId){
			
			selfRoly = ChallengeRoly.beChallengeCreator ;  
		} else {
			selfRoly = getSelfInChallengeSide(selfTeamInfo, challengeBody) ; 
			
		}
		return  selfRoly; 
	}
	
	/**
	 * Collects the from-side setting ids of every detail in list order, keeping duplicates;
	 * returns an empty list when the body, its info or its detail list is null.
	 */
	private List<Integer> extractChallengeMemberFromChallengeBody(TeamBody challengeBody){
		List<Integer> challengeMems = new ArrayList<Integer>() ; 
		if(challengeBody!=null&& challengeBody.getInfoBodys()!=null && challengeBody.getInfoBodys().getDetail()!=null){
			List <ChallengeResultBody.TeamBody.Detailbody  >  details  =   challengeBody.getInfoBodys().getDetail();
			for(ChallengeResultBody.TeamBody.Detailbody bodyDetail : details){
				int[] fromSetting = bodyDetail.getFromTeamSetting();
				for(int userId : fromSetting){
					challengeMems.add(userId)  ; 
				}
			}
		}
		return challengeMems ; 
	}
    
    
	//自己是用来获得不是队长但为队员的权限user
	public static  int getSelfInChallengeSide(TeamInfoModel selfTeamInfo ,TeamBody challengeInfo){
		int side = ChallengeRoly.allNotAs ; 
		if(null != selfTeamInfo && challengeInfo != null){
			if(selfTeamInfo.getCreator()==challengeInfo.getFromTeamCreatorID()){
				side = ChallengeRoly.challengeMember ; 
			} else if ( selfTeamInfo.getCreator()==challengeInfo.getToTeamCreatorID()){
				side = ChallengeRoly.beChallengeMember ; 
			} else {
				side  =  ChallengeRoly.allNotAs ; 
			}
		}
		return side ; 
	}

	//获取两个队伍的名字 
	public static Pair<String, String>  getTwoSidesTeamName(TeamBody team){
		return new Pair<String, String>(team.getFromTeamName() , team.getToTeamName()) ; 
	}
	/**
	 * Builds a user id to nickname map; a later duplicate id overwrites an earlier one, and a null
	 * dictionary or user list gives null rather than an empty map.
	 */
	@SuppressLint("UseSparseArrays")
	public static  Map<Integer, String>  fromDicToHash(Dictionary userDics){
		Map<Integer,String>   dicHash ; 
		if(userDics != null && userDics.getUsers()!=null){
			 dicHash  = new HashMap<Integer, String>() ; 
			for(Dictionary.UserDic userDic : userDics.getUsers() ){
				int id = userDic.getUser() ; 
				String userNick = userDic.getNickName() ; 
				dicHash.put(id, userNick) ; 
			}
		} else {
			dicHash = null; 
		}
		return dicHash ; 
	}
	
	/**
	 * Same as fromDicToHash but each value pairs the nickname with the avatar URL.
	 */
	public static  Map<Integer, Pair<String,String>>  fromDicToHash2(Dictionary userDics){
		Map<Integer,Pair<String,String>>   dicHash ; 
		if(userDics != null && userDics.getUsers()!=null){
			 dicHash  = new HashMap<Integer,  Pair<String,String>>() ; 
			for(Dictionary.UserDic userDic : userDics.getUsers() ){
				int id = userDic.getUser() ; 
				String userNick = userDic.getNickName() ; 
				dicHash.put(id, new Pair<String,String>(userNick,userDic.getAvatarUrl()) ) ; 
			}
		} else {
			dicHash = null; 
		}
		return dicHash ; 
	}
	
	//拿到挑战方的出场球员
	public static Object  getChallengePlayers(TeamBody  teamBody , int postion ){
		Detailbody detail =   teamBody.getInfoBodys().getDetail().get(postion) ; 
		int[] userIds =    detail.getFromTeamSetting();
		if(1== detail.getType()){
			//双打
			return  new Pair<Integer,Integer>(userIds[0] , userIds[1] ); 
		} else if(detail.getType() ==0 ){
			//单打
			return  Integer.valueOf(userIds[0]) ; 
		} else {
			return Integer.valueOf(-1); 
		}
	}
	
	
    /**
     * Reads the pending lineup from getSetting and tolerates partial entries: singles yield the id
     * only when exactly one is set, else -1; doubles with [7] yield Pair(7,-1), with none or more
     * than two Pair(-1,-1); unknown types yield -1.
     */
    public static Object  getDeployChallengePlayers(TeamBody  teamBody , int postion ){
        Detailbody detail =   teamBody.getInfoBodys().getDetail().get(postion) ; 
        int[] userIds =    detail.getSetting();
        Object value;
        switch(detail.getType()){
        case 0:
            switch(userIds.length){
            case 0:
                value  = -1 ;
                break ; 
            case 1:
                value =  userIds[0] ; 
                break ; 
            default:
                value = -1 ;
                break ; 
            }
            break ;
        case 1:
            switch(userIds.length){
            case 0:
                value = new Pair<Integer,Integer>(-1,-1) ; 
                break ; 
            case 1:
                value = new Pair<Integer,Integer>(userIds[0],-1) ;
                break  ;
            case 2:
                value = new Pair<Integer,Integer>(userIds[0],userIds[1]) ;
                break ; 
            default:
                value = new Pair<Integer,Integer>(-1,-1) ;
                break ;
            }
            break ;
        default:
            value = -1 ;
            break ; 
        }
        return value ; 
    }

	/**
	 * Mirror of getChallengePlayers for the to side, reading getToTeamSetting.
	 */
	public static Object  getBeChallengePlayers(TeamBody  teamBody , int postion ){
		Detailbody detail =   teamBody.getInfoBodys().getDetail().get(postion) ; 
		int[] userIds =    detail.getToTeamSetting();
		if( 1  == detail.getType()){
			//双打
			return  new Pair<Integer,Integer>(userIds[0] , userIds[1] ); 
		} else if(detail.getType() == 0 ){
			//单打
			return Integer.valueOf(userIds[0]) ; 
		} else {
			return Integer.valueOf(-1) ; 
		}
	}
	
	
	/** {@link #T_CHALLENGE_SINGLE}   {@link #T_CHALLENGE_DOUBLE}   **/
	public static int getChallengType(TeamBody teamBody , int position){
		int type ; 
		Detailbody detail =   teamBody.getInfoBodys().getDetail().get(position) ; 
		type = detail.getType() ; 
		return  type ;
	}
	
	//当前已排兵布阵的队伍
	public static int getSelfInitCondition(TeamBody teamBody){
	    int status  ;
	    if(teamBody.getFromTeamInit()!=T_NOTINIT || teamBody.getToTeamInit()!=T_NOTINIT ){
	        if(teamBody.getFromTeamInit() ==T_INIT && teamBody.getToTeamInit()==T_INIT  ){
	            status =T_ALL_INIT  ;
	        } else {
	            if(teamBody.getFromTeamInit() ==T_INIT  ){
	                 status = getSelfIsChallengeCreator(teamBody)?T_OWN_INIT:T_OTHER_INIT;
	            } else if(teamBody.getToTeamInit()==T_INIT) {
	                 status = getSelfIsChallengeCreator(teamBody)?T_OTHER_INIT:T_OWN_INIT ;
	            } else {
	                 status = T_ALL_NOT_INIT  ; 
	            }
	        }
	    } else {
	        status =T_ALL_NOT_INIT ;
	    }
	    return status  ; 
	}
	
	/**
	 * If either input is null the other is returned (null when both are). Otherwise the new teams
	 * and users are appended in place to the old lists and the old object is returned, so
	 * duplicate users stay in the list and fromDicToHash keeps the last one.
	 */
	public static ChallengeResultBody merge(ChallengeResultBody  oldChallengeInfo , ChallengeResultBody newChallengeInfo){
		ChallengeResultBody newMergeBody = null ; 
		if(oldChallengeInfo == null || newChallengeInfo == null){
			newMergeBody = oldChallengeInfo != null ? oldChallengeInfo : newChallengeInfo;   
			return newMergeBody ;
 		}
		List<TeamBody> bodys = oldChallengeInfo.getTeams() ; 
		bodys.addAll(newChallengeInfo.getTeams()) ; 
		Dictionary dictionary  = oldChallengeInfo.getDictionary();
		dictionary.getUsers().addAll(newChallengeInfo.getDictionary().getUsers()) ; 
		return oldChallengeInfo ; 
	}
	
	/**
	 * Lists from-side players first, then to-side players, in setting order; a nickname is null
	 * when the id is absent from the dictionary.
	 */
	public static List<Player> extractPlayersFromChallengeInfoDetailBody(Detailbody detailbody , Dictionary userDictionary){
		  List<Player> players = new ArrayList<Player>();
		  Map<Integer, String>  userDicMap  = ChallengeResultBodyParser.fromDicToHash(userDictionary);
		    int[]  fromSets= detailbody.getFromTeamSetting() ; 
		    for(int id : fromSets){
		        Player player = new Player() ; 
		        player.setPlayerId(id);
		        player.setNickName(userDicMap.get(id));
		        players.add(player) ; 
		    }
		    
		    int []  toSets =  detailbody.getToTeamSetting() ; 
		    for(int id : toSets){
		        Player player = new Player() ; 
		        player.setPlayerId(id);
		        player.setNickName(userDicMap.get(id));
		        players.add(player) ; 
		    }
		    return players ; 
	}
	
	/**
	 * True only for a non-null body with at least one detail where every setting is non-null and
	 * has length 1 for singles or 2 for doubles; other match types accept any length.
	 */
	public static boolean checkAllowSetting(TeamBody teamBody){
	    boolean allowedSetting = false ; 
	    if(teamBody ==null || teamBody.getInfoBodys().getDetail().size()==0){
	        return allowedSetting ; 
	    }
        for (Detailbody detial :teamBody.getInfoBodys().getDetail()){
            if(detial.getSetting()==null ){
                return allowedSetting ;  
            }
            if(detial.getType()==0){
                if(detial.getSetting().length !=1){
                    return allowedSetting ;   // 单打未出场
                }
            } else if(detial.getType()==1){
                if(detial.getSetting().length !=2){
                    return allowedSetting ; //双打未出场  
                }
            } 
        }   
        allowedSetting  = true ; 
	    return  allowedSetting ; 
	}
	
	/**
	 * Builds {"detail":[{"setting":[ids]},...]} in detail order from getSetting; e.g. singles [12]
	 * then doubles [3,4] gives {"detail":[{"setting":[12]},{"setting":[3,4]}]}. A JSONException is
	 * only printed, so the string is still returned.
	 */
	public static String  extractSettingDetail(TeamBody teamBody){
	  List<Detailbody> detailbodies = teamBody.getInfoBodys().getDetail();
      JSONObject  json = new JSONObject();
      JSONArray  jsonArray    =   new JSONArray();
      for ( Detailbody item   :     detailbodies )  {
          JSONObject jsonItem  = new JSONObject();
         JSONArray  tArr = new JSONArray();
          for (int userId : item.getSetting()){
              tArr.put(userId);
          }
          try {
            jsonItem.put("setting", tArr);
            jsonArray.put(jsonItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
      }
      
      try {
        json.put("detail", jsonArray);
    } catch (JSONException e) {
        e.printStackTrace();
    }
      Log.v(TAG, json.toString());
      return json.toString();
	}
	
	
	
	/**
	 * Joins the scores with commas and strips the trailing comma, e.g. {"21:15","18:21"} becomes
	 * "21:15,18:21"; a null array gives "".
	 */
	public static String fromTeamScoreToStr(String[]  scoreArr){
		String preScore = "" ;
		if(scoreArr!= null){
			for(String score : scoreArr){
				preScore  +=score ; 
				preScore  +=","; 
			}
			preScore = preScore.length()>1 ?preScore.substring(0, preScore.length()-1):preScore ;
		}
		return preScore ; 
	}
	
	
	/**
	 * Counts games won by each side from "left:right" strings, ignoring ties, e.g.
	 * ["21:15","18:21","21:19"] gives "2:1". A null body gives ""; each entry must hold two
	 * integers around ":" or parsing throws.
	 */
	public static String  extractScoreFromDetailBody(Detailbody body){
		String score="" ;
		
		if(body!=null){
			int leftWin = 0 ;
			int rightWin = 0 ; 
			String[] result  = body.getResult() ; 
			for(String preScroe :  result ){
				String[]  scoreGroup = preScroe.split(":") ; 
				int left = Integer.valueOf(scoreGroup[0]); 
				int right = Integer.valueOf(scoreGroup[1]);
				
				if(left > right){
					leftWin++ ; 
				} else if(right>left) {
					rightWin++ ; 
				}
			}
			
			score = leftWin+":"+rightWin ; 
		}
		
		return score; 
	}
	
	
	/**
	 * 获取最终得分 
	 * @param body 
	 * @return
	 */
	public static Pair<Integer,Integer> getFinallyScore(TeamBody  body){
		List<Detailbody>  details  =   body.getInfoBodys().getDetail() ; 
		int leftTeamWin  =  0 ;
		int rightTeamWin =  0 ; 
		for(Detailbody  detail : details){
			String[]  result =  detail.getResult() ; 
			int onceLeftWin  = 0 ;
			int onceRightWin = 0 ; 
			for(String score : result){
				String[] scores = score.split(":") ; 
				int left = Integer.valueOf(scores[0]) ; 
				int right = Integer.valueOf(scores[1]) ; 
				if(left > right){
					onceLeftWin ++ ; 
				}else  if(right > left){
					onceRightWin ++ ; 
				}
			}
			
			if(onceLeftWin>onceRightWin){
				leftTeamWin++ ; 
			} else if (onceRightWin > onceLeftWin){
				rightTeamWin++ ; 
			}
		}
		
		return new Pair<Integer, Integer>(leftTeamWin, rightTeamWin ); 
	}
}
