/*
 * Static team lookups: a shared stadium list that addStadiums only grows and
 * extractStadiumNameById searches, plus a check whether the current user created a team.
 */
package com.weldeRo.team.parser;

import com.weldeRo.application.DBConfiguration;
import com.weldeRo.component.TeamCompoment;
import com.weldeRo.team.Libmodel.TeamInfoModel;

import java.util.ArrayList;
import java.util.List;

public class TeamInfoBeanParser {
    /**
     * Repeated addStadiums calls keep duplicates; a lookup returns the first matching name, or ""
     * for no match.
     */
    private static List<TeamCompoment.TeamListResult.Stadium> stadiums = new ArrayList<TeamCompoment.TeamListResult.Stadium>();

    public static void addStadiums(List<TeamCompoment.TeamListResult.Stadium> stadiums) {
        TeamInfoBeanParser.stadiums.addAll(stadiums);
    }

    public static boolean isSelfAsTeamCreator(TeamInfoModel teamInfoModel) {
        String selfUserId = DBConfiguration.selfInfo.getUserId();
        return Integer.valueOf(selfUserId) == teamInfoModel.getCreator();
    }

    public static String extractStadiumNameById(int stadiumId) {
        for (TeamCompoment.TeamListResult.Stadium stadium : stadiums) {
            if (stadiumId == stadium.getStadiumId()) {
                return stadium.getStadiumName();
            }
        }
        return "";
    }

}
