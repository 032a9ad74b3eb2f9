package fsmoke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.weldeRo.AppTestSupport;
import com.weldeRo.application.DBConfiguration;
import com.weldeRo.playerkiller.DataFragment;
import com.weldeRo.team.Libmodel.ChallengeResultBody;
import com.weldeRo.team.Libmodel.TeamInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class FSmokeTest {
	static final Gson G = new Gson();
	final StringBuilder report = new StringBuilder();
	int bad;

	Intent in(String cls) throws Exception {
		return new Intent(RuntimeEnvironment.getApplication(), Class.forName(cls));
	}

	@SuppressWarnings("unchecked")
	void open(String label, Intent intent) {
		String res = "OK";
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			for (int i = 0; i < 15; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			res = "OK" + (a.isFinishing() ? " (finishing)" : "");
		} catch (Throwable t) {
			bad++;
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			String[] lines = sw.toString().split("\n");
			res = "CRASH\n" + String.join("\n", Arrays.copyOf(lines, Math.min(lines.length, 40)));
		}
		report.append("### ").append(label).append(" : ").append(res).append('\n');
	}

	@Test
	public void everyActivityOpens() throws Exception {
		Accounts.User me = AppTestSupport.createUser("13900000777", "secret7", "张三");
		Accounts.User other = AppTestSupport.createUser("13900000778", "secret7", "李四");
		AppTestSupport.loginFromStart("13900000777", "secret7");
		AppTestSupport.waitFor(() -> String.valueOf(me.id).equals(DBConfiguration.selfInfo.getUserId()));
		int o = other.id, m = me.id;
		String p = "com.weldeRo.";

		String players1 = "[{'field':0,'position':0,'playerId':" + m + ",'nickName':'张三','avatarUrl':'/a/1.png'},"
				+ "{'field':1,'position':0,'playerId':" + o + ",'nickName':'李四','avatarUrl':'/a/2.png'}]";
		String players2 = "[{'field':0,'position':0,'playerId':" + m + ",'nickName':'张三','avatarUrl':'/a/1.png'},"
				+ "{'field':0,'position':1,'playerId':91,'nickName':'王五','avatarUrl':'/a/3.png'},"
				+ "{'field':1,'position':0,'playerId':" + o + ",'nickName':'李四','avatarUrl':'/a/2.png'},"
				+ "{'field':1,'position':1,'playerId':92,'nickName':'赵六','avatarUrl':'/a/4.png'}]";
		List<DataFragment.CompBean> games = new ArrayList<>();
		for (int type = 0; type < 2; type++) {
			for (int st = 0; st <= 10; st++) {
				games.add(G.fromJson("{'gameId':" + (100 + type * 20 + st) + ",'creatorId':" + m + ",'gameDate':1500000000,'gameStatus':" + st
						+ ",'gameType':" + type + ",'players':" + (type == 0 ? players1 : players2)
						+ ",'score':'21:15,18:21','remark':'友谊赛','nickname':'张三','stadiumName':'体育馆','stadiumAddress':'中山路1号','stadiumId':1}",
						DataFragment.CompBean.class));
			}
		}
		DataFragment.CompBean done = games.get(2);
		TeamInfoModel mine = G.fromJson("{'id':1,'name':'飞羽队','qq':'12345','summary':'周末打球','avatarUrl':'/t/1.png','stadiums':[1],'creator':" + m
				+ ",'creatorName':'张三','persons':3}", TeamInfoModel.class);
		TeamInfoModel theirs = G.fromJson("{'id':2,'name':'湖人','qq':'54321','summary':'','avatarUrl':'/t/2.png','stadiums':[],'creator':" + o
				+ ",'creatorName':'李四','persons':2}", TeamInfoModel.class);
		ChallengeResultBody.Dictionary dict = G.fromJson("{'users':[{'user':" + m + ",'nickName':'张三','avatarUrl':'/a/1.png'},{'user':" + o
				+ ",'nickName':'李四','avatarUrl':'/a/2.png'},{'user':91,'nickName':'王五','avatarUrl':'/a/3.png'},{'user':92,'nickName':'赵六','avatarUrl':'/a/4.png'}]}",
				ChallengeResultBody.Dictionary.class);

		open("RegistrationOrLoginWindow", in(p + "startup.RegistrationOrLoginWindow"));
		open("UserInfoWindow default_contact", in(p + "startup.UserInfoWindow").putExtra("default_contact", "13900000777"));
		open("PersonalLevelWindow", in(p + "startup.PersonalLevelWindow"));
		open("UserAgreementWindow", in(p + "startup.UserAgreementWindow"));
		open("HomePageWindow", in(p + "home.HomePageWindow"));
		open("SelfWindow enterByHome", in(p + "aboutSelf.SelfWindow").putExtra("enterByHome", true));
		open("SelfWindow showDetails=3", in(p + "aboutSelf.SelfWindow").putExtra("showDetails", 3));
		open("GradeCert showType=0", in(p + "aboutSelf.GradeCertificationOrUpgradeWindow").putExtra("showType", 0));
		open("GradeCert showType=1", in(p + "aboutSelf.GradeCertificationOrUpgradeWindow").putExtra("showType", 1));
		open("PublishChallengeWindow", in(p + "aboutWar.PublishChallengeWindow"));
		open("ContactBookWindow", in(p + "contactBook.ContactBookWindow"));
		open("ContactChooseWindow", in(p + "contactBook.ContactChooseWindow"));
		open("ContactChooseWindow chooseAim=2 teamId", in(p + "contactBook.ContactChooseWindow").putExtra("chooseAim", 2).putExtra("teamId", 1));
		open("ContactChooseWindow chooseFilter", in(p + "contactBook.ContactChooseWindow").putIntegerArrayListExtra("chooseFilter", new ArrayList<>(Arrays.asList(m))));
		open("PlayerKillerWindow", in(p + "playerkiller.PlayerKillerWindow"));
		open("AddressSelectWindow", in(p + "playerkiller.AddressSelectWindow"));
		open("AnalyseWindow p_gameInfo", in(p + "playerkiller.AnalyseWindow").putExtra("p_gameInfo", games.get(1)));
		open("CompetitionCondition", in(p + "playerkiller.CompetitionCondition"));
		open("DataDetailWindow GAME_ID", in(p + "playerkiller.DataDetailWindow").putExtra("GAME_ID", "100"));
		open("DataDetailWindow requery", in(p + "playerkiller.DataDetailWindow").putExtra("GAME_STATUS", "2").putExtra("GAME_ID", "102")
				.putExtra("GAME_INFO", done).putExtra("REQUERY", true));
		for (DataFragment.CompBean g : games) {
			open("DataDetailWindow GAME_INFO type " + g.getMatchType() + " status " + g.getStatus(), in(p + "playerkiller.DataDetailWindow")
					.putExtra("GAME_STATUS", String.valueOf(g.getStatus())).putExtra("GAME_ID", String.valueOf(g.getGameId())).putExtra("GAME_INFO", g));
		}
		open("SetupNearWindow share_local", in(p + "playerkiller.SetupNearWindow").putExtra("style", "share_local").putExtra("game_id", "121").putExtra("game", games.get(21)));
		open("SetupNearWindow local_setting", in(p + "playerkiller.SetupNearWindow").putExtra("style", "local_setting").putExtra("game_id", "101"));
		open("RecordWindow", in(p + "record.RecordWindow"));
		open("MoreRecordWindow", in(p + "record.MoreRecordWindow"));
		open("RecordDetailWindow GAME_INFO single", in(p + "record.RecordDetailWindow").putExtra("GAME_INFO", done));
		open("RecordDetailWindow GAME_INFO double", in(p + "record.RecordDetailWindow").putExtra("GAME_INFO", games.get(13)));
		open("RankListWindow", in(p + "record.RankListWindow"));
		for (int to = 0; to < 4; to++) {
			open("ShareDetailWindow share_to=" + to, in(p + "record.ShareDetailWindow").putExtra("share_to", to).putExtra("share_game", done));
		}
		open("TeamWindow", in(p + "team.TeamWindow"));
		open("CreateTeamWindow", in(p + "team.CreateTeamWindow"));
		String lineup = "{'id':7,'fromTeamId':1,'toTeamId':2,'fromTeamCreator':" + m + ",'toTeamCreator':" + o
				+ ",'fromTeamName':'飞羽队','toTeamName':'湖人','fromTeamAvatarUrl':'/t/1.png','toTeamAvatarUrl':'/t/2.png','fromTeamInit':0,'toTeamInit':0,"
				+ "'challengeDate':1500000000000,'stadium':null,'info':{'status':0,'detail':[{'type':0,'status':0,'setting':[],'fromTeamSetting':[],'toTeamSetting':[]},"
				+ "{'type':1,'status':0,'setting':[],'fromTeamSetting':[],'toTeamSetting':[]}]}}";
		open("DeploymentSpecificWindow", in(p + "team.DeploymentSpecificWindow").putExtra("p_teamBody", G.fromJson(lineup, ChallengeResultBody.TeamBody.class))
				.putExtra("p_userDic", dict));
		open("InvitationMemberWindow after create", in(p + "team.InvitationMemberWindow").putExtra("teamInfoParam", new TeamInfoModel()).putExtra("teamId", 1));
		open("InvitationMemberWindow teamChooseType=2", in(p + "team.InvitationMemberWindow").putExtra("teamChooseType", 2));
		open("InvitationMemberWindow manager", in(p + "team.InvitationMemberWindow").putExtra("teamId", 1).putExtra("teamInfoParam", mine)
				.putExtra("memsFilter", new int[] {m}));
		open("ResidentArenaChooseWindow", in(p + "team.ResidentArenaChooseWindow"));
		String[][] scoring = {{"" + m, "0", "0", "[]"}, {"" + o, "0", "0", "[]"}, {"" + m, "2", "2", "['21:15','21:18']"}, {"" + m, "3", "3", "['21:15','21:18']"}};
		for (String[] s : scoring) {
			String body = "{'id':8,'fromTeamId':1,'toTeamId':2,'fromTeamCreator':" + s[0] + ",'toTeamCreator':" + (s[0].equals("" + m) ? o : m)
					+ ",'fromTeamName':'飞羽队','toTeamName':'湖人','fromTeamAvatarUrl':'/t/1.png','toTeamAvatarUrl':'/t/2.png','fromTeamInit':1,'toTeamInit':1,"
					+ "'challengeDate':1500000000000,'stadium':{'stadiumId':1,'stadiumName':'体育馆','stadiumAddress':'中山路1号'},'info':{'status':" + s[1]
					+ ",'detail':[{'type':0,'status':" + s[2] + ",'setting':[" + m + "],'fromTeamSetting':[" + m + "],'toTeamSetting':[" + o + "],'result':" + s[3] + "},"
					+ "{'type':1,'status':" + s[2] + ",'setting':[" + m + ",91],'fromTeamSetting':[" + m + ",91],'toTeamSetting':[" + o + ",92],'result':" + s[3] + "}]}}";
			open("TeamChallengeInfoDetailWindow from=" + (s[0].equals("" + m) ? "me" : "other") + " status " + s[1], in(p + "team.TeamChallengeInfoDetailWindow")
					.putExtra("p_dict", dict).putExtra("p_teamBody", G.fromJson(body, ChallengeResultBody.TeamBody.class)).putExtra("p_teamInfo", mine));
		}
		open("TeamCompScoreOptionWindow", in(p + "team.TeamCompScoreOptionWindow"));
		open("TeamInfoWindow p_teaminfo", in(p + "team.TeamInfoWindow").putExtra("p_teaminfo", theirs));
		open("TeamMemberManagerWindow", in(p + "team.TeamMemberManagerWindow").putExtra("p_teamInfo", mine));
		open("TeamMemberWindow mine", in(p + "team.TeamMemberWindow").putExtra("p_teamInfo", mine));
		open("TeamMemberWindow theirs", in(p + "team.TeamMemberWindow").putExtra("p_teamInfo", theirs));
		open("TeamMoreNotCreatorWindow", in(p + "team.TeamMoreNotCreatorWindow").putExtra("p_teamInfo", theirs).putExtra("argument", theirs));
		open("TeamMoreWindow", in(p + "team.TeamMoreWindow").putExtra("p_teamInfo", mine).putExtra("argument", mine));
		open("TeamPreChallengeWindow", in(p + "team.TeamPreChallengeWindow").putExtra("beChallengeId", 2).putExtra("beChallengeNick", "湖人")
				.putExtra("selfTeamInfo", mine));
		open("UnifiedStyleActivity", in(p + "application.UnifiedStyleActivity"));
		open("UnifiedStyleWithMultiFragmentActivity", in(p + "application.UnifiedStyleWithMultiFragmentActivity"));
		open("ShowImageActivity", in(p + "toolBox.imageloader.ShowImageActivity").putStringArrayListExtra("data",
				new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"))).putExtra("limit", "1"));
		open("ImageLoaderActivity limit=1", in(p + "toolBox.imageloader.ImageLoaderActivity").putExtra("limit", "1"));
		open("CaptureActivity", in(p + "toolBox.QRCodeScan2.CaptureActivity"));

		System.out.println("FSMOKE REPORT\n" + report);
		java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/fsmoke-report.txt"), report.toString().getBytes("UTF-8"));
		assertTrue(bad + " crashes, see /tmp/fsmoke-report.txt", bad == 0);
	}
}
