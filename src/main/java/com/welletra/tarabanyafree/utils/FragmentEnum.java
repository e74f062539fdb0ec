/*
 * Lists the app's stages, each paired with a distinct string id that getStageId returns, for
 * example Menu with menu_stage. The constructor fixes the id, and it never changes afterwards.
 */
package com.welletra.tarabanyafree.utils;

public enum FragmentEnum {
	
	Achieve ("achieve_stage"),
	GetAchieve ("get_achieve_stage"),
    Condition ("condition_stage"),
	Description ("description_stage"),
	Gallery ("gallery_stage"),
	OtherGames("otherGames_stage"),
	Score ("score_stage"),
	Settings ("settings_stage"),
	Splashscreen("splashscreen_stage"),
	Menu("menu_stage"),
	Rate("rate_stage"),
	Exit("exit_stage"),
	Pay("pay_stage");
	
	
	private final String stageId;

	private FragmentEnum(String stageId) {
		this.stageId = stageId;
	}

	public String getStageId() {
		return stageId;
	}

}
