/*
 * Groups the callback interfaces the host implements for the wall, the video wall, the points
 * query and points consumption.
 */
package cn.domob.data;

/**
 * 积分墙对外的监听器与积分消费状态
 */
public class OManager {

	public interface AddWallListener {
		void onAddWallSucess();

		void onAddWallClose();
	}

	public interface AddVideoWallListener {
		void onAddWallSucess();

		void onAddWallFailed(OErrorInfo error);

		void onAddWallClose();
	}

	public interface CheckPointsListener {
		void onCheckPointsSucess(int totalPoints, int consumedPoints);

		void onCheckPointsFailed(OErrorInfo error);
	}

	public interface ConsumeListener {
		void onConsumeSucess(int totalPoints, int consumedPoints, ConsumeStatus status);

		void onConsumeFailed(OErrorInfo error);
	}

	/**
	 * Ordinals 1 to 3 line up with ConsumeResult's status codes, with NONE at 0.
	 */
	public enum ConsumeStatus {
		NONE, SUCCEED, OUT_OF_POINT, ORDER_REPEAT
	}
}
