package com.weldeRo.team.Libmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 球馆列表, the resultBody of v1.0/stadium/show: {"stadium":[{"id":int,"name":str}]}.
 * Same shape as AddressSelectWindow.Stadiums, which the pk screens use for the same request.
 */
public class StadiumModel {
	private List<StadiumItem> stadium = new ArrayList<StadiumItem>();

	public List<StadiumItem> getStadium() {
		return stadium;
	}

	public void setStadiums(List<StadiumItem> stadiums) {
		this.stadium = stadiums;
	}

	/** Serializable because a chosen list is passed back as an Intent extra. */
	public static class StadiumItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
