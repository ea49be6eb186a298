package com.veldetix.ads;

/**
 * Content statuses
 * 現在の読み込み状態
 */
public enum AdInfo$CONTET_STATUS {
	/** none
	 * 未読み込み
	 */
    NONE,

	/** loading
	 * 読み込み中
	 */
    LOADING,

	/** done
	 * 読み込み完了
	 */
    DONE,

	/** error
	 * 読み込みエラー
	 */
    ERROR,

	/** cancel
	 * 読み込みキャンセル
	 */
    CANCELED
};
