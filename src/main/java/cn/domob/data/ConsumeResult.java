/*
 * A points answer with a status added; getStatus gives 0 when the field is absent.
 */
package cn.domob.data;

import org.json.JSONException;

/**
 * 积分消费的应答: 1 成功, 2 积分不足, 3 重复订单
 */
public class ConsumeResult extends CheckPointsResult {

	public ConsumeResult(String answer) throws JSONException {
		super(answer);
	}

	public int getStatus() {
		return json.optInt("status");
	}
}
