/*
 * Suggested-contacts reply. Each PymkContact carries an sn, a stamp, a mutual-friend count and a
 * Summary of profile text, and newTag is returned by getTag.
 */
package ru.pelraro.jproto.wim.dto.response;

public class GetPymkResponse extends RobustoResponse {
	public static class PymkContact {
		public static class Summary {
			public String firstName;
			public String lastName;
			public String nickname;
			public String country;
			public int age;
			public String city;
			public String aboutMeCut;
		}

		private String sn;
		private String stamp;
		private int mutualFriends;
		/**
		 * Parsed into a Summary and returned by getSummary.
		 */
		private Summary anketa;

		public int getMutualFriends() {
			return mutualFriends;
		}

		public String getSn() {
			return sn;
		}

		public String getStamp() {
			return stamp;
		}

		public Summary getSummary() {
			return anketa;
		}
	}

	private String newTag;
	/**
	 * No default, so getPymk may return null.
	 */
	private PymkContact[] pymk;

	public PymkContact[] getPymk() {
		return pymk;
	}

	public String getTag() {
		return newTag;
	}
}
