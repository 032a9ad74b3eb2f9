/*
 * Supplies a challenge's stadium and date, and accepts a newly selected stadium for upload.
 */
package com.weldeRo.team;

import com.weldeRo.component.TeamCompoment;
import com.weldeRo.playerkiller.AddressSelectWindow;

public interface IChalBaseInfoProvider {
	TeamCompoment.TeamListResult.Stadium getStadium();
	void  uploadStadium(AddressSelectWindow.Stadiums.StadiumItem stadium);
	long getChalDate();
}
