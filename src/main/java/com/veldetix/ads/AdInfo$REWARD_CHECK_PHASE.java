package com.veldetix.ads;

/**
 * Reward status
 * リワードの現在の状態
 */
public enum AdInfo$REWARD_CHECK_PHASE {
	/** none
	 * リワードは絡んでいない(非リワード行為)
	 */
	NONE, 
	
	/** incompleted
	 * まだ発行されていない
	 */
	INCOMPLETED, 

	/**install_check_completed
	 * インストールチェック完了
	 */
	INSTALL_CHECK_COMPLETED, 

	/** completed
	 * リワード発行済み
	 */
	COMPLETED, 

	/**archived 
	 * アーカイブ済み
	 */
	ARCHIVED
};
